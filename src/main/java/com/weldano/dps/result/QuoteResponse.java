/*
 * Gson model of the downloaded quote file: validity dates, a refresh interval and a list of dated
 * quotes. The list is indexed by date on first use, skipping null and expired entries, to answer
 * today's lookup. The same index is written into preferences on a background thread.
 */
package com.weldano.dps.result;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.weldano.dps.data.QuoteJsonConverter;
import com.weldano.dps.util.ExpiryValidator;
import com.weldano.dps.util.Prefs;
import com.weldano.dps.util.TodayFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuoteResponse {
    private static final String logTag = QuoteResponse.class.getSimpleName() + "#";

    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("start")
    public String startDate;

    @SerializedName("expiry")
    public String expiryDate;

    @SerializedName("refresh_interval")
    public String refreshInterval;

    @SerializedName("data")
    public List<DatedQuote> quotes;

    /**
     * Built on first use by indexByDate.
     */
    private Map<String, DatedQuote> quotesByDate;

    private void indexByDate() {
        quotesByDate = new HashMap<>();
        // When two entries share a date, the later one wins: two entries dated D leave only the
        // second one under D.
        for (DatedQuote qod : quotes) {
            if (qod == null) {
                continue;
            }

            if (new ExpiryValidator().isExpired(qod.date)) {
                Log.d(logTag, "populateQuotesDatewise: skipping - " + qod.date);
                continue;
            }

            quotesByDate.put(qod.date, qod);
        }
    }

    public DatedQuote getQuoteForToday() {
        if (quotesByDate == null) {
            indexByDate();
        }
        // Today's formatted date must match the date field exactly; with no match, the method
        // returns null.
        return quotesByDate.get(new TodayFormatter().formatToday());
    }

    public void saveToPrefs() {
        Log.d(logTag, "persist: ");
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (quotesByDate == null) {
                    indexByDate();
                }
                // Metadata is stored first, then each indexed quote under quote_ plus its date,
                // the keys the preferences cache reads; a failing entry is printed and the rest
                // continue.
                Prefs.putPref("start", startDate);
                Prefs.putPref("expiry", expiryDate);
                Prefs.putPref("app_version", appVersion);
                Prefs.putPref("quote_data_refresh_interval", refreshInterval);
                final Set<Map.Entry<String, DatedQuote>> entries = quotesByDate.entrySet();
                for (final Map.Entry<String, DatedQuote> entry : entries) {
                    try {
                        final String key = entry.getKey();
                        final DatedQuote quote = quotesByDate.get(key);
                        Prefs.putPref("quote_" + key, new QuoteJsonConverter().serializeQuote(quote));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

}
