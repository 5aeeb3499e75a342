package com.rentarix.fxyyapp;

import android.app.Application;

/**
 * Keeps the application context for the helpers that take no Context.
 */
public class SLDApplication extends Application {
    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static SLDApplication mInstance;

    public static SLDApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
