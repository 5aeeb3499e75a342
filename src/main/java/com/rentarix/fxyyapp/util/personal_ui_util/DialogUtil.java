package com.rentarix.fxyyapp.util.personal_ui_util;

import android.app.Activity;

/**
 * The dialogs of the personal pages, shown over the given activity.
 */
public class DialogUtil {

    public DialogUtil(Activity activity) {
    }
}
