package com.rentarix.fxyyapp.pluge.model;

/**
 * The reply of a login or registration: the signed-in account's user id.
 */
public class ClientAuthInfo extends Document {
    /**
     * Filled from the reply's "userid" key by ContactService.
     */
    private String mUserid;

    public String getUserid() {
        return mUserid;
    }

    public void setUserid(String userid) {
        mUserid = userid;
    }
}
