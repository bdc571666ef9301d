/*
 * Binds TCRecord objects to list_records_list_item rows for the record lists. Each row shows the
 * start and end times, formatted with TCDate.TIME_FORMAT, in one text view, and the tag names with
 * an optional bracketed note in the other.
 */
package com.belsatec.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;

import java.util.List;

public class RecordArrayAdapter extends ArrayAdapter<TCRecord> {

	public RecordArrayAdapter(Context context, List<TCRecord> objects) {
		super(context, R.layout.list_records_list_item, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is; a new row is inflated only when convertView is null.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)
					getContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_records_list_item, null);
		}
		
		TCRecord aRecord = getItem(position);
		// A null item leaves the texts untouched, so a recycled row would keep what it showed
		// before.
		if (null != aRecord) {
			StringBuffer strBuf = new StringBuffer();
			// Gives "<start> - <end>: " in the time view.
			strBuf.append(getDateLabel(aRecord.getStartDate())).append(" - ");
			strBuf.append(getDateLabel(aRecord.getEndDate())).append(": ");
			TextView viewTimeRecord = (TextView) v.findViewById(R.id.TextViewRecordTime);
			viewTimeRecord.setText(strBuf.toString());
			
			StringBuffer tagsStrBuf = new StringBuffer();
			List<TCTag> tags = aRecord.getTags();
			// The flag puts ", " only between names, so tags Work and Email give "Work, Email"; a
			// record with no tags gives an empty string here.
			boolean firstItem = true;
			for (int i = 0; i < tags.size(); i++) {
				if (!firstItem) {
					tagsStrBuf.append(", ");
				}
				else {
					firstItem = false;
				}
				tagsStrBuf.append(tags.get(i).getName());
			}
			String note = aRecord.getNote();
			// A note counts only if it has non-whitespace characters, and it is appended
			// untrimmed: tag Work with note "call" gives "Work [call]", while a note alone gives "
			// [call]".
			if (note != null && note.trim().length() > 0) {
				tagsStrBuf.append(" [").append(note).append("]");
			}
			TextView viewRecord = (TextView) v.findViewById(R.id.TextViewRecord);
			viewRecord.setText(tagsStrBuf.toString());				
		}		
		
		return v;
	}
	
    /**
     * Used for both the start label and the end label of each row.
     */
    public String getDateLabel(TCDate date) {
        return date.getFormattedDate(TCDate.TIME_FORMAT);
    }
	
}
