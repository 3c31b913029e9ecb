/*
 * Schedules one exact daily alarm that broadcasts to AlarmReceiver at the user's chosen
 * notification time. computeAlarmTime turns the hour, minute and am/pm preferences into the next
 * future occurrence of that time, and scheduleAlarm hands it to AlarmManager. As a receiver, it
 * schedules again whenever it is triggered. createAlarmIntent builds an equal PendingIntent each
 * time, which lets cancelAlarm remove what scheduleAlarm set.
 */
package com.weldano.dps.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldano.dps.util.ContextHolder;
import com.weldano.dps.util.Prefs;

import java.util.Calendar;

/**
 * Auto-reset alarm processor
 * <p>
 * This provides a convenient method to schedule notifications at a specific time of the day
 */
public class AlarmService extends BroadcastReceiver {

    private final String logTag = AlarmService.class.getSimpleName();

    private AlarmManager getAlarmManager(final Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createAlarmIntent(final Context context) {
        final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // The alarm is identified by this request code together with the AlarmReceiver intent;
        // changing either makes cancelAlarm miss an alarm that was set earlier.
        final int _RQSTCDE_ALARM = 93704;
        final int _FLAGS_ALARM = 0;
        return PendingIntent.getBroadcast(context, _RQSTCDE_ALARM, alarmIntent, _FLAGS_ALARM);
    }


    public final Calendar computeAlarmTime() {
        Calendar alarmCalendar = null;
        try {
            alarmCalendar = Calendar.getInstance();
            // An unparseable stored hour or minute is replaced by 9, while an absent minute
            // preference reads as 0.
            int hh = 9;
            try {
                final String pref = Prefs.getPref("settings_notif_time_hh", "9");
                hh = Integer.parseInt(pref);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int mm = 9;
            try {
                final String pref = Prefs.getPref("settings_notif_time_mm", "0");
                mm = Integer.parseInt(pref);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String ampm = Prefs.getPref("settings_notif_time_ap", "am");
            // Hours below 12 with pm move to the afternoon: stored values 7, 30 and pm give 19:30,
            // and 12 pm stays 12.
            if (ampm.equalsIgnoreCase("pm") && hh < 12) {
                Log.d(logTag, "getAlarmTime: its PM so +12");
                hh += 12;
            }

            Log.d(logTag, "getAlarmTime: hh=" + hh + " mm=" + mm);
            //HOUR_OF_DAY takes the hour in 24 hour format
            alarmCalendar.set(Calendar.HOUR_OF_DAY, hh);
            alarmCalendar.set(Calendar.MINUTE, mm);
            alarmCalendar.set(Calendar.SECOND, 0);
            alarmCalendar.set(Calendar.MILLISECOND, 0);
            // A time equal to or before now rolls to tomorrow, so a 09:00 alarm computed at 09:00
            // or at 10:15 fires the next day.
            if (alarmCalendar.compareTo(Calendar.getInstance()) <= 0) {
                //startTime have passed, so roll over 1 day to next day at same time
                alarmCalendar.add(Calendar.DATE, 1);
            }
            Log.d(logTag, "getAlarmTime: Calendar prepared= " + alarmCalendar);
        } catch (Exception e) {
            Log.d(logTag, "getAlarmTime: worst has happened, using current time as alarm time!!!");
            e.printStackTrace();
            // On any failure the method returns null; scheduleAlarm's getTimeInMillis call then
            // throws into that method's own catch, and no alarm is set.
            alarmCalendar = null;
        }
        return alarmCalendar;
    }


    public final void cancelAlarm(final Activity activity) {
        getAlarmManager(activity).cancel(createAlarmIntent(activity));
        Log.d(logTag, "setAlarm: Alarm CANCELLED");
    }


    /**
     * Schedule the alarm such that it triggers a notification service when it goes off
     */
    public void scheduleAlarm(final Context context) {
        try {
            final AlarmManager alarmManager = getAlarmManager(context);
            final PendingIntent alarmIntent = createAlarmIntent(context);
            final Calendar calendar = computeAlarmTime();
            // RTC fires at the wall-clock time but does not wake a sleeping device; setExact
            // replaces any alarm set with an equal PendingIntent.
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
            Log.d(logTag, "\n\n***\nAlarm is set " + calendar.getTime() + "\n***\n");
        } catch (Exception e) {
            Log.d(logTag, "setAlarm: ex: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Re-schedules the alarm whenever this receiver is triggered
     */
    @Override
    public void onReceive(Context context, Intent alarmIntent) {
        Log.d(logTag, "onReceive: " + alarmIntent);
        try {
            // The receiver's context is stored in ContextHolder before the preference-driven
            // schedule is computed.
            ContextHolder.getInstance().setContext(context);
            scheduleAlarm(context);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
