/*
 * Keeps phone, password and a sign-in flag in the private "login_state" SharedPreferences. Every
 * write uses commit, which saves synchronously, so a read straight after sees the new value; unset
 * strings read back as empty.
 */
package com.rentarix.fxyyapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentarix.fxyyapp.SLDApplication;

/**
 * The stored account (phone, password) and whether it is signed in.
 */
public class LoginStateUtil {
    private static final String PREFS = "login_state";
    private static final String KEY_LOGIN = "login";

    /**
     * Fetched anew on each call through the application instance, so SLDApplication must exist
     * before any of these methods run.
     */
    private static SharedPreferences prefs() {
        return SLDApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void writePhone(String phone) {
        prefs().edit().putString("phone", phone).commit();
    }

    public static String readPhone() {
        return prefs().getString("phone", "");
    }

    public static void writePwd(String pwd) {
        prefs().edit().putString("pwd", pwd).commit();
    }

    public static String readPwd() {
        return prefs().getString("pwd", "");
    }

    public static void login() {
        prefs().edit().putBoolean(KEY_LOGIN, true).commit();
    }

    /**
     * Clears the signed-in flag and the stored password.
     */
    public static void logout() {
        // One edit, so clearing the flag and removing the password are saved together; the phone
        // stays.
        prefs().edit().putBoolean(KEY_LOGIN, false).remove("pwd").commit();
    }
}
