package com.rentarix.fxyyapp.util;

/**
 * The character parser instance that the hospital search holds; it does nothing itself (the
 * search's pinyin comes from PinYin).
 */
public class CharacterParser {
    public static CharacterParser mInstance;

    public static CharacterParser getInstance() {
        // Created on first use and then reused by every later call.
        if (mInstance == null) {
            mInstance = new CharacterParser();
        }
        return mInstance;
    }
}
