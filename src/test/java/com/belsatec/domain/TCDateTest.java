/*
 * Tests TCDate formatting against a fixed set of supported patterns, equality at one-second
 * precision, and how parsing fails for each kind of bad input.
 */
package com.belsatec.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belsatec.TCException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public class TCDateTest {

	@Test
	public void formatsEachSupportedPatternAndRefusesOthers() {
		// Month 11 formats as Dec, so months here are zero-based.
		final TCDate date = new TCDate(2012, 11, 5, 9, 7, 3);
		assertEquals("05122012", date.getFormattedDate(TCDate.DATE_FORMAT_SHORT));
		assertEquals("090703", date.getFormattedDate(TCDate.TIME_FORMAT_SHORT));
		assertEquals("05-Dec-2012", date.getFormattedDate(TCDate.DATE_FORMAT));
		assertEquals("05-Dec-2012 09:07", date.getFormattedDate(TCDate.DATE_TIME_FORMAT));
		assertEquals("09:07", date.getFormattedDate(TCDate.TIME_FORMAT));
		try {
			// A pattern outside the supported set is refused with IllegalArgumentException rather
			// than formatted.
			date.getFormattedDate("yyyy");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Passed pattern is not supported by TCDate: [yyyy].", e.getMessage());
		}
	}

	@Test
	public void datesEqualToTheSecondAreOneInAHashSet() {
		// 1000 ms and 1999 ms fall in the same second. Equal dates must also hash alike, or the
		// set would keep two entries.
		final TCDate date = new TCDate(new Date(1000));
		final TCDate sameSecond = new TCDate(new Date(1999));
		assertEquals(date, sameSecond);
		assertEquals(1, new HashSet<TCDate>(Arrays.asList(date, sameSecond)).size());
	}

	@Test
	public void parseFailsOnShortValuesNonDigitsAndUnknownPatterns() throws Exception {
		try {
			// A value shorter than the pattern gives TCException TC007, which carries the pattern
			// and the value in its message.
			TCDate.parseDate(TCDate.DATE_FORMAT_SHORT, "050");
			fail();
		} catch (TCException e) {
			assertEquals("TC007", e.getCode());
			assertEquals("Could not parse date with format [ddMMyyyy] for value [050].", e.getMessage());
		}
		try {
			// Non-digits in the short time pattern surface as NumberFormatException, not as
			// TCException.
			TCDate.parseDate(TCDate.TIME_FORMAT_SHORT, "09xx03");
			fail();
		} catch (NumberFormatException expected) {
		}
		try {
			// DATE_FORMAT is accepted for formatting but refused for parsing.
			TCDate.parseDate(TCDate.DATE_FORMAT, "05-Mar-2012");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
