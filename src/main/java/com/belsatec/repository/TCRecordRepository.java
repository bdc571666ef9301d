/*
 * Storage contract for dated records and weighted tags, implemented here over an Android content
 * provider and in memory. Records are read and bulk-deleted by the filter's day; tags are listed,
 * added, updated and deleted by id.
 */
package com.belsatec.repository;

import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.WeightedTag;

import java.util.List;

public interface TCRecordRepository {

	public void addRecord(TCRecord record) throws RepositoryException;

	public void updateRecord(TCRecord record) throws RepositoryException;

	public List<TCRecord> getRecords(TCFilter filter)
			throws RepositoryException;

	public TCRecord getRecord(Long recordId) throws RepositoryException;

	public List<TCDate> getAvailableDates() throws RepositoryException;

	/**
	 * In the content-provider implementation, adding a tag whose name already exists updates that
	 * row and gives the tag its id; the in-memory one always appends.
	 */
	public void addTag(WeightedTag tag) throws RepositoryException;

	public void updateTag(WeightedTag tag) throws RepositoryException;

	public List<WeightedTag> getTags() throws RepositoryException;

	/**
	 * The content-provider implementation throws if records still link to the tag; the in-memory
	 * one does not check.
	 */
	public void deleteTag(Long id) throws RepositoryException;

	public void deleteTags() throws RepositoryException;

	public void deleteRecords() throws RepositoryException;

	public void deleteRecords(TCFilter tcFilter) throws RepositoryException;

	public void deleteRecord(Long id) throws RepositoryException;

}
