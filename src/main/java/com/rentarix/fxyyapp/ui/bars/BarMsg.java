package com.rentarix.fxyyapp.ui.bars;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;

/**
 * Blue bar with the two tabs "消息" and "关注" and a dot for new attention; the message tab starts
 * selected.
 */
public class BarMsg {
    /**
     * Fully opaque ARGB, used both as the unselected background and as the selected text colour.
     */
    private static final int BLUE = 0xFF2196F3;
    private View mBarView;
    private TextView mMsg;
    private TextView mAttention;
    private View mNewAttention;

    public BarMsg() {
        mBarView = LayoutInflater.from(SLDApplication.getInstance()).inflate(R.layout.bar_msg,
                new FrameLayout(SLDApplication.getInstance()), false);
        mMsg = (TextView) mBarView.findViewById(R.id.iv_homebar_msg);
        mAttention = (TextView) mBarView.findViewById(R.id.iv_homebar_attention);
        mNewAttention = mBarView.findViewById(R.id.v_new_attention_prompt);
        // A new bar always starts with the message tab marked.
        selectMsg();
    }

    /**
     * The listener gets clicks of both tabs.
     */
    public void setOnClickLis(View.OnClickListener lis) {
        // One listener serves both tabs, so it has to tell them apart by the clicked view. A click
        // does not change the marking here; the caller must call selectMsg or selectAttention.
        mMsg.setOnClickListener(lis);
        mAttention.setOnClickListener(lis);
    }

    public void selectMsg() {
        mark(mMsg, true);
        mark(mAttention, false);
    }

    public void selectAttention() {
        mark(mMsg, false);
        mark(mAttention, true);
    }

    public void showOrHideNewAttentionPrompt(boolean show) {
        mNewAttention.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public View getBarView() {
        return mBarView;
    }

    /**
     * A selected tab is white with blue text, the other blue with white text.
     */
    private void mark(TextView tab, boolean selected) {
        // The selected state is kept in line with the explicit colours set next, which take over
        // the background.
        tab.setSelected(selected);
        tab.setBackgroundColor(selected ? Color.WHITE : BLUE);
        tab.setTextColor(selected ? BLUE : Color.WHITE);
    }
}
