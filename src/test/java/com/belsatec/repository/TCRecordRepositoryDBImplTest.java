/*
 * Tests the database-backed repository on the Robolectric application. It stores records and tags,
 * then reads them back by day filter, by id, as a tag list and as a list of logged days.
 */
package com.belsatec.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belsatec.AppTestCase;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.WeightedTag;
import com.belsatec.service.TCTagManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class TCRecordRepositoryDBImplTest extends AppTestCase {

	private final TCRecordRepositoryDBImpl repository = new TCRecordRepositoryDBImpl(RuntimeEnvironment.getApplication());

	/**
	 * Stores a 30-minute record with the given tag names and returns it, so the caller can use the
	 * id the repository gives it.
	 */
	private TCRecord store(TCDate start, String... tags) throws RepositoryException {
		final TCRecord record = new TCRecord(start, start.plusMinutes(30), tags(tags));
		repository.addRecord(record);
		return record;
	}

	@Test
	public void recordsAreFilteredByDayInStartOrderWithTagsAndNote() throws Exception {
		final TCDate day = new TCDate(2012, 2, 5, 9, 0, 0);
		// The 10:00 record is stored before the 9:00 one, so the result order shows sorting by
		// start time rather than by insertion.
		store(day.plusMinutes(60), "late");
		final TCRecord early = new TCRecord(day, day.plusMinutes(30), tags("x", "y"));
		early.setNote("n");
		repository.addRecord(early);
		// Adding 24*60 minutes moves this record to the next day, which the day filter has to
		// exclude.
		store(day.plusMinutes(24 * 60), "next");

		final List<TCRecord> records = repository.getRecords(new TCFilter(new TCDate(2012, 2, 5)));
		assertEquals(2, records.size());
		assertEquals(day, records.get(0).getStartDate());
		assertEquals("x,y", tagNames(records.get(0)));
		assertEquals("n", records.get(0).getNote());
		assertEquals("late", tagNames(records.get(1)));
	}

	@Test
	public void tagsMadeByARecordOrWeighedAbove127ReadBackWhole() throws Exception {
		// Storing a record creates its tag, and that tag reads back with all-zero weights.
		store(new TCDate(2012, 2, 5, 9, 0, 0), "new");
		final byte[] weights = TCTagManager.getWeights(0);
		// 200 exceeds the signed byte range (it becomes -56), so reading it back whole shows the
		// stored bytes keep all eight bits.
		weights[3] = (byte) 200;
		repository.addTag(new WeightedTag("heavy", weights));
		final List<WeightedTag> tags = repository.getTags();
		assertEquals("new", tags.get(0).getName());
		assertArrayEquals(new byte[WeightedTag.WEEK_WEIGHTS], tags.get(0).getWeekWeights());
		assertArrayEquals(weights, tags.get(1).getWeekWeights());
	}

	@Test
	public void availableDatesAreEachLoggedDayOnceNewestFirst() throws Exception {
		store(new TCDate(2012, 2, 5, 9, 0, 0), "a");
		store(new TCDate(2012, 2, 6, 9, 0, 0), "a");
		store(new TCDate(2012, 2, 5, 11, 0, 0), "a");
		// Two records on 5 March count as one day. Days come back at midnight with the newest
		// first.
		assertEquals(Arrays.asList(new TCDate(2012, 2, 6, 0, 0, 0), new TCDate(2012, 2, 5, 0, 0, 0)),
				repository.getAvailableDates());
	}

	@Test
	public void getRecordFindsByIdOrThrowsRecordNotFound() throws Exception {
		final TCRecord record = store(new TCDate(2012, 2, 5, 9, 0, 0), "a", "b");
		assertEquals("a,b", tagNames(repository.getRecord(record.getRecordId())));
		try {
			// Only one record exists, so id + 1 is unknown and triggers TC100.
			repository.getRecord(record.getRecordId() + 1);
			fail();
		} catch (RecordNotFoundException e) {
			assertEquals("TC100", e.getCode());
			assertEquals("Could not find record for id [" + (record.getRecordId() + 1) + "]", e.getMessage());
		}
	}
}
