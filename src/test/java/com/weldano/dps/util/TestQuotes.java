/*
 * Shared test setup and fixtures. reset() empties the static Prefs cache, points ContextHolder at
 * the Robolectric application and gives storage.root a new temporary folder. entry and writeFile
 * build quote JSON dated relative to today, and write puts it where the app reads it. launch and
 * idleUntil run the main looper until work from other threads has landed, and analyticsEvents
 * pulls event names from the log. reset() must run before write(), which builds its path from
 * root.
 */
package com.weldano.dps.util;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.weldano.dps.screens.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh quote store under a temporary storage.root, quote files dated from today,
 * and an empty Prefs cache (it outlives a test in Robolectric's sandbox).
 */
public final class TestQuotes {
    /**
     * Null until reset() runs; each reset makes a new directory, so files from earlier tests are
     * never seen.
     */
    public static File root;

    public static void reset() throws IOException {
        // Emptied before anything else runs so no value from an earlier test is read back through
        // the cache.
        Prefs.cache.clear();
        ContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        root = Files.createTempDirectory("storage").toFile();
        // The code under test finds its storage folder through this system property.
        System.setProperty("storage.root", root.getPath());
    }

    public static SharedPreferences prefs() {
        // The app's default preferences, read directly so tests can seed or inspect them without
        // going through Prefs.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app at its launcher activity and lets the main looper run. */
    public static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> true);
        return activity;
    }

    /** The next time of day at hour:minute (24-hour), as epoch milliseconds. */
    public static long nextTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves to tomorrow: at exactly 9:00:00.000, nextTime(9, 0)
        // returns 9:00 tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTimeInMillis();
    }

    /** yyyyMMdd for today plus the given days. */
    public static String day(int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, plus);
        // Calendar.add rolls over month and year ends, so day(1) on a month's last day gives the
        // first of the next month.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());
    }

    public static String entry(int plusDays, String content, String author, String info, String photo) {
        // Values are inserted without escaping, so callers pass text without quotes or
        // backslashes. Every entry gets the same fg and bg colors.
        return "{\"date\":\"" + day(plusDays) + "\",\"quote\":{\"content\":\"" + content + "\",\"author\":\""
                + author + "\",\"authorinfo\":\"" + info + "\",\"authorphoto\":\"" + photo
                + "\",\"fg\":\"#112233\",\"bg\":\"#FFEEDD\"}}";
    }

    /** Writes the storage file with the given expiry, app_version and entries. */
    public static void writeFile(String expiry, String appVersion, String... entries) throws IOException {
        // start is always yesterday, and entries are joined with commas; passing no entries gives
        // an empty data array.
        write("{\"app_version\":\"" + appVersion + "\",\"start\":\"" + day(-1) + "\",\"expiry\":\"" + expiry
                + "\",\"data\":[" + String.join(",", entries) + "]}");
    }

    public static void write(String text) throws IOException {
        // The folder and file name match the bucket and object of the storage reference the tests
        // open, so reads find this file.
        File file = new File(root, "quote-bucket.example/tod.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The names of the events logged through the analytics stand-in. */
    public static List<String> analyticsEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Keeps the first space-separated word of each message as the event name and drops
            // anything after it.
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    /** Runs the main looper until the condition holds, for work done off the main thread. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Runs up to 200 rounds of idle plus a 10 ms sleep, about two seconds, so background
        // threads can post back. If the condition never holds, the loop just ends without failing.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever was posted after the last check, and it is the only idle when
        // the condition already holds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
