package com.rentarix.fxyyapp.util;

import java.util.regex.Pattern;

public class GenerateUtils {
    /**
     * find() needs one such character anywhere in the text; null text yields false.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * True when the text holds Chinese characters.
     */
    public static boolean checkChar(String text) {
        return text != null && CHINESE.matcher(text).find();
    }
}
