package com.rentarix.fxyyapp.thread.task;

/**
 * A server reply: the method (path) that was called and the reply body.
 */
public class SLDResponse {
    private final String mMethod;
    /**
     * For SLDService calls this is the reply body as a String, and callers cast it.
     */
    private final Object mData;

    public SLDResponse(String method, Object data) {
        mMethod = method;
        mData = data;
    }

    public String getMethod() {
        return mMethod;
    }

    public Object getData() {
        return mData;
    }
}
