/*
 * Holds the foreground and background colours for showing a quote, black on white until a quote's
 * colour strings replace them.
 */
package com.weldano.dps.store;

import android.graphics.Color;

import com.weldano.dps.result.QuoteBody;

public class ColorScheme {

    public int foregroundColor;

    public int backgroundColor;

    public ColorScheme() {
        resetDefaults();
    }

    /**
     * Any parse failure, including a null or malformed string, returns the given default.
     */
    private int parseColorOrDefault(final String hex, final int defaultColor) {
        try {
            return Color.parseColor(hex);
        } catch (final Exception e) {
            //do nothing
        }
        return defaultColor;
    }

    private void resetDefaults() {
        foregroundColor = Color.BLACK;
        backgroundColor = Color.WHITE;
    }

    public final void applyQuoteColors(final QuoteBody quoteBody) {
        // Each colour falls back on its own, so one bad value leaves the other one applied.
        foregroundColor = parseColorOrDefault(quoteBody.foregroundColor, Color.BLACK);
        backgroundColor = parseColorOrDefault(quoteBody.backgroundColor, Color.WHITE);
    }
}
