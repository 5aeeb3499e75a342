package com.rentarix.fxyyapp.pluge.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the home banner; ASPAssistant drives its pages.
 */
public class AutoSViewPager extends ViewPager {

    /**
     * The two-argument constructor lets layouts inflate this pager from XML.
     */
    public AutoSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
