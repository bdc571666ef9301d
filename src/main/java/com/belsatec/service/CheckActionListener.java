package com.belsatec.service;

/**
 * Callback of {@link TCTimerManager#checkActions(CheckActionListener)}, called when the check-action
 * delay has passed without the check being cancelled.
 */
public interface CheckActionListener {

  /**
   * Not called when the check is cancelled before the delay ends.
   */
  void onNoActions();

}
