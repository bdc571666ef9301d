/*
 * Holds an optional TCDate for selecting records; UIHelper puts the current date on it before
 * asking the facade for records.
 */
package com.belsatec.domain;

public class TCFilter {

	private TCDate date;

	public TCFilter() {}

	public TCFilter(TCDate date) {
		this.date = date;
	}

	public TCDate getDate() {
		return date;
	}

	public void setDate(TCDate date) {
		this.date = date;
	}

	public boolean accept(TCRecord record) {
		return true;
	}

	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("TCFilter");
		sb.append("{date=").append(date);
		sb.append('}');
		return sb.toString();
	}
}
