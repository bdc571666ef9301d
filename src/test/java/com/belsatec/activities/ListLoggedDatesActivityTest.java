/*
 * Tests the logged-dates screen, the per-date history it opens, and its delete and export actions.
 * Before each test, records are stored on three distinct dates: today, and two and three days
 * back. The screens are then reached from the launcher's menu, and their results are checked
 * through the list rows, toasts, the facade and the exported file.
 */
package com.belsatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatec.AppTestCase;
import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class ListLoggedDatesActivityTest extends AppTestCase {

	private TCDate twoDaysAgo;
	private TCRecord early;
	private TCRecord late;
	private TCDate threeDaysAgo;

	@Before
	public void logThreeDates() {
		// One minute from 00:00 keeps this record on today's date whatever time the test runs.
		addRecord(today(0, 0), 1, "a");
		// Subtracting whole days in minutes from today at 10:00 gives 10:00 on the earlier date.
		twoDaysAgo = today(10, 0).minusMinutes(2 * 24 * 60);
		early = addRecord(twoDaysAgo, 10, "c");
		// Starting an hour later makes this the newer of the two records on that date, so it lists
		// first.
		late = addRecord(twoDaysAgo.plusMinutes(60), 10, "e");
		threeDaysAgo = today(10, 0).minusMinutes(3 * 24 * 60);
		addRecord(threeDaysAgo, 10, "d");
	}

	private static ListLoggedDatesActivity openDates() throws Exception {
		final ListRecordsActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.itemDates);
		final ListLoggedDatesActivity dates = follow(activity, ListLoggedDatesActivity.class);
		waitFor(() -> dates.getListAdapter() != null);
		return dates;
	}

	private static String day(TCDate date) {
		return date.getFormattedDate("dd-MMM-yyyy");
	}

	@Test
	public void datesAreNewestFirstTodayWhiteAndEachOpensItsList() throws Exception {
		final ListLoggedDatesActivity dates = openDates();
		final ListView list = dates.getListView();
		// Two records share one date, so three dates show, not four.
		assertEquals(3, list.getAdapter().getCount());
		final TCDate[] expected = { new TCDate(), twoDaysAgo, threeDaysAgo };
		for (int i = 0; i < expected.length; i++) {
			final TextView row = (TextView) list.getChildAt(i);
			assertEquals(day(expected[i]), row.getText().toString());
			// Only today's row is drawn in white; the older dates are grey.
			assertEquals(i == 0 ? Color.WHITE : Color.GRAY, row.getCurrentTextColor());
		}
		// Today's row opens the live list, while older rows pass the picked date as the
		// selectedDate extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ListRecordsActivity.class.getName(), started(dates).getComponent().getClassName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(twoDaysAgo.getDayOfMonth(),
				((TCDate) started(dates).getSerializableExtra("selectedDate")).getDayOfMonth());
	}

	@Test
	public void historicalListIsNewestFirstAndDeletesARecordAfterYes() throws Exception {
		final ListLoggedDatesActivity dates = openDates();
		dates.getListView().performItemClick(dates.getListView().getChildAt(1), 1, 1);
		final ListHistoricalRecordsActivity historical = follow(dates, ListHistoricalRecordsActivity.class);
		waitFor(() -> historical.getListAdapter() != null);
		assertEquals("Activities List (" + day(twoDaysAgo) + ")", historical.getTitle());
		final ListView list = historical.getListView();
		// The first row is the later record, formatted as start - end: tags.
		assertEquals(late.getStartDate().getFormattedDate("HH:mm") + " - " + late.getEndDate().getFormattedDate("HH:mm")
				+ ": e", rowText(list, 0));
		assertTrue(rowText(list, 1).endsWith(": c"));

		// Context item 0 is delete in the history list; the deletion only happens after the
		// confirmation's Yes.
		contextItem(list, 0, 0);
		clickYes();
		waitForToast("Record deleted");
		assertEquals(1, list.getAdapter().getCount());
		final List<TCRecord> left = records(twoDaysAgo);
		assertEquals(1, left.size());
		assertEquals(early.getRecordId(), left.get(0).getRecordId());
	}

	@Test
	public void deleteDateAfterYesRemovesOnlyThatDatesRecords() throws Exception {
		final ListLoggedDatesActivity dates = openDates();
		// On a date row, item 1 deletes every record of that date and item 0 exports them.
		contextItem(dates.getListView(), 1, 1);
		clickYes();
		waitForToast("Records of " + day(twoDaysAgo) + " deleted");
		assertEquals(2, dates.getListAdapter().getCount());
		assertTrue(records(twoDaysAgo).isEmpty());
		assertEquals(1, records(threeDaysAgo).size());
		// Only the two-days-ago date disappears from the logged dates; the other dates keep their
		// records.
		assertEquals(2, facade().getAvailableDates().size());
	}

	@Test
	public void exportFromDatesListWritesThatDatesRecords() throws Exception {
		final ListLoggedDatesActivity dates = openDates();
		contextItem(dates.getListView(), 1, 0);
		// The file name carries the date as ddMMyyyy.
		final String fileName = "tc_" + twoDaysAgo.getFormattedDate("ddMMyyyy") + ".csv";
		waitForToast("Records of " + day(twoDaysAgo) + " were exported to " + fileName);
		final List<String> lines = Files.readAllLines(new File(dates.getExternalFilesDir(null), fileName).toPath());
		// A header and two records; the export lists c before e, oldest first, unlike the screen.
		assertEquals(3, lines.size());
		// The tags and the empty note are both quoted, so a record without a note ends in ,"".
		assertTrue(lines.get(1), lines.get(1).endsWith(",\"c\",\"\""));
		assertTrue(lines.get(2), lines.get(2).endsWith(",\"e\",\"\""));
	}
}
