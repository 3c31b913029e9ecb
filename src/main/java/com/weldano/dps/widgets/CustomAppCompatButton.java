/*
 * Button that loads a serif font from the app's assets and sets it as its typeface each time one
 * is built. Every constructor lets the superclass apply attributes and style first, then loads the
 * font, so it overrides any typeface those set.
 */
package com.weldano.dps.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

public class CustomAppCompatButton extends AppCompatButton {

    private static final String TAG = CustomAppCompatButton.class.getSimpleName();

    public CustomAppCompatButton(Context context) {
        super(context);
        applyCustomFont();
    }

    public CustomAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public CustomAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    private void applyCustomFont() {
        try {
            String fontPath = "fonts/Bree_Serif/BreeSerif-Regular.ttf";
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);
        } catch (Exception e) {
            // A missing or unreadable asset is only logged at debug level, and the button keeps
            // the typeface the superclass chose.
            Log.d(TAG, "applyCustomFont: unable to load font: fonts/Bree_Serif/BreeSerif-Regular.ttf");
        }
    }
}
