/*
 * Converts a DatedQuote to and from JSON, using a fresh Gson for each call; the repository and the
 * cache store quotes this way.
 */
package com.weldano.dps.data;

import com.google.gson.Gson;
import com.weldano.dps.result.DatedQuote;

public class QuoteJsonConverter {

    public final DatedQuote parseQuote(final String str) {
        return new Gson().fromJson(str, DatedQuote.class);
    }

    public final String serializeQuote(final DatedQuote quote) {
        return new Gson().toJson(quote);
    }
}
