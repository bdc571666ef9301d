package com.belsatec.service;

import java.util.Date;

/**
 * Interface definition for a callback to be invoked when the minute time
 * changes.
 */
public interface TimeListener {

  /**
   * Called when the minute changes.
   * @param now - the moment when the minute changed in time.
   */
  void onMinuteChange(Date now);

}
