package com.rentarix.fxyyapp.pluge.model;

/**
 * A reply handed to CASActivity.onUpdateUI, told apart by its request key.
 */
public class Document {
    /**
     * ContactService uses "101011" for both login and registration replies.
     */
    private String mRequestKey;

    public String getRequestKey() {
        return mRequestKey;
    }

    public void setRequestKey(String requestKey) {
        mRequestKey = requestKey;
    }
}
