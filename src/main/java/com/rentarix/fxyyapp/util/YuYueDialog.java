/*
 * Builds the confirm dialog from R.layout.dialog_yuyue in its constructor and routes both button
 * clicks to a CallBack set afterwards through setCallBack.
 */
package com.rentarix.fxyyapp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;

/**
 * Confirm dialog with a message, "确定" and an optional "取消". The sure button only calls back
 * (the caller dismisses); the cancel button calls back and dismisses.
 */
public class YuYueDialog extends Dialog {
    /**
     * Read at click time, so setting it after construction, even after show, works; while null,
     * sure does nothing and cancel only dismisses.
     */
    private CallBack mCallBack;

    public interface CallBack {
        void sure();

        void cancle();
    }

    public YuYueDialog(Context context, String msg, boolean showCancel) {
        super(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yuyue);
        // Replaces the default dialog window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.tv_yuyue_msg)).setText(msg);
        Button sure = (Button) findViewById(R.id.btn_yuyue_sure);
        Button cancel = (Button) findViewById(R.id.btn_yuyue_cancel);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.sure();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.cancle();
                }
                // Runs after cancle, so the callback still sees the dialog showing.
                dismiss();
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
}
