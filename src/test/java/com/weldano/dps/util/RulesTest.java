/*
 * Unit checks of the small rule classes: date expiry, expiry stored in preferences, version
 * comparison, the Prefs cache, and AlarmService's next alarm computed from the stored twelve-hour
 * time. Each test resets TestQuotes so the Prefs cache starts empty.
 */
package com.weldano.dps.util;

import com.weldano.dps.notification.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.weldano.dps.util.TestQuotes.day;
import static com.weldano.dps.util.TestQuotes.nextTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        TestQuotes.reset();
    }

    private static boolean prefExpired(String expiry) {
        // PrefExpiryChecker reads expiry from Prefs, so it is written there first.
        Prefs.putPref("expiry", expiry);
        return new PrefExpiryChecker().isExpired();
    }

    @Test
    public void expiryHoldsThroughTheExpiryDay() {
        // An expiry of today is not expired; only days before today are.
        assertFalse(new ExpiryValidator().isExpired(day(0)));
        assertTrue(new ExpiryValidator().isExpired(day(-1)));
        try {
            // A value that is not a plain yyyyMMdd number throws NumberFormatException instead of
            // returning.
            new ExpiryValidator().isExpired("quote_" + day(0));
            fail();
        } catch (NumberFormatException expected) {
        }

        // With no stored expiry, or one that cannot be read as a date such as "soon", the result
        // is expired and no exception is thrown.
        assertTrue(new PrefExpiryChecker().isExpired());  // no expiry stored
        assertFalse(prefExpired(day(0)));
        assertTrue(prefExpired(day(-1)));
        assertTrue(prefExpired("soon"));
    }

    @Test
    public void versionComparatorFindsNewerVersions() {
        VersionComparator comparator = new VersionComparator();
        // Segments compare as numbers, so 1.10 is newer than 1.9. An extra segment makes 1.0.1
        // newer than 1.0, and a non-numeric segment gives false.
        assertTrue(comparator.isNewer("1.10", "1.9"));
        assertFalse(comparator.isNewer("1.0", "1.0"));
        assertTrue(comparator.isNewer("1.0.1", "1.0"));
        assertFalse(comparator.isNewer("1.0", "1.0.1"));
        assertFalse(comparator.isNewer("1.x", "1.0"));
    }

    @Test
    public void anEmptiedPrefReadsBackEmpty() {
        Prefs.putPref("app_version", "1.1");
        // An empty string must replace the cached 1.1, and the default 1.0 is not used for an
        // empty stored value.
        Prefs.putPref("app_version", "");
        assertEquals("", Prefs.getPref("app_version", "1.0"));
    }

    private static long alarmAt(String hh, String mm, String ap) {
        Prefs.putPref("settings_notif_time_hh", hh);
        Prefs.putPref("settings_notif_time_mm", mm);
        Prefs.putPref("settings_notif_time_ap", ap);
        // AlarmService computes its result from these three stored values alone.
        return new AlarmService().computeAlarmTime().getTimeInMillis();
    }

    @Test
    public void alarmTimeIsTheNextStoredTwelveHourTime() {
        // With pm, hours 1 to 11 add 12 (3 pm becomes 15), while 12 pm stays 12.
        assertEquals(nextTime(9, 5), alarmAt("9", "5", "am"));
        assertEquals(nextTime(15, 30), alarmAt("3", "30", "pm"));
        assertEquals(nextTime(12, 0), alarmAt("12", "0", "pm"));

        // The current minute has begun already, so it rolls to tomorrow.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Converts the current hour to the stored form: 14 becomes 2 pm, 12 stays 12 pm, and 0
        // stays 0 am.
        long alarm = alarmAt("" + (hour > 12 ? hour - 12 : hour), "" + now.get(Calendar.MINUTE), hour >= 12 ? "pm" : "am");
        // The expected value is the current hour and minute with seconds and milliseconds zeroed,
        // moved one day ahead.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DATE, 1);
        assertEquals(now.getTimeInMillis(), alarm);
    }
}
