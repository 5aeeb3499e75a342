/*
 * True for null or "", false for any other text, even " ".
 */
package com.rentarix.fxyyapp.util;

public class TextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
