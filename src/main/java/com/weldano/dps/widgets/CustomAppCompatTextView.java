/*
 * Text view that sets a serif font from the app's assets as its typeface on every construction.
 * Each constructor runs the superclass setup before loading the font, so the font replaces any
 * typeface from XML attributes or style.
 */
package com.weldano.dps.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

public class CustomAppCompatTextView extends AppCompatTextView {

    private static final String TAG = CustomAppCompatTextView.class.getSimpleName();

    public CustomAppCompatTextView(Context context) {
        super(context);
        applyCustomFont();
    }

    public CustomAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public CustomAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    private void applyCustomFont() {
        try {
            String fontPath = "fonts/Bree_Serif/BreeSerif-Regular.ttf";
            // Each instance reads the asset again, since no typeface is cached or shared.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);
        } catch (Exception e) {
            // On failure the exception is dropped after a debug log, leaving the earlier typeface.
            Log.d(TAG, "applyCustomFont: unable to load font: fonts/Bree_Serif/BreeSerif-Regular.ttf");
        }
    }
}
