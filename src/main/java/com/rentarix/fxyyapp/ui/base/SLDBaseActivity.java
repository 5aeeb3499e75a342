/*
 * Moves SLDService callbacks, which may arrive off the main thread, onto the main thread before
 * the subclass handles them.
 */
package com.rentarix.fxyyapp.ui.base;

import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.pluge.model.Document;
import com.rentarix.fxyyapp.pluge.ui.CASActivity;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.util.ToastUtil;

/**
 * Base of the screens that call SLDService with themselves as the callback: replies reach
 * onUpdateUI(SLDResponse) on the main thread.
 */
public abstract class SLDBaseActivity extends CASActivity implements SLDUICallback {

    public abstract void onUpdateUI(SLDResponse response);

    @Override
    public void onResponse(final SLDResponse response) {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUpdateUI(response);
            }
        });
    }

    @Override
    public void onException(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the loading dialog here ends the spinner a subclass showed before its
                // request, as SetPhoneUI does.
                closedLoadingDialog();
                ToastUtil.showMessage(reason);
            }
        });
    }

    /**
     * Document-based updates from CASActivity are ignored here.
     */
    @Override
    protected void onUpdateUI(Document document) {
    }
}
