package com.rentarix.fxyyapp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.fragment.HomePageFragment_fxyy;
import com.rentarix.fxyyapp.fragment.MyMessageFragment_fxyy;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.bars.BarCenterTitle;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.view.MainFooterView1;

import java.util.ArrayList;

/**
 * Two-tab main screen (home and personal) using the same layout and footer as HospitalMainUI.
 */
@SuppressLint("NewApi")
public class HospitalMainUI_fxyy extends SLDBaseActivity{
    private MainFooterView1 mMainFooterView;
    private ViewPager mVp;
    private HomePageFragment_fxyy mFragHome;
    
    private MyMessageFragment_fxyy mMyMessageFrg;
    private MainFragmentAdapter mFragAdapter;
    private ActionBarAssistant mAssis;
    /**
     * Static and separate from HospitalMainUI.CONTENTHEIGHT; set once from the first non-zero
     * measurement.
     */
    public static int CONTENTHEIGHT = 0;
    /**
     * Set by the first back press and never reset, so any later back press exits.
     */
    private boolean canExit = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragHome = new HomePageFragment_fxyy();
        mMyMessageFrg = new MyMessageFragment_fxyy();
        mAssis = new ActionBarAssistant();
        mVp = (ViewPager) findViewById(R.id.vp);
        mVp.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                if (CONTENTHEIGHT == 0) {
                    CONTENTHEIGHT = mVp.getMeasuredHeight();
                }
            }
        });
        ArrayList<Fragment> frags = new ArrayList<Fragment>();
        frags.add(mFragHome);
        frags.add(mMyMessageFrg);
        mFragAdapter = new MainFragmentAdapter(getSupportFragmentManager(),
                frags);
        mVp.setAdapter(mFragAdapter);
        mMainFooterView = (MainFooterView1) findViewById(R.id.custom_footer);
        mMainFooterView.setOnItemClickListener(new MainFooterView1.OnItemClickListener() {
            @Override
            public void onFootItemClick(int clickViewId) {
                mFragHome.releaseAuto();
                switch (clickViewId) {
                    case R.id.ll_home_area:
                        mVp.setCurrentItem(0);
                        mAssis.selectHomePageBar();
                        mFragHome.resetAuto();
                        break;
                    case R.id.ll_personal_area:
                        mVp.setCurrentItem(1);
                        mAssis.selectPersinal();
                        break;
                        
                }
            }
        });
        // Sets mCur and the footer selection after the footer view is found; until then
        // getActionbar returns null.
        mAssis.selectHomePageBar();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The soft keyboard is hidden each time the screen comes back to the front.
        hideSoftKeyboard();
    }
    
    @Override
    protected View setCustomeActionbar() {
        return mAssis.getActionbar();
    }
    
    @Override
    protected int setLayoutResourseID() {
        return R.layout.layout_main;
    }
    
    
    @Override
    public void onUpdateUI(SLDResponse response) {

    }
    
    /**
     * Zero or below hides the footer badge; a positive count sets its text.
     */
    private void updateUnreadCount() {
        int unreadCount = SQLManager.getInstance().queryUnreadCount();
        if (unreadCount <= 0) {
            mMainFooterView.showOrHideNewPrompt(false);
        }
        else {
            mMainFooterView.setUnreadCountText(unreadCount);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (canExit) {
                ret = super.onKeyDown(keyCode, event);
            } else {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                canExit = true;
            }
        }
        return ret;
    }

    class ActionBarAssistant implements View.OnClickListener{
        private BarCenterTitle mPersional;
        private BarCenterTitle mBarHome;

        private View mCur;
        
        public ActionBarAssistant() {
            mBarHome = new BarCenterTitle();
            mBarHome.setArrowBackVisiable(false);
            mBarHome.setTitle(R.string.app_name);
            
            
            mPersional = new BarCenterTitle();
            mPersional.setArrowBackVisiable(false);
            mPersional.setTitle(R.string.my_information);
            mPersional.setOnClickLis(this);
        }
        
        public View getActionbar() {
            return mCur;
        }

        public void selectHomePageBar() {
            mCur = mBarHome.getBarView();
            // Unlike HospitalMainUI, the footer is selected by the area id that the click listener
            // also reports.
            mMainFooterView.selected(R.id.ll_home_area);
            showActionbar(true);
        }

        
        public void selectPersinal() {
            mCur = mPersional.getBarView();
            mMainFooterView.selected(R.id.ll_personal_area);
            showActionbar(true);
        }

        /**
         * No bar here registers a view that needs handling, so clicks do nothing.
         */
        @Override
        public void onClick(View v) {
        }
        
        
        
    }

    class MainFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFrags;

        public MainFragmentAdapter(FragmentManager fm, ArrayList<Fragment> frags) {
            super(fm);
            mFrags = frags;
        }

        @Override
        public Fragment getItem(int pos) {
            return mFrags.get(pos);
        }

        @Override
        public int getCount() {
            return mFrags.size();
        }

    }

}
