/*
 * Keeps records and tags in two lists held by this object. Getters hand out the stored objects
 * themselves, so callers' changes alter the store directly. Records are stored with whatever id
 * they carry, and lookups compare getRecordId. Tags get ids from a counter. No delete checks
 * whether tags are linked to records.
 */
package com.belsatec.repository;

import com.belsatec.TCErrorCodes;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.WeightedTag;

import java.util.ArrayList;
import java.util.List;

public class TCRecordRepositoryInMemoryImpl implements TCRecordRepository {

	private List<TCRecord> records = new ArrayList<TCRecord>();
	private List<WeightedTag> tags = new ArrayList<WeightedTag>();
	/**
	 * The last tag id handed out; it starts at 0 and only grows.
	 */
	private long lastTagId;

	@Override
	public void addRecord(TCRecord record){
		records.add(record);
	}

	@Override
	public List<TCRecord> getRecords(TCFilter filter) {
		// A new list of the records whose start date falls on the filter's day.
		List<TCRecord> retVal = new ArrayList<TCRecord>();
		for (TCRecord tcRecord : records) {
			if (tcRecord.getStartDate().areDatesEqual(filter.getDate())) {
				retVal.add(tcRecord);
			}
		}
		return retVal;
	}

	@Override
	public void updateRecord(TCRecord record) throws RepositoryException {
		Long id = record.getRecordId();
		TCRecord recordToUpdate = getRecord(id);
		if (recordToUpdate == null) {
			throw new RecordNotFoundException(
					"Could not find record for update with id [{0}].", TCErrorCodes.REPOSITORY_RECORD_FOR_UPDATE_NOT_FOUND,
					new Object[] { id });
		}
		recordToUpdate.setNote(record.getNote());
		recordToUpdate.setEndDate(record.getEndDate());
		recordToUpdate.setStartDate(record.getStartDate());
		recordToUpdate.setTags(record.getTags());
	}

	@Override
	public TCRecord getRecord(Long id) throws RepositoryException {
		TCRecord retVal = null;
		if (id != null) {
			for (int i = 0; i < records.size(); i++) {
				TCRecord tcRecord = records.get(i);
				if (id.equals(tcRecord.getRecordId())) {
					return tcRecord;
				}
			}
		}
		return retVal;
	}

	@Override
	public List<TCDate> getAvailableDates() throws RepositoryException {
		List<TCDate> retVal = new ArrayList<TCDate>();
		for (int i = 0; i < records.size(); i++) {
			TCRecord tcRecord = records.get(i);
			TCDate startDate = tcRecord.getStartDate();
			boolean exists = false;
			for (int j = 0; j < retVal.size(); j++) {
				TCDate tcDate = retVal.get(j);
				if (tcDate.getYear() == startDate.getYear()
						&& tcDate.getMonth() == startDate.getMonth()
						&& tcDate.getDayOfMonth() == startDate.getDayOfMonth()) {
					exists = true;
				}
			}
			if (!exists) {
				retVal.add(startDate);
			}
		}
		return retVal;
	}

	@Override
	public void addTag(WeightedTag tag) throws RepositoryException {
		// Ids count up from 1 and are never reused, even after a deletion.
		tag.setId(++lastTagId);
		tags.add(tag);
	}

	@Override
	public List<WeightedTag> getTags() throws RepositoryException {
		List<WeightedTag> retVal = new ArrayList<WeightedTag>();
		for (int i = 0; i < tags.size(); i++) {
			retVal.add(tags.get(i));
		}
		return retVal;
	}

	@Override
	public void updateTag(WeightedTag tag) throws RepositoryException {
		long key = tag.getId();
		for (int i = 0; i < tags.size(); i++) {
			WeightedTag weightedTag = tags.get(i);
			if (key == weightedTag.getId()) {
				weightedTag.setWeekWeights(tag.getWeekWeights());
				break;
			}
		}
	}

	@Override
	public void deleteTags() throws RepositoryException {
		this.tags.clear();
	}

	@Override
	public void deleteRecords() throws RepositoryException {
		this.records.clear();
	}

	@Override
	public void deleteRecord(Long id) throws RepositoryException {
		TCRecord recordToDelete = null;
		for (TCRecord tcRecord : records) {
			if (tcRecord.getRecordId().equals(id)) {
				recordToDelete = tcRecord;
				break;
			}
		}
		if (recordToDelete != null) {
			records.remove(recordToDelete);
		}
	}

	@Override
	public void deleteTag(Long id) throws RepositoryException {
		WeightedTag tagToDelete = null;
		for (WeightedTag weightedTag : tags) {
			if (weightedTag.getId() == id.longValue()) {
				tagToDelete = weightedTag;
				break;
			}
		}
		if (tagToDelete != null) {
			tags.remove(tagToDelete);
		}
	}

	@Override
	public void deleteRecords(TCFilter tcFilter) throws RepositoryException {
		records.removeAll(getRecords(tcFilter));
	}

}
