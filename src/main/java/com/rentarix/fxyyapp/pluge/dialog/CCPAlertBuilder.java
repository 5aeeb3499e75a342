/*
 * Collects a title, a message, up to two buttons with listeners and a cancelable flag, and create
 * copies them into a new CCPAlertDialog. Each setter returns the builder for chaining. The
 * resource-id overloads resolve their string through the context at call time. Values can be set
 * in any order, and each call to create builds a fresh dialog.
 */
package com.rentarix.fxyyapp.pluge.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Chainable builder of a CCPAlertDialog; cancelable unless told otherwise.
 */
public class CCPAlertBuilder {
    private Context mContext;
    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private String mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;
    /**
     * Defaults to true. Only setCancleble changes it.
     */
    private boolean mCancelable = true;

    public CCPAlertBuilder(Context context) {
        mContext = context;
    }

    public CCPAlertBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CCPAlertBuilder setMessage(int resId) {
        // Resolves the resource immediately, so a bad id throws here and not at create.
        return setMessage(mContext.getString(resId));
    }

    public CCPAlertBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public CCPAlertBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public CCPAlertBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public CCPAlertBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public CCPAlertBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public CCPAlertBuilder setCancleble(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    /**
     * A button is added only when its text was set.
     */
    public CCPAlertDialog create() {
        CCPAlertDialog dialog = new CCPAlertDialog(mContext);
        // The title is passed on even when null. CCPAlertDialog hides its title view for null or
        // empty text.
        dialog.setTitle(mTitle);
        dialog.setMessage(mMessage);
        if (mPositiveText != null) {
            // A null listener is allowed. The button still dismisses the dialog when tapped.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
        }
        dialog.setCancelable(mCancelable);
        return dialog;
    }
}
