package com.weldano.dps.screens;

import android.widget.TextView;

import com.weldano.dps.R;
import com.weldano.dps.util.TestQuotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.weldano.dps.util.TestQuotes.day;
import static com.weldano.dps.util.TestQuotes.entry;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        TestQuotes.reset();
    }

    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestQuotes.idleUntil(() -> true);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTodaysQuoteFromTheStorageFile() throws Exception {
        TestQuotes.writeFile(day(30), "1.0", entry(0, "Today", "Ann", "", ""), entry(1, "Tomorrow", "Bob", "", ""));

        MainActivity activity = launch();

        assertEquals("\"Today\"", text(activity, R.id.quote_content));
        assertEquals("- Ann", text(activity, R.id.quote_author));
    }
}
