package com.rentarix.fxyyapp.util;

public class CheckUtil {

    /**
     * Drops spaces, dashes and a +86 / 86 country prefix.
     */
    public static String formatMobileNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replace(" ", "").replace("-", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * True for an 11-digit mobile number, already formatted.
     */
    public static boolean checkMDN(String number, boolean formatted) {
        // Needs 1, then a digit from 3 to 9, then nine digits: "13812345678" passes, "12812345678"
        // fails.
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
