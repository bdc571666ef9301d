/*
 * Serializable time-tracking record holding an optional note, a start and end TCDate, a tag list
 * and a nullable Long id. One constructor takes an id with a start alone and another an id with
 * both dates. The other two take tags alone, or dates with tags but no id. UIHelper requires tags
 * and a start no later than the end before saving, and rewrites the dates through the setters when
 * merging.
 */
package com.belsatec.domain;

import java.io.Serializable;
import java.util.List;

public class TCRecord implements Serializable {
  
	private static final long serialVersionUID = -8152222191568166337L;
	
	private String note;
	private TCDate startDate;
	private TCDate endDate;
	private List<TCTag> tags;
	private Long recordId;

	public TCRecord(Long recordId, TCDate startDate) {
		this.recordId = recordId;
		this.startDate = startDate;
	}

	public TCRecord(Long recordId, TCDate startDate, TCDate endDate) {
		this.recordId = recordId;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public TCRecord(List<TCTag> tags) {
		this.tags = tags;
	}

	public TCRecord(TCDate startDate, TCDate endDate, List<TCTag> tags) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.tags = tags;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public TCDate getStartDate() {
		return startDate;
	}

	public void setStartDate(TCDate startDate) {
		this.startDate = startDate;
	}

	public TCDate getEndDate() {
		return endDate;
	}

	public void setEndDate(TCDate endDate) {
		this.endDate = endDate;
	}

	public List<TCTag> getTags() {
		return tags;
	}

	public void setTags(List<TCTag> tags) {
		this.tags = tags;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Compares all five fields null-safely: ids must both be null or equal, and tag lists are
	 * compared with List.equals.
	 */
	public boolean equals(Object o) {
		boolean equal;
		if(this == o) {
			equal = true;
		} else if(o == null || getClass() != o.getClass()) {
			equal = false;
		} else {
			TCRecord tcRecord = (TCRecord)o;
			equal = !(endDate != null ? !endDate.equals(tcRecord.endDate) : tcRecord.endDate != null) &&
					!(note != null ? !note.equals(tcRecord.note) : tcRecord.note != null) &&
					!(recordId != null ? !recordId.equals(tcRecord.recordId) : tcRecord.recordId != null) &&
					!(startDate != null ? !startDate.equals(tcRecord.startDate) : tcRecord.startDate != null) &&
					!(tags != null ? !tags.equals(tcRecord.tags) : tcRecord.tags != null);
		}
		return equal;
	}

	/**
	 * Combines the same five fields that equals uses, with multiplier 31 and null counted as 0.
	 */
	public int hashCode() {
		int result;
		result = (recordId != null ? recordId.hashCode() : 0);
		result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
		result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
		result = 31 * result + (tags != null ? tags.hashCode() : 0);
		result = 31 * result + (note != null ? note.hashCode() : 0);
		return result;
	}

	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("TCRecord");
		sb.append("{recordId=").append(recordId);
		sb.append(", startDate=").append(startDate);
		sb.append(", endDate=").append(endDate);
		sb.append(", tags=").append(tags);
		sb.append(", note='").append(note).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Passes the same TCDate and tag list objects rather than copying them, and leaves recordId
	 * null. A clone of a record that has an id is therefore not equal to it.
	 */
	public TCRecord clone() {
		TCRecord clone = new TCRecord(startDate, endDate, tags);
		clone.setNote(note);
		return clone;
	}
}
