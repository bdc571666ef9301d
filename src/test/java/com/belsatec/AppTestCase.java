package com.belsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatec.activities.ListRecordsActivity;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;
import com.belsatec.service.TCFacade;
import com.belsatec.service.TCFacadeImpl;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Robolectric launches it, over the real facade, content provider and database,
 * and waits for the screens' worker threads by idling the main looper until their result shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static TCFacade facade() {
		// Same facade, database and timer as the app under test, since both resolve to the
		// application context.
		return TCFacadeImpl.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static TCDate today(int hour, int minute) {
		final TCDate now = new TCDate();
		// Seconds are 0, so results can be compared with assertEquals against times set to the
		// minute.
		return new TCDate(now.getYear(), now.getMonth(), now.getDayOfMonth(), hour, minute, 0);
	}

	protected static List<TCTag> tags(String... names) {
		final List<TCTag> tags = new ArrayList<TCTag>();
		for (String name : names) {
			tags.add(new TCTag(name));
		}
		return tags;
	}

	protected static TCRecord addRecord(TCDate start, int minutes, String... tags) {
		// Stored through the facade, so the tags' week weights are updated as on a real save.
		final TCRecord record = new TCRecord(start, start.plusMinutes(minutes), tags(tags));
		facade().addRecord(record);
		return record;
	}

	protected static List<TCRecord> records(TCDate date) {
		return facade().getRecords(new TCFilter(date));
	}

	protected static String tagNames(TCRecord record) {
		final StringBuilder names = new StringBuilder();
		for (TCTag tag : record.getTags()) {
			names.append(names.length() > 0 ? "," : "").append(tag.getName());
		}
		return names.toString();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 seconds of wall time.
		final long deadline = System.currentTimeMillis() + 20000;
		// Runs already posted work before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for the screen's work", System.currentTimeMillis() < deadline);
			// Sleeps briefly so worker threads can post their results, then runs those results on
			// the main looper.
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitForMessage(String text) throws InterruptedException {
		waitFor(() -> alert() != null && text.equals(String.valueOf(shadowOf(alert()).getMessage())));
	}

	/** Launches the launcher activity and waits for today's list. */
	protected static ListRecordsActivity launch() throws InterruptedException {
		// setup() goes through create, start and resume, so loading starts here.
		final ListRecordsActivity activity = Robolectric.buildActivity(ListRecordsActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.ListViewContent);
		// The adapter is set only once the background load has finished.
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	/** Waits for the next activity that the given activity starts, and gives its intent. */
	protected static Intent started(Activity from) throws InterruptedException {
		// Peeks first so the intent stays queued until the wait ends; get then takes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the given activity asked for. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
		final Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the list shows a newly loaded adapter. */
	protected static void waitForReload(ListView list, Adapter old) throws InterruptedException {
		// Compared by identity, because each reload sets a new adapter.
		waitFor(() -> list.getAdapter() != old);
	}

	/** Asserts that the date lies within a minute of now plus the given minutes. */
	protected static void assertNear(int minutesFromNow, TCDate date) {
		final long expected = new TCDate().plusMinutes(minutesFromNow).getDate().getTime();
		// Allows 60 seconds either way for the time between saving and checking.
		assertTrue(date + " not near now + " + minutesFromNow, Math.abs(date.getDate().getTime() - expected) < 60000);
	}

	protected static String rowText(ListView list, int position) {
		// Positions index laid-out child rows, not adapter items.
		final TextView time = list.getChildAt(position).findViewById(R.id.TextViewRecordTime);
		final TextView record = list.getChildAt(position).findViewById(R.id.TextViewRecord);
		return time.getText() + "" + record.getText();
	}

	/** Long-presses a row of the list and picks the context menu item at that index. */
	protected static void contextItem(ListView list, int position, int item) {
		list.getChildAt(position).performLongClick();
		// Lets the context menu dialog show before its item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(alert()).clickOnItem(item);
	}

	protected static AlertDialog alert() {
		// The latest shown alert. This can be null before any alert has shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickYes() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
