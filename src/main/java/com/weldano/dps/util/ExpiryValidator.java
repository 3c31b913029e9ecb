/*
 * Reports a yyyyMMdd date string as expired only when it is numerically before today.
 */
package com.weldano.dps.util;

public class ExpiryValidator {
    public boolean isExpired(String expiryDate) {
        long expiryInt = Long.parseLong(expiryDate);
        long currentDate = Long.parseLong(new TodayFormatter().formatToday());
        return expiryInt < currentDate;
    }
}
