/*
 * Drives an AutoSViewPager from an array of drawable ids. start builds one dot view per image,
 * installs an adapter that creates an ImageView per page, and keeps the dots in step through a
 * page listener. Paging is a Runnable on the main looper that reposts itself every INTERVAL
 * milliseconds. stopAutoTimer removes it, and start calls stopAutoTimer first, so repeated starts
 * never run two loops.
 */
package com.rentarix.fxyyapp.ui.mainassistant;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.pluge.ui.AutoSViewPager;

/**
 * Runs the home banner: one image page and one dot per picture, moving to the next page (wrapping)
 * every 3 seconds until stopAutoTimer. The title view is left as the layout has it.
 */
public class ASPAssistant {
    private static final long INTERVAL = 3000;
    private static final int DOT_SELECTED = 0xFF2196F3;
    private static final int DOT_NORMAL = 0xFFFFFFFF;
    private AutoSViewPager mPager;
    private LinearLayout mDots;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCount;
    private Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // With one image or none, the runnable does nothing and does not repost, so paging
            // stops by itself.
            if (mCount > 1) {
                // Wraps to the first page: with 3 images, page 2 goes to (2 + 1) % 3 = 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mCount);
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public ASPAssistant(AutoSViewPager pager, LinearLayout dots, TextView title) {
        mPager = pager;
        mDots = dots;
    }

    public void start(final int[] resIds) {
        stopAutoTimer();
        mCount = resIds.length;
        mDots.removeAllViews();
        // Eight density-independent pixels: at density 2.0 each dot is 16 px square, with 8 px
        // margins on either side.
        int size = (int) (8 * mDots.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mCount; i++) {
            View dot = new View(mDots.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            mDots.addView(dot, lp);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return resIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(resIds[position]);
                // The ImageView itself is the page key, which is why isViewFromObject compares by
                // identity.
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
        // The listener only fires on later page changes, so the dot for the page shown now is
        // marked by hand.
        markDot(mPager.getCurrentItem());
        mHandler.postDelayed(mNext, INTERVAL);
    }

    public void stopAutoTimer() {
        mHandler.removeCallbacks(mNext);
    }

    private void markDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            mDots.getChildAt(i).setBackgroundColor(i == position ? DOT_SELECTED : DOT_NORMAL);
        }
    }
}
