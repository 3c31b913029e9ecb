package com.weldano.dps.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This is to be invoked by the OS alarm.
 * The actual notification is managed by a separate service.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(AlarmReceiver.class.getSimpleName(), "onReceive: ");
        // The wake lock is held until QodNotificationService calls completeWakefulIntent with the
        // intent it receives.
        startWakefulService(context, new Intent(context, QodNotificationService.class));
    }
}
