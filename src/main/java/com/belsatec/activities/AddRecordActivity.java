/*
 * Activity form that builds a time record from a start and end date, a tag selection and a note,
 * then hands it to UIHelper for saving. Opening it snoozes the timer manager for ten minutes. Each
 * date is split across two widgets: a button opening a date picker that changes the day held in a
 * field, and a time picker read only at save time. The selectedTags set is shared state. It is
 * filled from the intent extras, edited through a TagsSelectionDialog, shown as the tags button
 * text and turned into TCTag objects when the record is built.
 */
package com.belsatec.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;
import com.belsatec.domain.WeightedTag;
import com.belsatec.service.TCFacadeImpl;
import com.belsatec.service.TCTagManager;
import com.belsatec.service.TCTimerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddRecordActivity extends Activity {

	public static final String TAG = AddRecordActivity.class.getName();
	
	/**
	 * Passed both to the tags dialog and to UIHelper when saving.
	 */
	private Handler handler = new Handler();
	/**
	 * A set, so repeated tag names collapse to one; HashSet order is unspecified, so the button
	 * text and the record's tag order can vary.
	 */
	private Set<String> selectedTags = new HashSet<String>();
	/**
	 * Only the year, month and day of this value are used; the hour and minute come from the end
	 * time picker when the form is read.
	 */
	private TCDate endDateValue;
	/**
	 * Loaded once, when the tags button is prepared during onCreate, and handed to the tags
	 * dialog.
	 */
	private List<WeightedTag> tags;
	private TCDate startDateValue;
	
	/**
	 * Reads any preselected tags passed in the intent, sets up the layout,
	 * the date and time pickers and the button listeners.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		Log.i(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		
		// If this has been called from an earlier selection, then
		// this should contain an extra element with certain 'tags'
		final Bundle extras = getIntent().getExtras();
		
		// Extras are null when the activity is started without any, so the null check must come
		// before containsKey.
		final boolean containsExtras = extras!=null&&extras.containsKey(TagsSelectionDialog.SELECTED_TAGS);
		
		if (containsExtras) {			
			// The extra must be a String array; any other type fails the cast here.
			final String[] containedTags = (String[]) extras.get(TagsSelectionDialog.SELECTED_TAGS);
			
			selectedTags.addAll(Arrays.asList(containedTags));
		}
		
		// keeps the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final TCTimerManager tcTimerManager = TCFacadeImpl.getInstance(this).getTimerManager();
		// snoozes the timer for 10 minutes from now
		tcTimerManager.snooze(new TCDate().plusMinutes(10).getDate());
	
		setContentView(R.layout.add_record_form);
		
		final Button buttonStartDate = (Button) findViewById(R.id.ButtonStartDate);
		// Its time of day is ignored; see createDateFromUI.
		startDateValue = new TCDate();
		prepareDateButton(buttonStartDate, startDateValue, tcTimerManager);
		
		final Button buttonEndDate = (Button) findViewById(R.id.ButtonEndDate);
		// Defaults the end to ten minutes from now, e.g. opened at 14:55 the end picker below
		// shows 15:05. The start picker is not seeded, so it keeps the widget's own initial time.
		endDateValue = new TCDate().plusMinutes(10);
		prepareDateButton(buttonEndDate, endDateValue, tcTimerManager);
		final TimePicker timePickerEndDate = (TimePicker) findViewById(R.id.TimePickerAddRecordEndDate);
		timePickerEndDate.setIs24HourView(true);
		timePickerEndDate.setCurrentHour(endDateValue.getHourOfDay());
		timePickerEndDate.setCurrentMinute(endDateValue.getMinute());
		
		prepareSaveButton();
		prepareCancelButton();
		prepareManageTagsButton();
		
		final TimePicker timePickerStartDate = (TimePicker) findViewById(R.id.TimePickerAddRecordStartDate);
		timePickerStartDate.setIs24HourView(true);
		
		// Brings the top of the form into view after the layout is filled.
		scrollDialogUp();
	}

	/**
	 * Ids other than this one are delegated to ProgressDialogManager in onCreateDialog.
	 */
	public static final int DIALOG_TAGS_SELECTION_ID = 11;
	
	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog result;
		
		switch (id) {
			case DIALOG_TAGS_SELECTION_ID:
				final Button tagsDialogButton = (Button) findViewById(R.id.ButtonTagsDialog);
				// The dialog receives this activity's selectedTags set itself, not a copy, so the
				// button text refreshed on dismiss reads whatever the dialog left in that set.
				final TagsSelectionDialog tagsSelectionDialog = new TagsSelectionDialog(AddRecordActivity.this, 
																						handler, 
																						selectedTags, 
																						tags, 
																						false);
				
				// refresh the button text with the selected tags when the dialog closes
				tagsSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(final DialogInterface dialog) {
						prepareTagsDialogButtonText(tagsDialogButton);
					}
				});
				
				// Created now, so that onPrepareDialog finds its views on every host.
				tagsSelectionDialog.create();
				result = tagsSelectionDialog;
				break;
			default:
				result = ProgressDialogManager.onCreateDialog(id, AddRecordActivity.this);
				break;
		}
		
		return result;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
			case DIALOG_TAGS_SELECTION_ID:
				final TagsSelectionDialog tagsSelectionDialog = (TagsSelectionDialog) dialog;
				// The dialog object is reused on later showDialog calls, so tags are added only
				// the first time to avoid adding them again.
				if(!tagsSelectionDialog.isTagsLoaded()){
					tagsSelectionDialog.addTags();
				}
				
				break;

			default:
				break;
		}
	}

	private void prepareManageTagsButton() {
		// Read once here, so tags created while this form is open are not offered until the
		// activity is recreated.
		this.tags = getTags();
		final Button tagsDialogButton = (Button) findViewById(R.id.ButtonTagsDialog);
		
		tagsDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showDialog(DIALOG_TAGS_SELECTION_ID);
			}
		});
		
		prepareTagsDialogButtonText(tagsDialogButton);
	}
	
	private List<WeightedTag> getTags() {
		final TCTagManager tagManager = TCFacadeImpl.getInstance(AddRecordActivity.this).getTagManager();
		return tagManager.getTagsObj();
	}

	/**
	 * The date object is changed in place through setDate, so the startDateValue or endDateValue
	 * field it came from sees the picked day without being reassigned.
	 */
	private void prepareDateButton(final Button button, final TCDate date, final TCTimerManager tcTimerManager) {
		button.setText(date.getFormattedDate(TCDate.DATE_FORMAT));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final DatePickerDialog.OnDateSetListener onStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
						// monthOfYear is passed on unchanged from the DatePicker, the same
						// convention used when getMonth() seeds the dialog below.
						date.setDate(new TCDate(year, monthOfYear, dayOfMonth));
						button.setText(date.getFormattedDate(TCDate.DATE_FORMAT));
					}
				};
				
				// The dialog opens on the day currently held in the field, not on today.
				final int year = date.getYear();
				final int month = date.getMonth();
				final int dayOfMonth = date.getDayOfMonth();
				final DatePickerDialog dialog = new DatePickerDialog(AddRecordActivity.this, onStartDateSetListener, year, month, dayOfMonth);
				dialog.setOwnerActivity(AddRecordActivity.this);
				dialog.show();
			}
		});
	}

	private void prepareCancelButton() {
		final Button cancelButton = (Button) findViewById(R.id.ButtonAddRecordCancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void prepareSaveButton() {
		final Button saveButton = (Button) findViewById(R.id.ButtonAddRecordSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performSave(false);
			}
		});
	}

	/**
	 * Joins both dates, the selected tags and the note text into a new record; nothing is checked
	 * here, so an end before the start is passed on as is.
	 */
	private TCRecord readRecordFromForm() {
		final TCDate startDateTime = getStartDateValue();
		final TCDate endDateTime = getEndDateValue();		
		final List<TCTag> tagsList = getSelectedTagsList();
		final TCRecord record = new TCRecord(startDateTime, endDateTime, tagsList);
		final EditText editTextNotes = (EditText) findViewById(R.id.EditTextAddRecordNotes);
		record.setNote(editTextNotes.getText().toString());
		return record;
	}

	private TCDate getEndDateValue() {
		final TimePicker timePickerEndDate = (TimePicker) findViewById(R.id.TimePickerAddRecordEndDate);
		return createDateFromUI(timePickerEndDate, endDateValue);
	}

	private TCDate getStartDateValue() {
		final TimePicker timePickerStartDate = (TimePicker) findViewById(R.id.TimePickerAddRecordStartDate);
		return createDateFromUI(timePickerStartDate, startDateValue);
	}

	/**
	 * Takes the calendar day from the date field and the hour and minute from the picker, with
	 * seconds fixed at zero, e.g. the 3rd with the picker on 09:30 gives the 3rd at 09:30:00.
	 */
	private TCDate createDateFromUI(final TimePicker timePicker, final TCDate date) {
		final int hourOfDay = timePicker.getCurrentHour();
		final int minute = timePicker.getCurrentMinute();
		final int year = date.getYear();
		final int month = date.getMonth();
		final int dayOfMonth = date.getDayOfMonth();
		
		return new TCDate(year, month, dayOfMonth, hourOfDay, minute, 0);
	}

	/**
	 * Each tag is rebuilt from its name alone; an empty set yields an empty list.
	 */
	private List<TCTag> getSelectedTagsList() {
		final ArrayList<TCTag> tags = new ArrayList<TCTag>();
		final Iterator<String> iterator = selectedTags.iterator();
		while (iterator.hasNext()) {
			final String tag = iterator.next();
			final TCTag tagObj = new TCTag(tag);
			tags.add(tagObj);
		}
		return tags;
	}

	private void scrollDialogUp() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollViewAddRecord);
		scrollView.fullScroll(View.FOCUS_UP);
	}

	/**
	 * Reads the start and end again for UIHelper; each read builds a new TCDate from the current
	 * widgets, so the values match those in the record. The quiet flag is passed straight to
	 * UIHelper.
	 */
	void performSave(final boolean quiet) {
		final TCRecord record = readRecordFromForm();	
		final Date startDate = getStartDateValue().getDate();
		final Date endDate = getEndDateValue().getDate();
		final UIHelper helper = UIHelper.getInstance(this, handler);
		helper.addRecordActionHandling(record, startDate, endDate, quiet);
	}

	/**
	 * Joins the names with ", ", e.g. a set holding work and call gives "work, call" in the set's
	 * iteration order.
	 */
	public void prepareTagsDialogButtonText(final Button tagsDialogButton) {
		if (selectedTags.size() != 0) {
			final StringBuffer strBuf = new StringBuffer();
			final Iterator<String> selectedTagsIterator = selectedTags.iterator();
			boolean first = true;
			
			while (selectedTagsIterator.hasNext()) {
				if (!first) {
					strBuf.append(", ");
				} else {
					first = false;
				}
				final String tag = selectedTagsIterator.next();
				strBuf.append(tag);
			}
			
			// show the selected tags as the button text
			tagsDialogButton.setText(strBuf.toString());
		} else {
			// or, if nothing is selected, prompt the user to select.
			tagsDialogButton.setText("== press to select tags ==");
		}
	}
}
