package com.belsatec.service;

import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;

import java.util.List;

/**
 * What the screens call: records of a day, logged dates, and the tag, timer and export services.
 * Repository errors surface as TCRuntimeException.
 */
public interface TCFacade {

  public List<TCRecord> getRecords(TCFilter filter);

  public void addRecord(TCRecord record);

  public void updateRecord(TCRecord record);

  public void deleteRecord(TCRecord record);

  /**
   * Deletes every record.
   */
  public void deleteRecords();

  /**
   * Deletes only the records that the filter selects, e.g. those of one date.
   */
  public void deleteRecords(TCFilter filter);

  /**
   * Gives each date that has records.
   */
  public List<TCDate> getAvailableDates();

  public TCTagManager getTagManager();

  public TCTimerManager getTimerManager();

  public TCRecordExportService getExportService();

}
