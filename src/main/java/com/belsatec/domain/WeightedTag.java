/*
 * Stores a tag name and a weight array that must be exactly WEEK_WEIGHTS bytes long. It sums those
 * weights either in full or over every sixth position.
 */
package com.belsatec.domain;

import com.belsatec.TCRuntimeException;

public class WeightedTag {

	public static final int WEEK_WEIGHTS = 42;
	private long id;
	private byte[] weekWeights = new byte[WEEK_WEIGHTS];
	private String name;

	/**
	 * Any array whose length is not WEEK_WEIGHTS is rejected with a TCRuntimeException. An
	 * accepted array is kept as passed, not copied. setWeekWeights does no length check.
	 */
	public WeightedTag(String name, byte[] weekWeights) {
		this.name = name;
		if (weekWeights.length == WEEK_WEIGHTS) {
			this.weekWeights = weekWeights;
		} else {
			throw new TCRuntimeException(
					"Tag's week weights should be " + WEEK_WEIGHTS + " items long.");
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public byte[] getWeekWeights() {
		return weekWeights;
	}

	public int getTotalWeight() {
		int total = 0;
		for (int i = 0; i < this.weekWeights.length; i++) {
			total += this.weekWeights[i];
		}
		return total;
	}

	public void setWeekWeights(byte[] weekWeights) {
		this.weekWeights = weekWeights;
	}

	/**
	 * Sums every sixth entry from index to the end, then wraps around to the start. For index 8:
	 * it reads 8, 14, …, 38 and stops at 44; 44 − 42 = 2, so it then adds entry 2 and stops at 8.
	 * Because 42 is a multiple of 6, this covers every position equal to index mod 6.
	 */
	public int getTotalWeightForIndex(int index) {
		int total = 0;
		int i;
		for (i = index; i < weekWeights.length; i = i + 6) {
			total += weekWeights[i];
		}
		i = i - weekWeights.length;
		for (; i < index; i = i + 6) {
			total += weekWeights[i];
		}
		return total;
	}

}
