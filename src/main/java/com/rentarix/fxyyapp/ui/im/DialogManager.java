package com.rentarix.fxyyapp.ui.im;

import android.content.Context;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.pluge.dialog.CCPAlertBuilder;

/**
 * Shows simple notice dialogs.
 */
public class DialogManager {

    /**
     * Shows at once a dialog with the title, the message and one confirm button that only closes it.
     */
    public static void showDialog(Context context, int titleRes, int msgRes, boolean cancelable) {
        // Shown at once, so this needs an activity context on the main thread. The null listener
        // makes the button just dismiss the dialog.
        new CCPAlertBuilder(context)
                .setTitle(context.getString(titleRes))
                .setMessage(msgRes)
                .setPositiveButton(R.string.app_verify, null)
                .setCancleble(cancelable)
                .create()
                .show();
    }
}
