package com.rentarix.fxyyapp.util;

/**
 * The pinyin helper of the hospital search (the pinyin itself comes from PinYin).
 */
public class CharacterParser {
    private static final CharacterParser sInstance = new CharacterParser();

    public static CharacterParser getInstance() {
        return sInstance;
    }
}
