/*
 * Opens the settings fragment from the home screen and checks what it shows and does. It shows
 * theme colors taken from the quote file, the stored notification flag and time, and a version
 * message driven by the file's app_version. It starts store and mail intents, updates preferences
 * and alarms when a time is picked, and returns home on back. Each test calls openSettings first,
 * which fills controller, activity and settings for the helpers text() and alarms() to read.
 */
package com.weldano.dps.screens;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.weldano.dps.R;
import com.weldano.dps.util.TestQuotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.weldano.dps.util.TestQuotes.analyticsEvents;
import static com.weldano.dps.util.TestQuotes.day;
import static com.weldano.dps.util.TestQuotes.entry;
import static com.weldano.dps.util.TestQuotes.nextTime;
import static com.weldano.dps.util.TestQuotes.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Kept so a test can recreate the activity and then fetch the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Root view of the fragment tagged settings; it is null if that fragment was not found, and
     * text() would then throw.
     */
    private View settings;

    @Before
    public void setUp() throws Exception {
        TestQuotes.reset();
    }

    /** Starts the app on a quote file with that app_version and taps settings_button. */
    private void openSettings(String appVersion) throws Exception {
        // The quote is dated today and expires in 30 days, so the file is read and its colors and
        // version are used.
        TestQuotes.writeFile(day(30), appVersion, entry(0, "Today", "Ann", "", ""));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waiting until app_version is stored shows the file has been read before settings opens.
        TestQuotes.idleUntil(() -> prefs().contains("app_version"));
        // Clearing drops launch-time log lines, so analytics checks see only events from the tap
        // onward.
        ShadowLog.clear();
        activity.findViewById(R.id.settings_button).performClick();
        // With a condition that is already true, idleUntil still idles the looper once, which lets
        // the fragment transaction commit.
        TestQuotes.idleUntil(() -> true);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("settings");
        // Stays null-safe so a test can detect a missing fragment instead of crashing here.
        settings = fragment == null ? null : fragment.getView();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
    }

    @Test
    public void settingsOpenOverTheHomeScreenOnTheBackStack() throws Exception {
        openSettings("1.0");

        // The settings fragment sits in the home_fragment container, and its transaction is the
        // single back stack entry.
        assertEquals(R.id.home_fragment, activity.getSupportFragmentManager().findFragmentByTag("settings").getId());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(analyticsEvents().contains("tap_settings"));
    }

    @Test
    public void settingsShowTheThemeAndStoredValues() throws Exception {
        openSettings("1.0");

        // The file's bg colors the settings background, and its fg colors the buttons.
        assertEquals(Color.parseColor("#FFEEDD"), ((ColorDrawable) settings.getBackground()).getColor());
        assertEquals(Color.parseColor("#112233"), ((TextView) settings.findViewById(R.id.rateus_button)).getCurrentTextColor());
        assertTrue(((android.widget.Switch) settings.findViewById(R.id.notif_flag)).isChecked());
        // The default 9:00 AM is shown with a two-digit hour and carries one underline span.
        assertEquals("09:00 AM", text(R.id.text_notif_time));
        Spanned time = (Spanned) ((TextView) settings.findViewById(R.id.text_notif_time)).getText();
        assertEquals(1, time.getSpans(0, time.length(), UnderlineSpan.class).length);
        // The installed version here is 1.0, so a file app_version of 1.0 means newest and the
        // upgrade line is GONE.
        assertEquals("You have the Newest version (1.0)", text(R.id.text_current_version));
        assertEquals(View.GONE, settings.findViewById(R.id.text_version_upgrade).getVisibility());
    }

    @Test
    public void aNewerVersionOffersTheUpdateLink() throws Exception {
        // The file claims 1.1, newer than the installed 1.0, so the older-version message and
        // upgrade link appear.
        openSettings("1.1");

        assertEquals("You have the Older version (1.0)", text(R.id.text_current_version));
        assertEquals("Version 1.1 is out: tap to update", text(R.id.text_version_upgrade));
        settings.findViewById(R.id.text_version_upgrade).performClick();
        assertEquals("market://details?id=com.weldano.dps", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateUsOpensTheStoreAppOrElseTheStorePage() throws Exception {
        openSettings("1.0");
        settings.findViewById(R.id.rateus_button).performClick();
        // Without checkActivities, Robolectric starts any intent, so the market intent goes
        // through first.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.weldano.dps", store.getDataString());

        // No market app answers: the https page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // A single registered activity answers only ACTION_VIEW with the https scheme and the
        // default category, so only the web page can resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
        settings.findViewById(R.id.rateus_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.weldano.dps",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSwitchStoresTheFlagAndSetsOrCancelsTheAlarm() throws Exception {
        openSettings("1.0");
        View flag = settings.findViewById(R.id.notif_flag);

        // The switch starts on from the first-launch defaults. The first tap turns it off, stores
        // false and leaves no alarm scheduled.
        flag.performClick();
        assertEquals("false", prefs().getString("settings_notif_flag", null));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The second tap turns it back on and schedules again at the stored 9:00.
        flag.performClick();
        assertEquals("true", prefs().getString("settings_notif_flag", null));
        assertEquals(nextTime(9, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void choosingATimeStoresItInTwelveHourFormAndReschedules() throws Exception {
        openSettings("1.0");
        // Turning notifications off first shows that confirming a time turns them back on (see the
        // flag assert below).
        settings.findViewById(R.id.notif_flag).performClick();  // notifications off first

        // The cases cover afternoon, hour 0 and noon. 15:30 is stored as 3/30/pm, 0:05 as 0/5/am
        // (hour 0 stays 0, not 12), and 12:00 as 12/0/pm.
        int[][] times = {{15, 30}, {0, 5}, {12, 0}};
        String[][] stored = {{"3", "30", "pm", "03:30 PM"}, {"0", "5", "am", "00:05 AM"}, {"12", "0", "pm", "12:00 PM"}};
        for (int n = 0; n < times.length; n++) {
            ShadowLog.clear();
            settings.findViewById(R.id.text_notif_time).performClick();
            TestQuotes.idleUntil(() -> true);
            // The picker is taken from Robolectric's record of the most recently shown dialog.
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            if (n == 0) {
                // On the first opening, the picker starts from the stored 9:00.
                assertEquals(9, shadowOf(dialog).getHourOfDay());
                assertEquals(0, shadowOf(dialog).getMinute());
            }
            dialog.updateTime(times[n][0], times[n][1]);
            dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
            TestQuotes.idleUntil(() -> true);

            assertEquals(stored[n][0], prefs().getString("settings_notif_time_hh", null));
            assertEquals(stored[n][1], prefs().getString("settings_notif_time_mm", null));
            assertEquals(stored[n][2], prefs().getString("settings_notif_time_ap", null));
            assertEquals("true", prefs().getString("settings_notif_flag", null));
            assertTrue(analyticsEvents().contains("alarm_change"));
            assertEquals(nextTime(times[n][0], times[n][1]), alarms().peekNextScheduledAlarm().triggerAtTime);
            // Rescheduling replaces the alarm, so exactly one remains after each pick.
            assertEquals(1, alarms().getScheduledAlarms().size());
            assertFalse(dialog.isShowing());
            // The picker fragment tagged timePicker is gone once the choice is confirmed.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("timePicker"));
            // The display uses a two-digit hour and uppercase AM/PM; for example, hour 0 minute 5
            // shows as 00:05 AM.
            assertEquals(stored[n][3], text(R.id.text_notif_time));
        }
    }

    @Test
    public void anOpenTimePickerOutlivesARecreatedActivity() throws Exception {
        openSettings("1.0");
        settings.findViewById(R.id.text_notif_time).performClick();
        TestQuotes.idleUntil(() -> true);

        // recreate() destroys and rebuilds the activity while the picker is open. The picker must
        // still deliver its choice to the new instance's settings screen.
        controller.recreate();
        TestQuotes.idleUntil(() -> true);
        activity = controller.get();
        // The old settings view belonged to the destroyed activity, so it is looked up again on
        // the new one.
        settings = activity.getSupportFragmentManager().findFragmentByTag("settings").getView();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(15, 30);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestQuotes.idleUntil(() -> true);

        assertEquals("03:30 PM", text(R.id.text_notif_time));
        assertEquals(nextTime(15, 30), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void contactUsOffersAMailToSupport() throws Exception {
        openSettings("1.0");
        settings.findViewById(R.id.contact_us).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@weldano.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the installed version, 1.0.
        assertEquals("Feedback - Daily Quote 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please share your comments."));
    }

    @Test
    public void backReturnsToTheHomeScreen() throws Exception {
        openSettings("1.0");
        settings.findViewById(R.id.back_button).performClick();
        TestQuotes.idleUntil(() -> true);

        // Back pops the settings fragment off the stack, and the home screen still shows today's
        // quote.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("settings"));
        assertEquals("\"Today\"", ((TextView) activity.findViewById(R.id.quote_content)).getText().toString());
    }
}
