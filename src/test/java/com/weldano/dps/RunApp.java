/*
 * Boots MainActivity through Robolectric, waits until the author photo is either hidden or has an
 * image, then prints the home screen's day, date, time, quote, author and whether a photo appears.
 */
package com.weldano.dps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldano.dps.screens.MainActivity;
import com.weldano.dps.util.TestQuotes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher run (not part of the plain test run): starts MainActivity the way the phone does,
 * lets it load its quote file from -Dstorage.root=FOLDER, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // setup() drives create, start, resume and visible, so quote loading begins just as it
        // does on a normal start.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView photo = (ImageView) activity.findViewById(R.id.author_photo);
        // The photo arrives off the main thread, so printing before this wait could report it as
        // missing; a hidden photo ends the wait at once.
        TestQuotes.idleUntil(() -> photo.getVisibility() != View.VISIBLE || photo.getDrawable() != null);

        System.out.println("Day/date/time: " + text(activity, R.id.text_now_day) + ", "
                + text(activity, R.id.text_now_date) + ", " + text(activity, R.id.text_now_time));
        System.out.println("Quote:  " + text(activity, R.id.quote_content));
        System.out.println("Author: " + text(activity, R.id.quote_author));
        System.out.println("Author photo shown: " + (photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null));
    }

    private static String text(MainActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A view that is INVISIBLE or GONE prints as (hidden), not as whatever text it still
        // holds.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }
}
