package com.rentarix.fxyyapp.util;

public class DateUtil {

    /**
     * Seconds since the epoch.
     */
    public static long getCurrentTime() {
        // Integer division truncates, e.g. 1234999 ms gives 1234.
        return System.currentTimeMillis() / 1000;
    }
}
