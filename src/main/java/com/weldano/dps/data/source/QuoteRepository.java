/*
 * Supplies today's quote and keeps a saved previous quote. loadQuote checks an expiry flag first,
 * then the preferences cache keyed by today's date, and only then downloads a JSON file from
 * Firebase Storage. Results reach the caller only through the ResultCallback, and on the server
 * path they arrive asynchronously. A successful download is written back into preferences as
 * quote_ entries, which the cache reads on later calls, and every loadQuote ends by clearing
 * expired cache entries.
 */
package com.weldano.dps.data.source;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.weldano.dps.data.QuoteCache;
import com.weldano.dps.data.QuoteJsonConverter;
import com.weldano.dps.result.DatedQuote;
import com.weldano.dps.result.QuoteResponse;
import com.weldano.dps.util.ExpiryValidator;
import com.weldano.dps.util.PrefExpiryChecker;
import com.weldano.dps.util.Prefs;
import com.weldano.dps.util.ResultCallback;
import com.weldano.dps.util.TodayFormatter;

public class QuoteRepository {

    private static final String logTag = QuoteRepository.class.getSimpleName();
    private final QuoteCache cache;

    /**
     * The cache is always the preferences-backed implementation, and no other can be passed in.
     */
    public QuoteRepository() {
        cache = new SharedPrefsQuoteCache();
    }

    private final void clearCache() {
        cache.clearCache();
    }

    /**
     * Returns null when the previous_quote preference is absent or empty, or when parsing it
     * throws.
     */
    public final DatedQuote getPreviousQuote() {
        Log.d(logTag, "getPreviousQuote: ");
        DatedQuote qod = null;
        try {
            final String key = "previous_quote";
            final String previousQuote = Prefs.getPref(key, null);
            if (TextUtils.isEmpty(previousQuote)) {
                Log.d(logTag, "getPreviousQuote: no previous quotes found");
            } else {
                QuoteJsonConverter converter = new QuoteJsonConverter();
                qod = converter.parseQuote(previousQuote);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return qod;
    }

    /**
     * If an exception escapes, it is printed and the callback is not called. The finally block
     * runs on every path, including straight after fetchFromServer returns, so the cleanup happens
     * before the download has finished.
     */
    public final void loadQuote(final ResultCallback callback) {

        try {
            final PrefExpiryChecker prefExpiryChecker = new PrefExpiryChecker();
            if (prefExpiryChecker.isExpired()) {
                fetchFromServer(callback);
                return;
            }

            //check the cache for today's quote
            final DatedQuote datedQuote = cache.getQuote(new TodayFormatter().formatToday());
            // A cached entry for today's date is returned as SUCCESS without touching the network.
            if (datedQuote != null) {
                Log.d(logTag, "Quote found locally");
                callback.onResult(ResultCallback.Status.SUCCESS, datedQuote);
                return;
            }

            //Not found locally. So fetch from server
            fetchFromServer(callback);

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            clearCache();
        }
    }


    /**
     * Store this quote as the previous quote
     */
    public final void savePreviousQuote(final DatedQuote qod) {
        // Overwrites previous_quote with the JSON of qod; a serialization or storage failure is
        // only printed.
        Log.d(logTag, "saveQuote: " + qod);
        try {
            final String key = "previous_quote";
            String data = new QuoteJsonConverter().serializeQuote(qod);
            Prefs.putPref(key, data);
            Log.d(logTag, "saveQuote: saved");
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetch from server
     */
    public final void fetchFromServer(final ResultCallback callback) {
        Log.d(logTag, "Fetching Quote from Server");

        final FirebaseStorage storage = FirebaseStorage.getInstance();
        final String fileName = "gs://quote-bucket.example/tod.json";
        final StorageReference storageReference = storage.getReferenceFromUrl(fileName);
        // Long.MAX_VALUE removes the size limit, so the whole file is read into memory.
        final long MAX_BYTES2READ = Long.MAX_VALUE;
        storageReference.getBytes(MAX_BYTES2READ)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public final void onSuccess(final byte[] bytes) {
                        Log.d(logTag, "onSuccess: " + new String(bytes));
                        final QuoteResponse response = new Gson().fromJson(new String(bytes), QuoteResponse.class);

                        // The fetch time is recorded before validation, so a null or expired
                        // response still counts as a fetch.
                        Prefs.putPref("last_quote_fetch_timestamp", "" + System.currentTimeMillis());
                        // Gson returns null for empty input; a null response or a passed expiry
                        // date ends as FAIL with no quote.
                        if (response == null || new ExpiryValidator().isExpired(response.expiryDate)) {
                            Log.d(logTag, "onSuccess: Quote info expired");
                            callback.onResult(ResultCallback.Status.FAIL, null);
                            return;
                        }

                        // SUCCESS can carry null when the file has no valid quote for today; the
                        // callback runs before saveToPrefs, which writes on its own thread.
                        callback.onResult(ResultCallback.Status.SUCCESS, response.getQuoteForToday());
                        response.saveToPrefs();
                    }

                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(final Exception exception) {
                Log.d(logTag, "failed: " + exception);
                exception.printStackTrace();
                // A download failure is reported as FAIL with no quote.
                callback.onResult(ResultCallback.Status.FAIL, null);
            }
        });
    }
}
