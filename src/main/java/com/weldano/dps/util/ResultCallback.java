/*
 * Callback that receives a SUCCESS or FAIL status together with a DatedQuote.
 */
package com.weldano.dps.util;

import com.weldano.dps.result.DatedQuote;

public interface ResultCallback {
    public enum Status{
        SUCCESS, FAIL
    }

    void onResult(Status status, DatedQuote quoteOfTheDay);
}
