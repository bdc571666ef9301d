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
		assertEquals(Arrays.asList(first, second, nextDay), repository.getRecords(new TCFilter()));
		assertEquals(Arrays.asList(first.getStartDate(), nextDay.getStartDate()), repository.getAvailableDates());

		final TCDate later = new TCDate(2012, 2, 5, 12, 0, 0);
		repository.updateRecord(new TCRecord(2L, second.getStartDate(), later));
		assertSame(second, repository.getRecord(2L));
		assertEquals(later, second.getEndDate());

		repository.deleteRecords(new TCFilter(new TCDate(2012, 2, 5)));
		assertEquals(Collections.singletonList(nextDay), repository.getRecords(new TCFilter()));
		repository.deleteRecord(3L);
		assertTrue(repository.getRecords(new TCFilter()).isEmpty());

		final WeightedTag tag = new WeightedTag("work", TCTagManager.getWeights(0));
		repository.addTag(tag);
		assertEquals(1, tag.getId());
		final WeightedTag counted = new WeightedTag("renamed", TCTagManager.getWeights(1));
		counted.setId(1);
		repository.updateTag(counted);
		assertEquals("work", repository.getTags().get(0).getName());
		assertEquals(42, repository.getTags().get(0).getTotalWeight());
		repository.deleteTag(1L);
		assertTrue(repository.getTags().isEmpty());
	}

	@Test
	public void updateOfAnUnknownRecordThrowsRecordNotFound() throws Exception {
		try {
			repository.updateRecord(new TCRecord(9L, new TCDate()));
			fail();
		} catch (RecordNotFoundException e) {
			assertEquals("TC001", e.getCode());
			assertEquals("Could not find record for update with id [9].", e.getMessage());
		}
	}
}
