/*
 * Lists the dates that have logged records and routes the user to one date's records. On each
 * resume a loading dialog is shown and LoggedDatesLoaderRunnable fetches the dates through
 * TCFacade on a worker thread. It posts a LoggedDatesUIUpdater to the handler, which installs a
 * LoggedDatesAdapter and dismisses the dialog. Tapping a row opens ListRecordsActivity when the
 * date equals a freshly constructed TCDate, and ListHistoricalRecordsActivity otherwise. The
 * context menu exports a date's records, or deletes them on a worker thread after confirmation;
 * DateDeletingUIUpdater then removes the row and reports back on the UI thread.
 */
package com.belsatec.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.service.TCFacade;
import com.belsatec.service.TCFacadeImpl;

import java.util.List;

/**
 * Shows the list of dates when the records were logged.
 *
 */
public class ListLoggedDatesActivity extends ListActivity {
	
	public static final String TAG = ListLoggedDatesActivity.class.getName();
	
	/**
	 * Created with the activity, so it is bound to the UI thread; the loaders, the deleter and the
	 * export runnable hand their UI work back through it.
	 */
	public Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView lv = getListView();
		FrameLayout parent = (FrameLayout)lv.getParent();
		parent.setBackgroundResource(R.drawable.background);
		// A transparent cache color hint keeps the parent's background visible while the list
		// scrolls.
		lv.setCacheColorHint(0);
		registerForContextMenu(lv);
		lv.setOnItemClickListener( new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAdapter listAdapter = getListAdapter();
				// Rows hold TCDate objects, so the adapter item is itself the date to open.
				TCDate selectedDate = (TCDate) listAdapter.getItem(position);
				showListRecordsActivity(selectedDate);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return ProgressDialogManager.onCreateDialog(id, this);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		boolean isConsumed;
		ListAdapter listAdapter = this.getListAdapter();
		// Looked up before the switch so that export and delete both use it; it is final so the
		// confirmation listener can capture it.
		final TCDate selectedDate = (TCDate) listAdapter.getItem(info.position);
		switch (item.getItemId()) {
			case R.id.itemExport:
				// The exporting dialog is shown before ExportRecordsRunnable starts on its own
				// thread with this activity, the date and the handler.
				showDialog(ProgressDialogManager.DIALOG_PROGRESS_EXPORTING_ID);
				Runnable exportRunnable =
					new ListRecordsActivity.ExportRecordsRunnable(this, selectedDate, handler);
				Thread exportThread = new Thread(exportRunnable);
				exportThread.start();					
				isConsumed = true;
				break;
			case R.id.itemDeleteLoggedDate:
				OnClickListener onYesDeleteListener = new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// DateDeletingUIUpdater dismisses this dialog once the facade call has
						// returned.
						showDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
						Runnable runnable = new DateDeletingRunnable(selectedDate);
						Thread thread = new Thread(runnable);
						thread.start();								
					}
				}; 			
				UIHelper.getInstance(this, handler).showYesNoDialog("Are you sure you want to delete selected date?", 
						onYesDeleteListener);
				isConsumed = true;
				break;
			default:
				// Unhandled items are passed to the superclass, but false is returned whatever it
				// answers.
				super.onContextItemSelected(item);
				isConsumed = false;
		}
		return isConsumed;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_logged_dates_context_menu, menu);
	}
	
	private void showListRecordsActivity(TCDate selectedDate) {
		Intent intent;
		// Equal dates open ListRecordsActivity with no extras; any other date opens the historical
		// screen carrying that date.
		if (new TCDate().areDatesEqual(selectedDate)) {
			intent = new Intent(this, ListRecordsActivity.class);
		} else {
			intent = new Intent(this, ListHistoricalRecordsActivity.class);
			// ListHistoricalRecordsActivity looks up this exact key in prepareListAdapter, so the
			// two strings must match.
			intent.putExtra("selectedDate", selectedDate);
			// With no history, the historical screen is removed from the back stack once the user
			// leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		startActivity(intent);
	}

    private List<TCDate> getAvailableDates() {
    	TCFacade tcFacade = TCFacadeImpl.getInstance(this);
        // Called from LoggedDatesLoaderRunnable's worker thread, not from the UI thread.
        return tcFacade.getAvailableDates();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means deletions made in the records screens show up when the
		// user comes back.
		loadLoggedDates();
	}
	
	private void loadLoggedDates() {
		// Dismissed by LoggedDatesUIUpdater after the adapter is set.
		showDialog(ProgressDialogManager.DIALOG_PROGRESS_LOADING_ID);

		Runnable runnable = new LoggedDatesLoaderRunnable();		
		Thread loaderThread = new Thread(runnable);
		loaderThread.start();
	}
	
	/**
	 * Threaded work to load logged dates.
	 */
	private class LoggedDatesLoaderRunnable implements Runnable {
		
		@Override
		public void run() {
			final List<TCDate> availableDates = getAvailableDates();
			LoggedDatesUIUpdater uiUpdater = new LoggedDatesUIUpdater(availableDates);
			
			handler.post(uiUpdater);
		}
	
	}
	
	private final class DateDeletingRunnable implements Runnable {

		private TCDate dateToDelete;
		
		public DateDeletingRunnable(TCDate dateToDelete) {
			this.dateToDelete = dateToDelete;
		}
		
		@Override
		public void run() {
			TCFacade tcFacade = TCFacadeImpl.getInstance(ListLoggedDatesActivity.this);
			TCFilter filter = new TCFilter(dateToDelete);
			// All records matching the date's filter are deleted through the facade before any UI
			// work is posted.
			tcFacade.deleteRecords(filter);
			
			DateDeletingUIUpdater uiUpdater = new DateDeletingUIUpdater(dateToDelete);
			// The same date object is passed on, so the updater can remove exactly that adapter
			// item.
			handler.post(uiUpdater);
		}
	
	}
	
	private class DateDeletingUIUpdater implements Runnable {

		private TCDate dateToRemove;
		
		public DateDeletingUIUpdater(TCDate dateToRemove) {
			this.dateToRemove = dateToRemove;
		}
		
		@Override
		public void run() {
			ArrayAdapter<TCDate> listAdapter = 
				(ArrayAdapter<TCDate>) getListAdapter();
			// ArrayAdapter.remove drops the first element equal to the date and refreshes the
			// list; the object came from this adapter, so it matches its own row.
			listAdapter.remove(dateToRemove);
			
			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
			// For example, this gives "Records of " followed by the date in TCDate.DATE_FORMAT,
			// then " deleted".
			String toastText = "Records of " + dateToRemove.getFormattedDate(TCDate.DATE_FORMAT) + " deleted";
			Toast toast = Toast.makeText(ListLoggedDatesActivity.this, toastText, Toast.LENGTH_LONG);
			toast.show();				
						
		}
	}
	
	private class LoggedDatesUIUpdater implements Runnable {
		
		private List<TCDate> availableDates;

		public LoggedDatesUIUpdater(List<TCDate> availableDates) {
			this.availableDates = availableDates;
		}
		
		@Override
		public void run() {
			ArrayAdapter<TCDate> availableDatesAdapter = new LoggedDatesAdapter(
					ListLoggedDatesActivity.this, availableDates);
			// Each load builds a new adapter instead of updating the old one, so the list reflects
			// the facade's current dates.
			setListAdapter(availableDatesAdapter);
			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_LOADING_ID);
		}
	}
	
	private final class LoggedDatesAdapter extends ArrayAdapter<TCDate> {
		
		private LoggedDatesAdapter(Context context, List<TCDate> availableDates) {
			super(context, R.layout.list_logged_dates_list_item, availableDates);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi =
					(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A row is inflated only when there is no recycled view to reuse.
				v = vi.inflate(R.layout.list_logged_dates_list_item, null);
			}
			
			ListAdapter listAdapter = getListAdapter();
			// Reads the date through the activity's list adapter, which is this adapter once
			// LoggedDatesUIUpdater has set it.
			TCDate selectedDate = (TCDate) listAdapter.getItem(position);
			TextView dateView = (TextView) v.findViewById(R.id.TextViewLoggedDatesListItem);
			// If the layout has no such text view, the row is returned without text.
			if (dateView != null) {
				dateView.setText(
						selectedDate.getFormattedDate(TCDate.DATE_FORMAT));
				// Both branches set a color, so a recycled row never keeps the previous row's
				// white or gray.
				if (selectedDate.areDatesEqual(new TCDate())) {
					dateView.setTextColor(Color.WHITE);
				}
				else {
					dateView.setTextColor(Color.GRAY);
				}
			}
			
			return v;
		}		

	}
}
