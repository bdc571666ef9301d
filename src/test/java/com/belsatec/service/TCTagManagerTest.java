/*
 * Tests how TCTagManager ranks tags for a fixed moment, merges tag names that differ only in case
 * when it counts usage, and refuses to delete tags that records still use. A subclass pins "today"
 * so that the current week slot is always Monday 13:00.
 */
package com.belsatec.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatec.AppTestCase;
import com.belsatec.domain.WeightedTag;
import com.belsatec.repository.TCRecordRepository;
import com.belsatec.repository.TCRecordRepositoryDBImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

public class TCTagManagerTest extends AppTestCase {

	/** Monday 13:00 is slot 6 + 3 = 9 of the week. */
	private static final int MONDAY_1PM = 9;

	private final TCRecordRepository repository = new TCRecordRepositoryDBImpl(RuntimeEnvironment.getApplication());

	/**
	 * Only the weekday and hour are fixed and the other fields follow the real clock. That is
	 * enough, because the slot depends only on day and time of day.
	 */
	private static TCTagManager managerOnMonday1pm(TCRecordRepository repository) {
		return new TCTagManager(repository) {
			@Override
			protected Calendar getToday() {
				final Calendar today = Calendar.getInstance();
				today.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				today.set(Calendar.HOUR_OF_DAY, 13);
				return today;
			}
		};
	}

	/**
	 * Starts from an all-zero week from getWeights(0) and sets a single slot.
	 */
	private void addTag(String name, int slot, int weight) throws Exception {
		final byte[] weights = TCTagManager.getWeights(0);
		weights[slot] = (byte) weight;
		repository.addTag(new WeightedTag(name, weights));
	}

	@Test
	public void ordersByWeightNowThenSameHourOtherDaysThenTotalThenName() throws Exception {
		// "b" and "a" weigh nothing, so their order comes from the name alone.
		addTag("b", 0, 0);
		addTag("a", 0, 0);
		// Slot 10 is another time of day, so it counts only toward the total. Slot 15 is the same
		// time of day on the next day.
		addTag("total", MONDAY_1PM + 1, 5);
		addTag("sameHour", MONDAY_1PM + 6, 3);
		addTag("now", MONDAY_1PM, 2);
		// "now" (2) beats "sameHour" (3), which beats "total" (5), so each criterion outranks the
		// next whatever the sizes.
		assertArrayEquals(new String[] { "now", "sameHour", "total", "a", "b" }, managerOnMonday1pm(repository).getTags());
	}

	@Test
	public void updateTagsCountsANameOnceWhateverItsCaseAndStoresTheWeights() throws Exception {
		final TCTagManager manager = managerOnMonday1pm(repository);
		// "Work" and then "work" increment the same stored tag, which keeps the first spelling and
		// reaches 2 in the current slot.
		manager.updateTags(tags("Work"));
		manager.updateTags(tags("work"));
		final List<WeightedTag> stored = repository.getTags();
		assertEquals(1, stored.size());
		assertEquals("Work", stored.get(0).getName());
		assertEquals(2, stored.get(0).getWeekWeights()[MONDAY_1PM]);
		assertEquals(2, stored.get(0).getTotalWeight());
	}

	@Test
	public void deletionIsRefusedWhileRecordsUseTheTags() throws Exception {
		addRecord(today(0, 0), 1, "used");
		final TCTagManager manager = facade().getTagManager();
		// Deleting one used tag and deleting all tags are both refused, while an unknown name
		// reports success and changes nothing.
		assertFalse(manager.deleteTag("used"));
		assertFalse(manager.deleteTags());
		assertTrue(manager.deleteTag("unknown"));
		assertEquals(1, manager.getTagsObj().size());

		// Once the records are gone, deleting all tags succeeds and empties both the manager and
		// the repository.
		facade().deleteRecords();
		assertTrue(manager.deleteTags());
		assertTrue(manager.getTagsObj().isEmpty());
		assertTrue(repository.getTags().isEmpty());
	}
}
