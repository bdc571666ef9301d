package com.belsatec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsatec.R;
import com.belsatec.activities.ListRecordsActivity;

/**
 * Receives the alarm that {@link TCTimerManager#snooze(java.util.Date)} sets for the end of the
 * current record and asks the user, in the status bar, what they are doing now.
 */
public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    final Intent listIntent = new Intent(context, ListRecordsActivity.class);
    // A tap on the reminder opens the records list.
    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, listIntent, 0);
    // Posted under NOTIFICATION_1, the id the timer manager clears on the next snooze, so a newer
    // reminder replaces an older one. Auto-cancel removes it once tapped.
    final Notification notification = new Notification.Builder(context)
        .setSmallIcon(R.drawable.ic_belsatec_status)
        .setContentTitle(context.getText(R.string.app_name))
        .setContentText("What are you doing now?")
        .setContentIntent(contentIntent)
        .setAutoCancel(true)
        .build();
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .notify(TCTimerManager.NOTIFICATION_1, notification);
  }

}
