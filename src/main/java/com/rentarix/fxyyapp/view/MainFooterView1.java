package com.rentarix.fxyyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;

/**
 * Footer of the main screen: three equal tabs (home, messages with an unread badge, personal).
 * A tap selects the tab and reports its area id; the home tab starts selected.
 */
public class MainFooterView1 extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF2196F3;
    private static final int COLOR_NORMAL = 0xFF666666;
    private View[] mAreas;
    private TextView[] mLabels;
    private TextView mUnreadCount;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onFootItemClick(int clickViewId);
    }

    /**
     * The layout must contain every id found below. mAreas and mLabels pair up by index, so both
     * arrays keep the order home, messages, personal.
     */
    public MainFooterView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the layout's views are added directly into this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_main_footer, this, true);
        mAreas = new View[]{findViewById(R.id.ll_home_area), findViewById(R.id.ll_msg_area),
                findViewById(R.id.ll_personal_area)};
        mLabels = new TextView[]{(TextView) findViewById(R.id.tv_home_inhos),
                (TextView) findViewById(R.id.tv_footer_msg), (TextView) findViewById(R.id.tv_footer_personal)};
        mUnreadCount = (TextView) findViewById(R.id.tv_unread_count);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting before calling the listener means the listener already sees the new
                // tab state.
                selected(v.getId());
                if (mListener != null) {
                    mListener.onFootItemClick(v.getId());
                }
            }
        };
        for (View area : mAreas) {
            area.setOnClickListener(click);
        }
        // The home tab starts selected. The listener is not called for this.
        selected(R.id.ll_home_area);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Selects the area whose id is id or which holds a view with that id; the others are
     * deselected.
     */
    public void selected(int id) {
        for (int i = 0; i < mAreas.length; i++) {
            // findViewById matches the area itself or any view inside it, so a label's id also
            // selects its area. An id in no area deselects all three.
            boolean sel = mAreas[i].findViewById(id) != null;
            mAreas[i].setSelected(sel);
            // 0x00000000 is fully transparent, which clears the highlight.
            mAreas[i].setBackgroundColor(sel ? 0xFFE3F2FD : 0x00000000);
            mLabels[i].setTextColor(sel ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Shows or hides the unread badge of the message tab.
     */
    public void showOrHideNewPrompt(boolean show) {
        mUnreadCount.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the unread badge text and shows it.
     */
    public void setUnreadCountText(int count) {
        // Any count is shown as given, including 0, and showing it also makes the badge visible.
        mUnreadCount.setText(String.valueOf(count));
        mUnreadCount.setVisibility(View.VISIBLE);
    }
}
