package com.rentarix.fxyyapp.callback;

import com.rentarix.fxyyapp.thread.task.SLDResponse;

/**
 * Callback of an SLDService call; it runs off the main thread.
 */
public interface SLDUICallback {
    void onResponse(SLDResponse response);

    /**
     * reason is text for the user; SLDBaseFragment shows it as a toast.
     */
    void onException(String reason);
}
