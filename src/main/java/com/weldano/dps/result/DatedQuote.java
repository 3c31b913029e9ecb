/*
 * Gson model pairing a date string with that date's quote body.
 */
package com.weldano.dps.result;

import com.google.gson.annotations.SerializedName;

public class DatedQuote {
    @SerializedName("date")
    public String date;

    @SerializedName("quote")
    public QuoteBody quote;
}
