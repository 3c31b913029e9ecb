/*
 * Drives MainActivity's home screen against quote files written by TestQuotes and against
 * preferences set up beforehand. The tests cover which source wins: a saved previous_quote, an
 * unexpired cache, or the storage file. They also cover how failures leave the saved quote on
 * screen, how the author line, link and round photo are built, and the dismiss button and asset
 * font. Every test begins with TestQuotes.reset(), and launch() idles the main looper so loading
 * has settled before the asserts.
 */
package com.weldano.dps.screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;
import com.weldano.dps.DpShotApplication;
import com.weldano.dps.R;
import com.weldano.dps.data.source.QuoteRepository;
import com.weldano.dps.util.ResultCallback;
import com.weldano.dps.util.TestQuotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.weldano.dps.util.TestQuotes.day;
import static com.weldano.dps.util.TestQuotes.analyticsEvents;
import static com.weldano.dps.util.TestQuotes.entry;
import static com.weldano.dps.util.TestQuotes.launch;
import static com.weldano.dps.util.TestQuotes.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        TestQuotes.reset();
    }

    private static TextView view(MainActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static String text(MainActivity activity, int id) {
        // Returns the displayed text, including the quote marks and dash the screen adds around
        // content and author.
        return view(activity, id).getText().toString();
    }

    @Test
    public void todaysQuoteIsReadFromStorageShownAndSaved() throws Exception {
        // The string "null" is passed as an entry, so the data array begins with a JSON null that
        // loading must get past to reach the dated entries for yesterday, today and tomorrow.
        TestQuotes.writeFile(day(30), "1.0", "null", entry(-1, "Yesterday", "Cy", "", ""),
                entry(0, "Today", "Ann", "", ""), entry(1, "Tomorrow", "Bob", "", ""));

        MainActivity activity = launch();

        // Content is wrapped in double quotes, and the author is prefixed with "- ".
        assertEquals("\"Today\"", text(activity, R.id.quote_content));
        assertEquals("- Ann", text(activity, R.id.quote_author));
        Spanned author = (Spanned) view(activity, R.id.quote_author).getText();
        UnderlineSpan underline = author.getSpans(0, author.length(), UnderlineSpan.class)[0];
        // The underline starts at index 2, just after the two-character "- " prefix.
        assertEquals(2, author.getSpanStart(underline));
        assertEquals(Color.parseColor("#112233"), view(activity, R.id.quote_content).getCurrentTextColor());
        // bg is not applied to a home view but is kept in the application's store; fg colors the
        // quote text.
        assertEquals(Color.parseColor("#FFEEDD"), DpShotApplication.getInstance().getStore().backgroundColor);

        // Saving to preferences can finish after the quote is shown, so wait for today's and
        // tomorrow's keys before checking them.
        TestQuotes.idleUntil(() -> prefs().contains("quote_" + day(0)) && prefs().contains("quote_" + day(1)));
        assertTrue(prefs().getString("previous_quote", "").contains("Today"));
        assertEquals(day(30), prefs().getString("expiry", null));
        // start comes from the file's start field, which writeFile always sets to yesterday.
        assertEquals(day(-1), prefs().getString("start", null));
        assertEquals("1.0", prefs().getString("app_version", null));
        assertTrue(prefs().contains("quote_" + day(0)));
        // Yesterday's entry is in the file but is not cached as a quote_ key.
        assertFalse(prefs().contains("quote_" + day(-1)));
    }

    @Test
    public void anUnexpiredCacheServesTheQuoteAndDropsExpiredEntries() throws Exception {
        // The cache expires three days out and holds entries for yesterday, today and tomorrow;
        // reset() left storage empty, so no file is there to read.
        prefs().edit().putString("expiry", day(3))
                .putString("quote_" + day(-1), "{\"date\":\"" + day(-1) + "\",\"quote\":{\"content\":\"Old\"}}")
                .putString("quote_" + day(0), "{\"date\":\"" + day(0) + "\",\"quote\":{\"content\":\"Cached\",\"author\":\"Cy\"}}")
                .putString("quote_" + day(1), "{\"date\":\"" + day(1) + "\",\"quote\":{\"content\":\"Next\"}}")
                .commit();

        MainActivity activity = launch();

        assertEquals("\"Cached\"", text(activity, R.id.quote_content));
        // Launch drops the past-dated entry, keeps today and later, and leaves the stored expiry
        // unchanged.
        assertFalse(prefs().contains("quote_" + day(-1)));
        assertTrue(prefs().contains("quote_" + day(0)));
        assertTrue(prefs().contains("quote_" + day(1)));
        assertEquals(day(3), prefs().getString("expiry", null));
    }

    @Test
    public void aSavedQuoteForTodayIsShownWithoutReading() throws Exception {
        // A previous_quote dated today is shown even though the file offers a different quote for
        // today.
        prefs().edit().putString("previous_quote", entry(0, "Saved", "Sue", "", "")).commit();
        TestQuotes.writeFile(day(30), "1.0", entry(0, "FromFile", "Ann", "", ""));

        MainActivity activity = launch();

        assertEquals("\"Saved\"", text(activity, R.id.quote_content));
    }

    @Test
    public void whatFailsLeavesTheSavedQuoteOnScreen() throws Exception {
        // Four failures: a file that expired yesterday, an empty file, no file at all, and an
        // unexpired file with only tomorrow's entry.
        String[] files = {
                "{\"expiry\":\"" + day(-1) + "\",\"data\":[" + entry(0, "Expired", "X", "", "") + "]}",
                "",
                null,
                "{\"expiry\":\"" + day(30) + "\",\"data\":[" + entry(1, "Tomorrow", "X", "", "") + "]}"};
        for (String file : files) {
            TestQuotes.reset();
            // The saved quote is dated yesterday, so it is stale but is still the only thing
            // available to display.
            prefs().edit().clear().putString("previous_quote", entry(-1, "Saved", "Sue", "", "")).commit();
            if (file != null) {
                TestQuotes.write(file);
            }
            // The log is cleared so the check below sees only messages from this launch.
            ShadowLog.clear();

            MainActivity activity = launch();

            assertEquals("\"Saved\"", text(activity, R.id.quote_content));
            // Only the missing-file case logs a message containing "failed:" under the
            // QuoteRepository tag; the other three fail without it.
            assertEquals(file == null, ShadowLog.getLogsForTag("QuoteRepository").toString().contains("failed:"));
        }

        // A failed read reaches the caller as FAIL.
        TestQuotes.reset();
        // A one-element array lets the lambda store the status it receives.
        final ResultCallback.Status[] status = new ResultCallback.Status[1];
        // Called right after reset, with no file under storage.root.
        new QuoteRepository().fetchFromServer((result, quote) -> status[0] = result);
        TestQuotes.idleUntil(() -> status[0] != null);
        assertEquals(ResultCallback.Status.FAIL, status[0]);

        // A file larger than getBytes' limit fails too.
        TestQuotes.write("{}");
        final Exception[] failure = new Exception[1];
        // A limit of 1 byte against the 2-byte file "{}" triggers the size failure. The
        // reference's bucket and path match the folder and file that write() creates under
        // storage.root.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://quote-bucket.example/tod.json").getBytes(1)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        failure[0] = e;
                    }
                });
        TestQuotes.idleUntil(() -> failure[0] != null);
        assertNotNull(failure[0]);
    }

    @Test
    public void authorLinkAndPhotoOpenTheAuthorPage() throws Exception {
        // Serving the app's real launcher icon means the photo decodes as a valid PNG.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
        // Port 0 takes any free local port, and the real port is read back when the photo URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ann.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            String photo = "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png";
            // authorinfo becomes the link target, and authorphoto is the image URL fetched from
            // the local server.
            TestQuotes.writeFile(day(30), "1.0", entry(0, "Today", "Ann", "https://example.org/ann", photo));

            MainActivity activity = launch();
            final ImageView photoView = (ImageView) activity.findViewById(R.id.author_photo);
            TestQuotes.idleUntil(() -> photoView.getDrawable() != null);

            // The photo is shown as a circular RoundedBitmapDrawable.
            assertTrue(((RoundedBitmapDrawable) photoView.getDrawable()).isCircular());
            // Clearing the log drops launch-time analytics, so only the two taps below are
            // counted.
            ShadowLog.clear();
            // The author text and the photo must each open the same ACTION_VIEW page and log one
            // tap_author_link event, which gives the count of 2.
            for (View link : new View[]{activity.findViewById(R.id.quote_author), photoView}) {
                link.performClick();
                Intent opened = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals("https://example.org/ann", opened.getDataString());
            }
            assertEquals(2, analyticsEvents().stream().filter("tap_author_link"::equals).count());
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            server.stop(0);
        }
    }

    @Test
    public void eachQuoteRewritesTheAuthorLine() throws Exception {
        // No author and no photo: both are hidden.
        prefs().edit().putString("previous_quote", entry(-1, "Saved", "", "https://example.org/x", "")).commit();
        MainActivity activity = launch();
        // With an empty author and an empty photo, both views are GONE even though a link is
        // present.
        assertEquals(View.GONE, activity.findViewById(R.id.quote_author).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.author_photo).getVisibility());

        // The fresh quote shows its author again, with no link from the saved one.
        TestQuotes.reset();
        // The saved quote has an author and a link; today's quote from the file has neither a link
        // nor a photo.
        prefs().edit().clear().putString("previous_quote", entry(-1, "Saved", "Old", "https://example.org/old", "")).commit();
        TestQuotes.writeFile(day(30), "1.0", entry(0, "Today", "Ann", "", ""));
        activity = launch();
        assertEquals("- Ann", text(activity, R.id.quote_author));
        // The saved quote's click listener must not carry over when today's author line is
        // rewritten.
        assertFalse(activity.findViewById(R.id.quote_author).hasOnClickListeners());

        TestQuotes.reset();
        // Here the saved quote hides the author line, and today's quote must make it visible
        // again.
        prefs().edit().clear().putString("previous_quote", entry(-1, "Saved", "", "", "")).commit();
        TestQuotes.writeFile(day(30), "1.0", entry(0, "Today", "Ann", "", ""));
        activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quote_author).getVisibility());
    }

    @Test
    public void dismissFinishesTheActivity() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.dismiss_button).performClick();
        // A dismiss tap only needs to start finishing; the lifecycle is not driven further.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textAndButtonsUseTheAssetFont() throws Exception {
        MainActivity activity = launch();
        // Both a text view and the settings button are checked, since a button is also a TextView.
        for (int id : new int[]{R.id.quote_content, R.id.settings_button}) {
            Typeface typeface = view(activity, id).getTypeface();
            // Robolectric's Typeface shadow records the asset path the font came from as its
            // family name.
            assertEquals("fonts/Bree_Serif/BreeSerif-Regular.ttf",
                    shadowOf(typeface).getFontDescription().getFamilyName());
        }
    }
}
