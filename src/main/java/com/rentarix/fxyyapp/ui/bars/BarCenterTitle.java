package com.rentarix.fxyyapp.ui.bars;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;

/**
 * Blue bar with a back view on the left ("返回", or "关闭"), a centred title and an optional text
 * on the right.
 */
public class BarCenterTitle {
    private View mBarView;
    private TextView mBack;
    private TextView mTitle;
    private TextView mRight;

    public BarCenterTitle() {
        // Inflated against a throwaway parent so the bar keeps its height from the layout.
        mBarView = LayoutInflater.from(SLDApplication.getInstance()).inflate(R.layout.bar_center_title,
                new FrameLayout(SLDApplication.getInstance()), false);
        mBack = (TextView) mBarView.findViewById(R.id.tv_back);
        mTitle = (TextView) mBarView.findViewById(R.id.tv_title);
        mRight = (TextView) mBarView.findViewById(R.id.tv_right);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * Shows or hides the back view.
     */
    public void setArrowBackVisiable(boolean visiable) {
        // GONE rather than INVISIBLE, so the hidden view takes no space in the bar.
        mBack.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * True makes the back view read "关闭" instead of "返回".
     */
    public void setClose(boolean close) {
        // Changes only the text; whether the back view shows is set by setArrowBackVisiable.
        mBack.setText(close ? "关闭" : "返回");
    }

    /**
     * Sets the right text and shows it.
     */
    public void setRightTxt(String txt) {
        mRight.setText(txt);
        // Setting any text also shows the view; nothing in this class hides it again.
        mRight.setVisibility(View.VISIBLE);
    }

    /**
     * A disabled right text is dimmed and takes no clicks.
     */
    public void setRightEnable(boolean enable) {
        mRight.setEnabled(enable);
        mRight.setAlpha(enable ? 1f : 0.5f);
    }

    /**
     * The listener gets clicks of the right text only.
     */
    public void setOnClickLis(View.OnClickListener lis) {
        // This class gives the back view no listener.
        mRight.setOnClickListener(lis);
    }

    public View getBarView() {
        return mBarView;
    }
}
