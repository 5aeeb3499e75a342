package com.rentarix.fxyyapp.util.personal_ui_util;

import android.app.Activity;

/**
 * Made by the settings page with its activity; it holds nothing and shows no dialog itself.
 */
public class DialogUtil {

    /**
     * The activity is neither stored nor used.
     */
    public DialogUtil(Activity activity) {
    }
}
