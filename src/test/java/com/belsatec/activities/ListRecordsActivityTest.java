/*
 * Tests the launcher's list of today's records and the actions reachable from it. These cover the
 * welcome dialog, quick add through the tag cloud, continuing a record, deleting, CSV export,
 * clearing records and tags, the info texts, and the reminder alarm with its notification. Records
 * are usually stored through the facade before launch, then the screen is driven and its effects
 * are read back. Those effects come from the facade, the content provider, the alarm and
 * notification shadows, and the export folder.
 */
package com.belsatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.belsatec.AppTestCase;
import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;
import com.belsatec.repository.TCRecordRepositoryDBImpl;
import com.belsatec.repository.db.TCContentProviderHelper.RecordsTags;
import com.belsatec.service.TCTimerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ListRecordsActivityTest extends AppTestCase {

	/**
	 * Computed once when the class loads, in the same dd-MMM-yyyy form as the title and the export
	 * toasts.
	 */
	private static final String TODAY = new TCDate().getFormattedDate("dd-MMM-yyyy");

	@Test
	public void startListsTodayNewestFirstAndEnablesContinueOnlyWithRecords() throws Exception {
		// The first launch has an empty database, so both continue buttons are disabled and show
		// their plain icons.
		ListRecordsActivity activity = launch();
		assertEquals("Activities List (" + TODAY + ")", activity.getTitle());
		assertEquals(1, welcomeDialogs());
		assertContinueButtons(activity, false, R.drawable.ic_menu_rotate, R.drawable.ic_clock);

		// The noted record starts at 00:05, after record a, so it lists first and shows its note
		// as [x].
		final TCRecord noted = new TCRecord(today(0, 5), today(0, 15), tags("b"));
		noted.setNote("x");
		facade().addRecord(noted);
		addRecord(today(0, 0), 1, "a");
		// Starting at 23:00 yesterday, this record must not appear in today's list.
		addRecord(today(0, 0).minusMinutes(60), 10, "yesterday");
		activity = launch();
		// Still one after the second launch, so the welcome dialog is not shown again once records
		// exist.
		assertEquals(1, welcomeDialogs());
		final ListView list = activity.findViewById(R.id.ListViewContent);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("00:05 - 00:15: b [x]", rowText(list, 0));
		assertEquals("00:00 - 00:01: a", rowText(list, 1));
		assertContinueButtons(activity, true, R.drawable.ic_menu_rotate_colored, R.drawable.ic_clock_colored);
	}

	private static int welcomeDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "Welcome!".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				count++;
			}
		}
		return count;
	}

	private static void assertContinueButtons(ListRecordsActivity activity, boolean enabled, int icon, int forIcon) {
		final Button current = activity.findViewById(R.id.ButtonContinueCurrent);
		final Button forMinutes = activity.findViewById(R.id.ButtonContinueCurrentForMinutes);
		assertEquals(enabled, current.isEnabled());
		assertEquals(enabled, forMinutes.isEnabled());
		// Index 1 of the compound drawables is the top one, where each button's icon sits.
		assertEquals(icon, shadowOf(current.getCompoundDrawables()[1]).getCreatedFromResId());
		assertEquals(forIcon, shadowOf(forMinutes.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void quickAddSavesTenMinutesWithPickedTagsAndSetsReminder() throws Exception {
		final TCDate yesterday = today(12, 0).minusMinutes(24 * 60);
		// b is used twice and a once, so the cloud lists b first and draws it larger.
		addRecord(yesterday, 10, "a", "b");
		addRecord(yesterday, 10, "b");
		final ListRecordsActivity activity = launch();
		activity.findViewById(R.id.ButtonAddRecord).performClick();
		final TagsSelectionDialog dialog = (TagsSelectionDialog) ShadowDialog.getLatestDialog();
		final ViewGroup cloud = dialog.findViewById(R.id.FlowLayoutTags);
		final ToggleButton most = (ToggleButton) cloud.getChildAt(0);
		final ToggleButton less = (ToggleButton) cloud.getChildAt(1);
		assertEquals("b", most.getText());
		assertEquals("a", less.getText());
		assertTrue(most.getTextSize() > less.getTextSize());

		// Selects a, adds the typed new tag, and saves with child 0 as a quick record.
		less.performClick();
		((EditText) dialog.findViewById(R.id.EditTextAddNewTag)).setText("new");
		((ViewGroup) dialog.findViewById(R.id.LinearLayoutTagsButtons)).getChildAt(0).performClick();
		waitForToast("Record saved");
		final ListView list = activity.findViewById(R.id.ListViewContent);
		waitFor(() -> list.getAdapter().getCount() == 1);

		final TCRecord record = records(new TCDate()).get(0);
		assertEquals(new HashSet<String>(Arrays.asList("a", "new")), new HashSet<String>(Arrays.asList(tagNames(record).split(","))));
		assertNear(0, record.getStartDate());
		// A quick record spans exactly ten minutes: 600,000 ms between start and end.
		assertEquals(10 * 60 * 1000, record.getEndDate().deviationWith(record.getStartDate()));
		assertTrue(rowText(list, 0).startsWith(record.getStartDate().getFormattedDate("HH:mm") + " - "
				+ record.getEndDate().getFormattedDate("HH:mm") + ": "));
		final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// The reminder alarm fires at the quick record's end time.
		assertEquals(record.getEndDate().getDate().getTime(), alarms.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void continueCurrentExtendsNewestRecordByTenMinutesOrPickedSpan() throws Exception {
		addRecord(today(0, 0), 1, "a");
		addRecord(today(0, 2), 1, "b");
		final ListRecordsActivity activity = launch();
		// Continue extends the newest record, b, to ten minutes from now and reopens the list.
		activity.findViewById(R.id.ButtonContinueCurrent).performClick();
		assertEquals(ListRecordsActivity.class.getName(), started(activity).getComponent().getClassName());
		assertNear(10, records(new TCDate()).get(1).getEndDate());

		activity.findViewById(R.id.ButtonContinueCurrentForMinutes).performClick();
		final ContinueDialog dialog = (ContinueDialog) ShadowDialog.getLatestDialog();
		final TimePicker span = dialog.findViewById(R.id.TimePickerContinue);
		// One hour and 30 minutes in the picker extends record b to 90 minutes from now.
		span.setCurrentHour(1);
		span.setCurrentMinute(30);
		dialog.findViewById(R.id.ButtonContinue).performClick();
		started(activity);
		final List<TCRecord> records = records(new TCDate());
		assertNear(90, records.get(1).getEndDate());
		// The older record is untouched: a still ends at 00:01.
		assertEquals(today(0, 1), records.get(0).getEndDate());
	}

	@Test
	public void continueSelectedEndsNewestNowAndCopiesSelectedFromAMinuteLater() throws Exception {
		addRecord(today(0, 0), 1, "a");
		addRecord(today(0, 2), 1, "b");
		final ListRecordsActivity activity = launch();
		// Row 1 is the older record a, because the list shows newest first; context item 0
		// continues it.
		contextItem((ListView) activity.findViewById(R.id.ListViewContent), 1, 0);
		started(activity);
		final List<TCRecord> records = records(new TCDate());
		assertEquals(3, records.size());
		// Record b now ends at the current time, and the copy of a starts a minute later and lasts
		// ten minutes.
		assertNear(0, records.get(1).getEndDate());
		final TCRecord copy = records.get(2);
		assertEquals("a", tagNames(copy));
		assertNear(1, copy.getStartDate());
		assertEquals(10 * 60 * 1000, copy.getEndDate().deviationWith(copy.getStartDate()));
		assertEquals(today(0, 1), records.get(0).getEndDate());
	}

	@Test
	public void tappedRecordIsDeletedAfterYesWithItsTagLinks() throws Exception {
		addRecord(today(0, 0), 1, "a");
		final ListRecordsActivity activity = launch();
		final ListView list = activity.findViewById(R.id.ListViewContent);
		final Adapter loaded = list.getAdapter();
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a row opens a choice dialog, in which item 2 is delete.
		shadowOf(alert()).clickOnItem(2);
		clickYes();
		waitForToast("Record deleted");
		waitForReload(list, loaded);
		assertTrue(records(new TCDate()).isEmpty());
		// Reads records_tags through the provider to show that the record's tag links were removed
		// with it.
		try (Cursor links = activity.getContentResolver().query(RecordsTags.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, links.getCount());
		}
		// With no records left, continue is disabled again.
		assertFalse(activity.findViewById(R.id.ButtonContinueCurrent).isEnabled());
	}

	@Test
	public void exportWritesTodaysRecordsToCsvFile() throws Exception {
		final TCRecord record = new TCRecord(today(0, 0), today(0, 30), tags("a", "b"));
		record.setNote("say \"hi\"");
		facade().addRecord(record);
		final ListRecordsActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.itemExport);
		final String fileName = "tc_" + new TCDate().getFormattedDate("ddMMyyyy") + ".csv";
		waitForToast("Records of " + TODAY + " were exported to " + fileName);
		// Tags are joined by ", " and quoted, and each quote in the note is doubled: say "hi"
		// becomes "say ""hi""".
		assertEquals(Arrays.asList("Date,Start,End,Tags,Note", TODAY + ",00:00,00:30,\"a, b\",\"say \"\"hi\"\"\""),
				Files.readAllLines(new File(activity.getExternalFilesDir(null), fileName).toPath()));
	}

	@Test
	public void clearTagsIsRefusedWhileRecordsUseThemAndWorksAfterClearRecords() throws Exception {
		addRecord(today(0, 0), 1, "a");
		final ListRecordsActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.itemClearTags);
		clickYes();
		// The tag a is still used by a record, so clearing tags is refused with this message.
		waitForMessage("Could not delete tags, because they are used. Delete respective records first.");

		final ListView list = activity.findViewById(R.id.ListViewContent);
		final Adapter loaded = list.getAdapter();
		shadowOf(activity).clickMenuItem(R.id.itemClearRecords);
		clickYes();
		waitForToast("All records deleted");
		waitForReload(list, loaded);
		assertTrue(facade().getAvailableDates().isEmpty());

		shadowOf(activity).clickMenuItem(R.id.itemClearTags);
		clickYes();
		waitForToast("All tags deleted");
		// The repository is read directly, since the facade offers no tag listing.
		assertTrue(new TCRecordRepositoryDBImpl(activity).getTags().isEmpty());
	}

	@Test
	public void infoMenuShowsEachTextAndAboutTheVersion() throws Exception {
		final ListRecordsActivity activity = launch();
		final int[] items = { R.id.itemInfoHelp, R.id.itemInfoFAQ, R.id.itemInfoReleaseNotes, R.id.itemInfoAbout };
		final String[] titles = { "Help", "FAQ", "Release Notes", "About" };
		String text = null;
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(titles[i], shadowOf(alert()).getTitle());
			text = ((TextView) ((ScrollView) shadowOf(alert()).getView()).getChildAt(0)).getText().toString();
			assertFalse(text.isEmpty());
		}
		// Only the last text shown, About, is checked for the version.
		assertTrue(text, text.contains("Version 1.0"));
	}

	@Test
	public void reminderNotificationOpensTodaysListAndNextSnoozeClearsIt() throws Exception {
		addRecord(today(0, 0), 1, "a");
		final ListRecordsActivity activity = launch();
		activity.findViewById(R.id.ButtonContinueCurrent).performClick();
		started(activity);
		final ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(records(new TCDate()).get(0).getEndDate().getDate().getTime(), alarm.triggerAtTime);

		// Sending the alarm's PendingIntent delivers the broadcast that posts the NOTIFICATION_1
		// notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		final NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		final Notification notification = shadowOf(notifications).getNotification(TCTimerManager.NOTIFICATION_1);
		assertEquals(R.drawable.ic_belsatec_status, notification.icon);
		assertEquals(ListRecordsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Continuing again removes the reminder notification.
		activity.findViewById(R.id.ButtonContinueCurrent).performClick();
		started(activity);
		assertNull(shadowOf(notifications).getNotification(TCTimerManager.NOTIFICATION_1));
	}
}
