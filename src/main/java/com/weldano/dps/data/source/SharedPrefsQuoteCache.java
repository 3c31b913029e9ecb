/*
 * Keeps one JSON quote per date in shared preferences under quote_ plus the date, and drops
 * entries whose date has expired.
 */
package com.weldano.dps.data.source;

import android.util.Log;

import com.weldano.dps.data.QuoteCache;
import com.weldano.dps.data.QuoteJsonConverter;
import com.weldano.dps.result.DatedQuote;
import com.weldano.dps.util.ExpiryValidator;
import com.weldano.dps.util.Prefs;

import java.util.Set;

/**
 * Most naive cache implementation
 */
public class SharedPrefsQuoteCache implements QuoteCache {

    private static final String logTag = SharedPrefsQuoteCache.class.getSimpleName();

    @Override
    public DatedQuote getQuote(final String date) {
        DatedQuote quote = null;
        try {
            // A missing key yields null JSON, which Gson parses to null, so a cache miss returns
            // null; a parse failure also returns null.
            final String quoteJson = Prefs.getPref(keyFor(date), null);
            quote = new QuoteJsonConverter().parseQuote(quoteJson);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return quote;
    }

    @Override
    public void clearCache() {
        Log.d(logTag, "clearCache: ");
        final Set<String> allKeys = Prefs.getAllKeys();
        if (allKeys == null || allKeys.size() < 1) {
            return;
        }

        // Only quote entries are checked, by the date part of their key. A key whose date
        // ExpiryValidator throws on is kept and the loop moves on.
        for (final String key : allKeys) {
            if (key == null || !key.startsWith(keyFor(""))) {
                continue;
            }
            try {
                final ExpiryValidator expiryValidator = new ExpiryValidator();
                // keyFor("") is the bare prefix, so cutting off its length leaves the date; for
                // the key quote_X, the validator sees X.
                if (expiryValidator.isExpired(key.substring(keyFor("").length()))) {
                    Prefs.removePref(key);
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * QuoteResponse.saveToPrefs writes the same quote_ prefix by hand, so the two must change
     * together.
     */
    public String keyFor(final String date) {
        return "quote_" + date;
    }
}
