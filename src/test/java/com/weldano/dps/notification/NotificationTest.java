/*
 * Follows the daily quote notification from start to finish. The first launch stores default
 * settings and schedules one RTC alarm for 9:00. Firing that alarm starts QodNotificationService,
 * which posts notification 1001 with today's quote and schedules the next alarm. Boot completion
 * reschedules from the stored time, and opening the home screen removes notification 1001. Each
 * test starts from TestQuotes.reset(), so the Prefs cache and quote storage are fresh. Robolectric
 * shadows of AlarmManager and NotificationManager show what the app scheduled or posted.
 */
package com.weldano.dps.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.weldano.dps.R;
import com.weldano.dps.screens.MainActivity;
import com.weldano.dps.util.Prefs;
import com.weldano.dps.util.TestQuotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static com.weldano.dps.util.TestQuotes.day;
import static com.weldano.dps.util.TestQuotes.entry;
import static com.weldano.dps.util.TestQuotes.launch;
import static com.weldano.dps.util.TestQuotes.nextTime;
import static com.weldano.dps.util.TestQuotes.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestQuotes.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    /** Fires the scheduled alarm and runs the service that its receiver starts. */
    private void fireAlarm() throws Exception {
        // Only the earliest scheduled alarm is fired, which is the one the app set.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Idling the main looper delivers the alarm's broadcast, so the receiver has run before
        // getNextStartedService is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Fails here if the alarm started some other service, instead of driving the wrong class
        // below.
        assertEquals(QodNotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the IntentService is built from
        // the captured intent and its handler is called directly. The following wait polls until
        // id 1001 exists; if it never appears, idleUntil gives up quietly and the caller's asserts
        // decide.
        Robolectric.buildIntentService(QodNotificationService.class, started).create().handleIntent();
        TestQuotes.idleUntil(() -> notifications().getNotification(1001) != null);
    }

    @Test
    public void theFirstLaunchSeedsTheSettingsAndSchedulesOneAlarm() throws Exception {
        launch();
        assertEquals("true", prefs().getString("alarm_set", null));
        assertEquals("true", prefs().getString("settings_notif_flag", null));
        assertEquals("9", prefs().getString("settings_notif_time_hh", null));
        assertEquals("0", prefs().getString("settings_notif_time_mm", null));
        assertEquals("AM", prefs().getString("settings_notif_time_ap", null));
        // Exactly one alarm, of type RTC, set for the next 9:00.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC, alarms().peekNextScheduledAlarm().type);
        // nextTime(9, 0) is 9:00 today if that is still ahead, otherwise 9:00 tomorrow.
        assertEquals(nextTime(9, 0), alarms().peekNextScheduledAlarm().triggerAtTime);

        // Changing the stored hour before relaunching shows the defaults are written only on the
        // first launch: the 7 survives, and the second launch adds no second alarm.
        Prefs.putPref("settings_notif_time_hh", "7");
        launch();
        assertEquals("7", prefs().getString("settings_notif_time_hh", null));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void theAlarmPostsTodaysQuoteAndRearms() throws Exception {
        // The file holds only an entry dated today (offset 0), with an expiry 30 days out.
        TestQuotes.writeFile(day(30), "1.0", entry(0, "Today", "Ann", "", ""));
        launch();

        fireAlarm();

        Notification notification = notifications().getNotification(1001);
        assertEquals("Quote of the Day!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting, the alarm is scheduled again for the next 9:00.
        assertEquals(nextTime(9, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
        // A wake lock was taken while the alarm was handled, and it must be released by the time
        // the service is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withNoQuoteForTodayNoNotificationButTheAlarmIsRearmed() throws Exception {
        // The only entry is dated tomorrow, so there is nothing to post today; the alarm must
        // still be rescheduled.
        TestQuotes.writeFile(day(30), "1.0", entry(1, "Tomorrow", "Bob", "", ""));
        launch();

        fireAlarm();

        assertNull(notifications().getNotification(1001));
        assertEquals(nextTime(9, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootRearmsTheAlarmAtTheStoredTime() throws Exception {
        // The time is stored as 7, 15 and a lowercase pm, with no launch first; boot alone must
        // turn this into 19:15.
        prefs().edit().putString("settings_notif_time_hh", "7").putString("settings_notif_time_mm", "15")
                .putString("settings_notif_time_ap", "pm").commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(nextTime(19, 15), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void openingTheHomeScreenClearsTheNotification() throws Exception {
        ((NotificationManager) app.getSystemService(NotificationManager.class))
                .notify(1001, new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher).build());

        // A notification with id 1001 is posted by hand beforehand, so this test does not depend
        // on the alarm path.
        launch();

        assertNull(notifications().getNotification(1001));
    }
}
