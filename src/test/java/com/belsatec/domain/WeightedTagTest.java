/*
 * Tests WeightedTag's weekly slot array: its required length, the total weight, and the per-slot
 * sum across days.
 */
package com.belsatec.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belsatec.TCRuntimeException;

import org.junit.Test;

public class WeightedTagTest {

	@Test
	public void weightsMustCoverTheWeek() {
		try {
			// 41 bytes falls short of the week, and the constructor throws.
			new WeightedTag("x", new byte[41]);
			fail();
		} catch (TCRuntimeException expected) {
		}
	}

	@Test
	public void sumsAllWeightsOrThoseOfOneSlotOnEveryDay() {
		final byte[] weights = new byte[WeightedTag.WEEK_WEIGHTS];
		weights[2] = 1;
		weights[8] = 2;
		weights[14] = 3;
		weights[38] = 4;
		weights[15] = 5;
		final WeightedTag tag = new WeightedTag("x", weights);
		assertEquals(15, tag.getTotalWeight());
		assertEquals(10, tag.getTotalWeightForIndex(14));
		assertEquals(10, tag.getTotalWeightForIndex(2));
		assertEquals(5, tag.getTotalWeightForIndex(15));
	}
}
