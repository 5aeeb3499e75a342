/*
 * Builds a loading dialog entirely in code, with no layout file: a horizontal panel holding a
 * spinner and a label. The constructor is private, so createDialog is the only way to get one; it
 * returns the dialog unshown, for the caller to show and dismiss.
 */
package com.rentarix.fxyyapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small loading dialog: a spinner and "加载中..." on a white rounded panel.
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // Has to precede setContentView below, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes are dp scaled by density: at density 2 the padding is 40 px and the corner radius
        // 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        panel.setBackground(bg);
        panel.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(0xFF333333);
        // 16 sp, setTextSize's default unit.
        text.setTextSize(16);
        // Half the padding separates the label from the spinner.
        text.setPadding(pad / 2, 0, 0, 0);
        panel.addView(text);
        dialog.setContentView(panel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // cancelable decides whether the back key dismisses it; touches outside never do.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
