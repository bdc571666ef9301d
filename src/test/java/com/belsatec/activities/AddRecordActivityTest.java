/*
 * Drives the add-record form end to end on Robolectric, reaching it from the list screen's tag
 * dialog. Each test fills the form's time pickers and end date, saves, and then reads back what
 * the facade stored. The merge tests first store a 06:00 to 06:10 record and save a later one, so
 * the form asks how to close the gap. That question is answered by item index, left to the check
 * timer, or cancelled.
 */
package com.belsatec.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.belsatec.AppTestCase;
import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;
import com.belsatec.service.TCFacadeImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AddRecordActivityTest extends AppTestCase {

	/**
	 * The merge dialog's title; the tests use it to tell the merge question apart from other
	 * alerts.
	 */
	private static final String MERGE_QUESTION = "Records gap found\nShould records be merged?";

	/** Opens the add form through the tag dialog's More, with the given tag typed and added. */
	private static AddRecordActivity openForm(String tag) throws Exception {
		final ListRecordsActivity activity = launch();
		activity.findViewById(R.id.ButtonAddRecord).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditTextAddNewTag)).setText(tag);
		dialog.findViewById(R.id.ButtonAddNewTag).performClick();
		((ViewGroup) dialog.findViewById(R.id.LinearLayoutTagsButtons)).getChildAt(1).performClick();
		return follow(activity, AddRecordActivity.class);
	}

	/** Sets the form's start and end times, both on today's date, picked with the end date button. */
	private static void setTimes(AddRecordActivity form, int startHour, int startMinute, int endHour, int endMinute) {
		setTime(form.findViewById(R.id.TimePickerAddRecordStartDate), startHour, startMinute);
		setTime(form.findViewById(R.id.TimePickerAddRecordEndDate), endHour, endMinute);
		// The end date button opens a DatePickerDialog; confirming it with today's date keeps both
		// times on the same day as the start.
		form.findViewById(R.id.ButtonEndDate).performClick();
		final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		final TCDate today = new TCDate();
		picker.updateDate(today.getYear(), today.getMonth(), today.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void setTime(TimePicker picker, int hour, int minute) {
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Test
	public void moreOpensFormWithChosenTagsAndSavesItsTimesTagsAndNote() throws Exception {
		final AddRecordActivity form = openForm("work");
		final Button tagsButton = form.findViewById(R.id.ButtonTagsDialog);
		assertEquals("work", tagsButton.getText());
		tagsButton.performClick();
		final Dialog tagsDialog = ShadowDialog.getLatestDialog();
		((EditText) tagsDialog.findViewById(R.id.EditTextAddNewTag)).setText("late");
		((ViewGroup) tagsDialog.findViewById(R.id.LinearLayoutTagsButtons)).getChildAt(0).performClick();
		// Idling runs the posted work that closes the dialog, so isShowing is false afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tagsDialog.isShowing());
		assertEquals(new HashSet<String>(Arrays.asList("work", "late")),
				new HashSet<String>(Arrays.asList(tagsButton.getText().toString().split(", "))));

		// 09:00 to 09:45 keeps the span inside one day, so both times can be compared with
		// today(...).
		setTimes(form, 9, 0, 9, 45);
		((EditText) form.findViewById(R.id.EditTextAddRecordNotes)).setText("report");
		form.findViewById(R.id.ButtonAddRecordSave).performClick();
		// Saving runs off the main thread; the toast is the first visible sign that it finished.
		waitForToast("Record saved");
		assertTrue(form.isFinishing());
		final TCRecord record = records(new TCDate()).get(0);
		assertEquals(today(9, 0), record.getStartDate());
		assertEquals(today(9, 45), record.getEndDate());
		assertEquals(new HashSet<String>(Arrays.asList("work", "late")),
				new HashSet<String>(Arrays.asList(tagNames(record).split(","))));
		assertEquals("report", record.getNote());
	}

	@Test
	public void startLaterThanEndIsRefusedButAnEqualEndIsSaved() throws Exception {
		final AddRecordActivity form = openForm("work");
		// 10:00 to 09:59 ends one minute before it starts, so the form shows an alert and stores
		// nothing.
		setTimes(form, 10, 0, 9, 59);
		form.findViewById(R.id.ButtonAddRecordSave).performClick();
		assertEquals("Start date could not be later than end date.", shadowOf(alert()).getMessage());
		assertTrue(records(new TCDate()).isEmpty());

		// An end equal to the start is accepted, which makes the rule strict: only start > end is
		// refused.
		setTimes(form, 10, 0, 10, 0);
		form.findViewById(R.id.ButtonAddRecordSave).performClick();
		waitForToast("Record saved");
		assertEquals(today(10, 0), records(new TCDate()).get(0).getEndDate());
	}

	/** Saves a record from the given start to 08:30 after one from 06:00 to 06:10. */
	private static AddRecordActivity saveAfterRecordEndingAt0610(int startHour, int startMinute) throws Exception {
		// The earlier record ends at 06:10, which is the reference point for every gap in the
		// merge tests.
		addRecord(today(6, 0), 10, "a");
		final AddRecordActivity form = openForm("b");
		setTimes(form, startHour, startMinute, 8, 30);
		form.findViewById(R.id.ButtonAddRecordSave).performClick();
		return form;
	}

	private static List<TCRecord> answerMergeQuestion(AddRecordActivity form, int item) throws Exception {
		// Checks the title and all four choices, so the item indexes used by callers mean what the
		// test names say.
		assertEquals(MERGE_QUESTION, shadowOf(alert()).getTitle());
		assertArrayEquals(new CharSequence[] { "Yes, change previous", "Yes, change new", "No", "Cancel" },
				shadowOf(alert()).getItems());
		shadowOf(alert()).clickOnItem(item);
		// The form finishes only after the chosen answer has been saved, so the records are read
		// after that.
		waitFor(form::isFinishing);
		return records(new TCDate());
	}

	@Test
	public void mergeChangePreviousEndsPreviousAMinuteBeforeNewStart() throws Exception {
		final List<TCRecord> records = answerMergeQuestion(saveAfterRecordEndingAt0610(8, 0), 0);
		// Change previous moves the earlier record's end to 07:59, one minute before the new 08:00
		// start.
		assertEquals(today(7, 59), records.get(0).getEndDate());
		assertEquals(today(8, 0), records.get(1).getStartDate());
	}

	@Test
	public void mergeChangeNewStartsNewAMinuteAfterPreviousEnd() throws Exception {
		final List<TCRecord> records = answerMergeQuestion(saveAfterRecordEndingAt0610(8, 0), 1);
		// Change new keeps the earlier end at 06:10 and moves the new start to 06:11.
		assertEquals(today(6, 10), records.get(0).getEndDate());
		assertEquals(today(6, 11), records.get(1).getStartDate());
	}

	@Test
	public void mergeNoKeepsBothAsEntered() throws Exception {
		final List<TCRecord> records = answerMergeQuestion(saveAfterRecordEndingAt0610(8, 0), 2);
		assertEquals(today(6, 10), records.get(0).getEndDate());
		assertEquals(today(8, 0), records.get(1).getStartDate());
	}

	@Test
	public void mergeCancelSavesNothingAndStopsTheCheckTimer() throws Exception {
		final AddRecordActivity form = saveAfterRecordEndingAt0610(8, 0);
		shadowOf(alert()).clickOnItem(3);
		// Advancing the looper by the full 30,000 ms delay shows that, after Cancel, the check
		// timer saves nothing and does not close the form.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TCFacadeImpl.CHECK_ACTION_DELAY));
		assertEquals(1, records(new TCDate()).size());
		assertFalse(form.isFinishing());
	}

	@Test
	public void unansweredMergeQuestionChangesPreviousWhenTheCheckTimerFires() throws Exception {
		final AddRecordActivity form = saveAfterRecordEndingAt0610(8, 0);
		final AlertDialog question = alert();
		assertEquals(MERGE_QUESTION, shadowOf(question).getTitle());
		// With no answer, running out the same delay makes the form act as if change previous had
		// been chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TCFacadeImpl.CHECK_ACTION_DELAY));
		waitFor(form::isFinishing);
		assertFalse(question.isShowing());
		final List<TCRecord> records = records(new TCDate());
		assertEquals(today(7, 59), records.get(0).getEndDate());
		assertEquals(today(8, 0), records.get(1).getStartDate());
	}

	@Test
	public void gapWithinFiveMinutesAsksNothingAndStretchesPrevious() throws Exception {
		// A 06:14 start leaves a four-minute gap after 06:10, so no question is asked and the
		// earlier record is stretched to end at 06:13.
		final AddRecordActivity form = saveAfterRecordEndingAt0610(6, 14);
		waitFor(form::isFinishing);
		assertNotEquals(MERGE_QUESTION, String.valueOf(shadowOf(alert()).getTitle()));
		assertEquals(today(6, 13), records(new TCDate()).get(0).getEndDate());
	}
}
