package com.belsatec.service;

import android.content.Context;

import com.belsatec.TCRuntimeException;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.repository.RepositoryException;
import com.belsatec.repository.TCRecordRepository;
import com.belsatec.repository.TCRecordRepositoryDBImpl;

import java.util.List;

/**
 * The application's one facade over the content provider repository and the tag, timer and export
 * services.
 */
public class TCFacadeImpl implements TCFacade {

  /**
   * How long, in milliseconds, the merge question waits for an answer before the record is saved
   * as "change previous".
   */
  public static final int CHECK_ACTION_DELAY = 30 * 1000;

  /**
   * Guarded by the class lock in getInstance.
   */
  private static TCFacadeImpl instance;

  private final Context context;
  private final TCRecordRepository repository;
  private final TCTagManager tagManager;
  private final TCTimerManager timerManager;
  private final TCRecordExportService exportService;

  private TCFacadeImpl(Context context) {
    // Always the application context, so the facade never holds on to an activity.
    this.context = context;
    repository = new TCRecordRepositoryDBImpl(context);
    tagManager = new TCTagManager(repository);
    // The check delay is 30000 ms.
    timerManager = new TCTimerManager(CHECK_ACTION_DELAY, context);
    exportService = new TCRecordExportService(context);
  }

  /**
   * The first call must be on the UI thread, where the timer manager creates its Handler. A new
   * application context gets a new facade.
   */
  public static synchronized TCFacade getInstance(Context context) {
    // Keyed on the application context, so all screens of one application share one facade, its
    // repository and its timer state.
    final Context applicationContext = context.getApplicationContext();
    if (instance == null || instance.context != applicationContext) {
      instance = new TCFacadeImpl(applicationContext);
    }
    return instance;
  }

  @Override
  public List<TCRecord> getRecords(TCFilter filter) {
    try {
      return repository.getRecords(filter);
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  /**
   * The record's tags are counted first, so that each stored tag has its week weights.
   */
  @Override
  public void addRecord(TCRecord record) {
    // Tag counts are updated before the insert and stay updated even if the insert then fails.
    tagManager.updateTags(record.getTags());
    try {
      repository.addRecord(record);
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  @Override
  public void updateRecord(TCRecord record) {
    // Unlike addRecord, this does not update the tags' week weights.
    try {
      repository.updateRecord(record);
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  @Override
  public void deleteRecord(TCRecord record) {
    try {
      // Only the id is used, so the record must already be stored.
      repository.deleteRecord(record.getRecordId());
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  @Override
  public void deleteRecords() {
    try {
      repository.deleteRecords();
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  @Override
  public void deleteRecords(TCFilter filter) {
    try {
      repository.deleteRecords(filter);
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  @Override
  public List<TCDate> getAvailableDates() {
    try {
      return repository.getAvailableDates();
    } catch (RepositoryException e) {
      throw failure(e);
    }
  }

  @Override
  public TCTagManager getTagManager() {
    return tagManager;
  }

  @Override
  public TCTimerManager getTimerManager() {
    return timerManager;
  }

  @Override
  public TCRecordExportService getExportService() {
    return exportService;
  }

  private static TCRuntimeException failure(RepositoryException e) {
    // Keeps the repository's message, code and cause.
    return new TCRuntimeException(e.getMessage(), e.getCode(), e);
  }

}
