/*
 * Inflates the home bar layout once and returns that same view on each getBarView call.
 */
package com.rentarix.fxyyapp.ui.bars;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;

/**
 * Blue bar showing the app name centred.
 */
public class BarHome {
    private View mBarView;

    public BarHome() {
        // With attachToRoot false, the FrameLayout only supplies layout params and the bar stays
        // unattached.
        mBarView = LayoutInflater.from(SLDApplication.getInstance()).inflate(R.layout.bar_home,
                new FrameLayout(SLDApplication.getInstance()), false);
    }

    public View getBarView() {
        return mBarView;
    }
}
