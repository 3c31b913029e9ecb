/*
 * Formats the current date as a yyyyMMdd string so that later dates give larger numbers when
 * parsed.
 */
package com.weldano.dps.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayFormatter {

    public final String formatToday() {
        Date today = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return formatter.format(today);
    }
}
