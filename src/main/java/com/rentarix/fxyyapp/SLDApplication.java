package com.rentarix.fxyyapp;

import android.app.Application;

/**
 * Keeps the application context for the helpers that take no Context.
 */
public class SLDApplication extends Application {
    private static SLDApplication sInstance;

    public static SLDApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
