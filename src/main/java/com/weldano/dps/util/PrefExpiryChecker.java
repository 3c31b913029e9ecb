/*
 * Reads the stored "expiry" preference and reports whether today, as a yyyyMMdd number, is later
 * than it.
 */
package com.weldano.dps.util;

import android.util.Log;

public class PrefExpiryChecker {
    private static final String TAG = PrefExpiryChecker.class.getSimpleName();

    public boolean isExpired(){
        // Starts true, so any exception, such as an unparsable value, reports expired; a missing
        // key reads as "0", which is also expired.
        boolean isExpired = true;
        try{
            String expiryStr = Prefs.getPref("expiry", "0");
            long expiryInt = Long.parseLong(expiryStr);
            long todayInt = Long.parseLong(new TodayFormatter().formatToday());
            Log.d(TAG, "isExpired: today " + todayInt + ", expiry: " + expiryInt);
            isExpired =  todayInt > expiryInt;
        }catch(Exception e){
            Log.d(TAG, "isExpired: " + e);
            e.printStackTrace();
        }

        return isExpired;
    }
}
