/*
 * Tests the in-memory repository against the same operations as the database one, covering record
 * filtering by day, update, deletion, and tag ids, update and deletion. Both tests build their own
 * records with explicit ids and do not depend on a database.
 */
package com.belsatec.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.WeightedTag;
import com.belsatec.service.TCTagManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TCRecordRepositoryInMemoryImplTest {

	private final TCRecordRepositoryInMemoryImpl repository = new TCRecordRepositoryInMemoryImpl();

	@Test
	public void keepsRecordsAndTagsInMemoryByTheRepositoryContract() throws Exception {
		final TCRecord first = new TCRecord(1L, new TCDate(2012, 2, 5, 9, 0, 0), new TCDate(2012, 2, 5, 9, 30, 0));
		final TCRecord second = new TCRecord(2L, new TCDate(2012, 2, 5, 11, 0, 0), new TCDate(2012, 2, 5, 11, 30, 0));
		final TCRecord nextDay = new TCRecord(3L, new TCDate(2012, 2, 6, 8, 0, 0), new TCDate(2012, 2, 6, 8, 30, 0));
		repository.addRecord(first);
		repository.addRecord(second);
		repository.addRecord(nextDay);
		final TCFilter day = new TCFilter(new TCDate(2012, 2, 5));
		assertEquals(Arrays.asList(first, second), repository.getRecords(day));
		// Clearing the returned list leaves the stored records untouched, so getRecords hands out
		// a separate list.
		repository.getRecords(day).clear();
		assertEquals(2, repository.getRecords(day).size());
		// Here each day is reported by the start of its first record, with time kept, in the order
		// shown (5 March before 6 March).
		assertEquals(Arrays.asList(first.getStartDate(), nextDay.getStartDate()), repository.getAvailableDates());

		final TCDate later = new TCDate(2012, 2, 5, 12, 0, 0);
		// The edit reuses id 2. The update writes the end date and note into the stored instance
		// instead of replacing it.
		final TCRecord edited = new TCRecord(2L, second.getStartDate(), later);
		edited.setNote("n");
		repository.updateRecord(edited);
		assertSame(second, repository.getRecord(2L));
		assertEquals(later, second.getEndDate());
		assertEquals("n", second.getNote());

		// Deleting by filter removes only the 5 March records and leaves the next day's record.
		repository.deleteRecords(day);
		assertTrue(repository.getRecords(day).isEmpty());
		final TCFilter nextDayFilter = new TCFilter(new TCDate(2012, 2, 6));
		assertEquals(Collections.singletonList(nextDay), repository.getRecords(nextDayFilter));
		repository.deleteRecord(3L);
		assertTrue(repository.getRecords(nextDayFilter).isEmpty());

		final WeightedTag tag = new WeightedTag("work", TCTagManager.getWeights(0));
		repository.addTag(tag);
		// The first added tag gets id 1.
		assertEquals(1, tag.getId());
		final WeightedTag counted = new WeightedTag("renamed", TCTagManager.getWeights(1));
		counted.setId(1);
		// The update keeps the stored name "work" but takes the new weights: getWeights(1) sums to
		// 42 over the week.
		repository.updateTag(counted);
		assertEquals("work", repository.getTags().get(0).getName());
		assertEquals(42, repository.getTags().get(0).getTotalWeight());
		repository.addTag(new WeightedTag("a", TCTagManager.getWeights(0)));
		repository.addTag(new WeightedTag("b", TCTagManager.getWeights(0)));
		// Deletes "work" by id, then adds "c" and deletes it by the id it was given, leaving "a"
		// and "b" in that order.
		repository.deleteTag(1L);
		final WeightedTag added = new WeightedTag("c", TCTagManager.getWeights(0));
		repository.addTag(added);
		repository.deleteTag(added.getId());
		assertEquals(2, repository.getTags().size());
		assertEquals("b", repository.getTags().get(1).getName());
	}

	@Test
	public void updateOfAnUnknownRecordThrowsRecordNotFound() throws Exception {
		try {
			// An unknown id gives TC001, which is a different code from the database repository's
			// TC100 for a missing record.
			repository.updateRecord(new TCRecord(9L, new TCDate()));
			fail();
		} catch (RecordNotFoundException e) {
			assertEquals("TC001", e.getCode());
			assertEquals("Could not find record for update with id [9].", e.getMessage());
		}
	}
}
