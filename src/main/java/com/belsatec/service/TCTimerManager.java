/*
 * Provides two timers. snooze cancels notification NOTIFICATION_1 and schedules an AlarmManager
 * broadcast to AlarmReceiver at a wall-clock time. checkActions posts a one-shot Handler callback
 * that calls onNoActions after checkActionDelay milliseconds. At most one check is pending,
 * because each checkActions call removes the earlier task first. The Handler is created in the
 * constructor, so callbacks run on the constructing thread's Looper.
 */
package com.belsatec.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Date;

public class TCTimerManager {

  public final static int NOTIFICATION_1 = 1;
  public final static int NOTIFICATION_2 = 2;

  private TCCheckActionTask checkActionTask = null;

  private final Context context;
  private int checkActionDelay;
  private Handler handler;

  private AlarmManager alarmManager;

  public TCTimerManager(int checkActionDelay, Context context) {
    this.context = context;
    this.checkActionDelay = checkActionDelay;
    handler = new Handler();
    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  public void snooze(Date date) {
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_1);
    // make the notification visible again at the given date
    Intent intent = new Intent(context, AlarmReceiver.class);
    // The fixed request code NOTIFICATION_2 yields the same PendingIntent each time, so a new
    // snooze replaces any earlier alarm.
    PendingIntent sender = PendingIntent.getBroadcast(context, NOTIFICATION_2, intent, 0);
    // RTC_WAKEUP takes epoch milliseconds and wakes the device when it fires.
    alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);
  }

  public void checkActions(CheckActionListener checkActionListener) {
    if (checkActionTask != null) {
      handler.removeCallbacks(checkActionTask);
    }

    checkActionTask = new TCCheckActionTask(checkActionListener);
    handler.postDelayed(checkActionTask, checkActionDelay);
  }

  public void cancelCheckAction() {
    if (checkActionTask != null) {
      // The field is not cleared; removing a task that already ran or was removed has no effect.
      handler.removeCallbacks(checkActionTask);
    }
  }

  /**
   * The class is static, so the posted task holds only the listener and no reference to the
   * manager.
   */
  private static class TCCheckActionTask implements Runnable {

    private CheckActionListener checkActionListener;

    public TCCheckActionTask(CheckActionListener checkActionListener) {
      this.checkActionListener = checkActionListener;
    }

    @Override
    /** {@inheritDoc} */
    public void run() {
      checkActionListener.onNoActions();
    }

  }

}
