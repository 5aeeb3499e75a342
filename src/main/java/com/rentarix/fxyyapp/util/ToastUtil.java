/*
 * Shows short toasts through the application context, always on the main thread.
 */
package com.rentarix.fxyyapp.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rentarix.fxyyapp.SLDApplication;

public class ToastUtil {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast; safe to call from any thread.
     */
    public static void showMessage(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SLDApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }
}
