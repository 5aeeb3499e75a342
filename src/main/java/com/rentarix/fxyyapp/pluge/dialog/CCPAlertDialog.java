/*
 * Replaces AlertDialog's built-in title, message and buttons with views from a custom layout. The
 * constructor inflates this layout and keeps its views in fields. The overridden setters write
 * into those views instead of the platform's. getButton maps the positive constant to one button
 * and every other value to the other.
 */
package com.rentarix.fxyyapp.pluge.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;

/**
 * Alert dialog drawn from ccp_alert_dialog: title and buttons stay hidden until set, and a button
 * click calls its listener and then dismisses the dialog. Its buttons exist from construction, so
 * getButton works before show().
 */
public class CCPAlertDialog extends AlertDialog {
    private TextView mTitle;
    private TextView mMessage;
    private Button mPositive;
    private Button mNegative;

    public CCPAlertDialog(Context context) {
        // Uses the platform's light alert theme for the window around the custom view.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ccp_alert_dialog, null);
        mTitle = (TextView) v.findViewById(R.id.alert_title);
        mMessage = (TextView) v.findViewById(R.id.alert_message);
        mPositive = (Button) v.findViewById(R.id.alert_positive);
        mNegative = (Button) v.findViewById(R.id.alert_negative);
        setView(v);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // Null and the empty string hide the title view. Any other text shows it.
        mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    @Override
    public void setButton(final int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = getButton(whichButton);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CCPAlertDialog.this, whichButton);
                }
                // Dismisses after the listener returns, with or without a listener, so no listener
                // can keep the dialog open.
                dismiss();
            }
        });
    }

    @Override
    public Button getButton(int whichButton) {
        // Any value other than BUTTON_POSITIVE, BUTTON_NEUTRAL included, maps to the negative
        // button. A neutral button therefore overwrites the negative one.
        return whichButton == BUTTON_POSITIVE ? mPositive : mNegative;
    }
}
