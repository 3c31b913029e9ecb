package com.weldano.dps.data;

import com.weldano.dps.result.DatedQuote;

/**
 * A pluggable cache for dated quotes.
 */
public interface QuoteCache {
    /**
     * Looks up by date string; the shared-prefs implementation returns null on a miss.
     */
    DatedQuote getQuote(String date);

    /**
     * This is to clean-up, remove what ever is invalid.
     * This may or may not be relevant for a particular type of cache.
     */
    void clearCache();
}
