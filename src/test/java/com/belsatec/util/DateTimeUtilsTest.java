/*
 * Checks the round trip between TCDate and the ddMMyyyy and HHmmss persistent strings, and how
 * null is handled in each direction.
 */
package com.belsatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belsatec.domain.TCDate;

import org.junit.Test;

public class DateTimeUtilsTest {

	@Test
	public void datesAndTimesGoToPersistentStringsAndBack() throws Exception {
		final TCDate date = new TCDate(2012, 2, 5, 9, 7, 3);
		// Month 2 is written as 03, so TCDate months are zero-based while the persistent string is
		// one-based.
		assertEquals("05032012", DateTimeUtils.getPersistentValueForDate(date));
		assertEquals("090703", DateTimeUtils.getPersistentValueForTime(date));
		// Parsing the date first and then applying the time to it restores the full date,
		// including seconds.
		assertEquals(date, DateTimeUtils.parseTime(DateTimeUtils.parseDate("05032012"), "090703"));

		// Null dates become empty strings, and null strings parse to null.
		assertEquals("", DateTimeUtils.getPersistentValueForDate(null));
		assertEquals("", DateTimeUtils.getPersistentValueForTime(null));
		assertNull(DateTimeUtils.parseDate(null));
		assertNull(DateTimeUtils.parseTime(date, null));
	}
}
