package com.rentarix.fxyyapp.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.fragment.HomePageFragment_fxyy;
import com.rentarix.fxyyapp.fragment.MsgFragment;
import com.rentarix.fxyyapp.fragment.MyMessageFragment;
import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.pluge.dialog.CCPAlertBuilder;
import com.rentarix.fxyyapp.pluge.dialog.CCPAlertDialog;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.bars.BarCenterTitle;
import com.rentarix.fxyyapp.ui.bars.BarHome;
import com.rentarix.fxyyapp.ui.bars.BarMsg;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.util.Global;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.QRCodeUtil;
import com.rentarix.fxyyapp.util.ToastUtil;
import com.rentarix.fxyyapp.view.MainFooterView1;

import java.util.ArrayList;

/**
 * Main screen with a pager of three fragments (home, messages, personal) driven by the footer
 * tabs, plus the action bar that matches the selected tab.
 */
@SuppressLint("NewApi")
public class HospitalMainUI extends SLDBaseActivity{
    private MainFooterView1 mMainFooterView;
    private ViewPager mVp;
    private HomePageFragment_fxyy mFragHome;
    private MsgFragment mMsgFragment;
    
    private MyMessageFragment mMyMessageFrg;
    private MainFragmentAdapter mFragAdapter;
    
    private CCPAlertDialog mSDKErrorDialog;
    private ActionBarAssistant mAssis;
    private ConsultInfo mConsultInfoObj;
    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK is
     * treated as a scanned QR code.
     */
    private final int REQUEST_CODE_QRCODE = 34661;
    /**
     * Static and shared by every instance: once set from the first non-zero measurement it is
     * never refreshed, so later size changes are ignored.
     */
    public static int CONTENTHEIGHT = 0;
    
    /**
     * Set by the first back press and never reset, so any later back press exits, however long
     * afterwards.
     */
    private boolean canExit = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the fragments and action bar helper exist, so the dialog it may show must
        // not depend on them.
        judgeLogin();
        mMsgFragment = new MsgFragment();
        mFragHome = new HomePageFragment_fxyy();
        mMyMessageFrg = new MyMessageFragment();
        // Must be created before showActionbar, because setCustomeActionbar reads the bar view
        // from mAssis.
        mAssis = new ActionBarAssistant();
        showActionbar(true);
        mVp = (ViewPager) findViewById(R.id.vp);
        mVp.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                // Measured once on the first layout pass that reports a height; the message
                // fragment is told so it can size its empty view.
                if (CONTENTHEIGHT == 0) {
                    CONTENTHEIGHT = mVp.getMeasuredHeight();
                    if (mMsgFragment != null) {
                        mMsgFragment.setComUiEmptyHeight();
                    }
                }
            }
        });
        ArrayList<Fragment> frags = new ArrayList<Fragment>();
        frags.add(mFragHome);
        frags.add(mMsgFragment);
        frags.add(mMyMessageFrg);
        mFragAdapter = new MainFragmentAdapter(getSupportFragmentManager(),
                frags);
        mVp.setAdapter(mFragAdapter);
        mMainFooterView = (MainFooterView1) findViewById(R.id.custom_footer);
        mMainFooterView.setOnItemClickListener(new MainFooterView1.OnItemClickListener() {
            @Override
            public void onFootItemClick(int clickViewId) {
                // Home auto behaviour is released on every tab tap and resumed only when the home
                // tab is chosen.
                mFragHome.releaseAuto();
                switch (clickViewId) {
                    case R.id.ll_home_area:
                        mVp.setCurrentItem(0);
                        mAssis.selectHomePageBar();
                        mFragHome.resetAuto();
                        break;
                    case R.id.ll_msg_area:
                        mVp.setCurrentItem(1);
                        mAssis.selectMsg();
                        break;
                    case R.id.ll_personal_area:
                        mVp.setCurrentItem(2);
                        mAssis.selectPersinal();
                        break;
                        
                }
            }
        });
        // Only these actions reach handleReceiver; a new action must be added here as well as
        // handled there.
        registerReceiver(new String[]{"com.hisun.rentarix.intent.CASIntent.INTENT_NEW_PRIVATE_DOCTOR",
                "com.hisun.rentarix.intent.CASIntent.INTENT_IM_RECIVE",
                "com.hisun.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP",
                "com.hisun.rentarix.intent.CASIntent.INTENT_CONNECT_CCP",
                "com.hisun.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT"
                });
        // Registers with the voice service only when it is not online, so a repeat call while
        // connected does nothing.
        checkSDKRegister();
        //更新字典表
        Global.updateDicData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Unread count is refreshed on each resume as well as on each IM receive broadcast.
        updateUnreadCount();
    }
    
    //检测云通讯是否已注册
    private void checkSDKRegister(){
        if(!RLVoiceHelper.getInstance().isOnline()){
            RLVoiceHelper.getInstance().registerCCP();
        }
    }
    
    private void judgeLogin() {
        // Only a launch carrying login "loginAct" checks for consult user info; any other or empty
        // value skips the prompt.
        if (this.getIntent().hasExtra("login")) {
            String login = this.getIntent().getExtras().getString("login");
            if (!TextUtils.isEmpty(login)) {
                if (login.equals("loginAct")) {

                    if (!queryConsultUserInfo()) {
                        showAlertDialog();
                    }

                }
            }
        }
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
    
    @Override
    public void handleReceiver(Intent intent) {
        super.handleReceiver(intent);
        // Null intents and intents without an action are ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("com.hisun.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP".equals(intent.getAction())) {
            showSDKAlert(intent.getStringExtra("data"));
        }
        else if ("com.hisun.rentarix.intent.CASIntent.INTENT_CONNECT_CCP".equals(intent.getAction())) {
            // A reconnect closes any open connection error dialog and clears the field so a later
            // failure builds a new one.
            if(mSDKErrorDialog != null){
                mSDKErrorDialog.dismiss();
                mSDKErrorDialog = null;
            }
        }
        else if ("com.hisun.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT".equals(intent.getAction())) {
            //退出账号
            LoginStateUtil.logout();
            finish();
        }
        else if (intent.getAction().equals("com.hisun.rentarix.intent.CASIntent.INTENT_IM_RECIVE")) {
            updateUnreadCount();
        }
        else if (intent.getAction().equals("com.hisun.rentarix.intent.CASIntent.INTENT_NEW_PRIVATE_DOCTOR")) {
            mAssis.mBarMsg.showOrHideNewAttentionPrompt(true);
        }
    }
    
    private void updateUnreadCount() {
        int unreadCount = SQLManager.getInstance().queryUnreadCount();
        // Zero or a negative count hides the footer badge; a positive count sets its text.
        if (unreadCount <= 0) {
            mMainFooterView.showOrHideNewPrompt(false);
        }
        else {
            mMainFooterView.setUnreadCountText(unreadCount);
        }
    }
    
    private void showSDKAlert(String error){
    	// At most one error dialog is kept; an older one is dismissed before a new one is built.
    	if(mSDKErrorDialog != null){
            mSDKErrorDialog.dismiss();
            mSDKErrorDialog = null;    		
    	}
        mSDKErrorDialog = new CCPAlertBuilder(this)
				.setTitle("提示")
				.setMessage("服务器连接失败，原因：" + error)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSDKErrorDialog.dismiss();
						// Exit sends the user to the login screen and closes this activity.
						CCPAppManager.startLoginUI(HospitalMainUI.this);
						finish();
					}
				})
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSDKErrorDialog.dismiss();
						// Retry only re-registers; the dialog comes back if a new disconnect
						// broadcast arrives.
						checkSDKRegister();
					}
				})
				.setCancleble(false).create();
        mSDKErrorDialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_QRCODE == requestCode && resultCode == RESULT_OK
                && data != null) {
            String qrcode = data.getStringExtra("result");
            QRCodeUtil qru = new QRCodeUtil();
            qru.handler(new QRCodeUtil.OnBusinessQRResult() {
                @Override
                public void onPatientQRResult(String userId) {
                    Intent i = new Intent(HospitalMainUI.this,QRResultUI.class);
                    i.putExtra("com.hisun.rentarix.intent.CASIntent.ACTION_CONSULT_INFO", userId);
                    i.putExtra("CAPTUREACTIVITY.ISPATIENT", true);
                    startActivity(i);
                }

                @Override
                public void onFailed(String qrCodeRet) {
                    ToastUtil.showMessage(qrCodeRet);
                }

                @Override
                public void onDoctorQRResult(String voip) {
                    Intent i = new Intent(HospitalMainUI.this,QRResultUI.class);
                    i.putExtra("com.hisun.rentarix.intent.CASIntent.ACTION_CONSULT_INFO", voip);
                    i.putExtra("CAPTUREACTIVITY.ISPATIENT", false);
                    startActivity(i);
                }
            },qrcode);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back return false without calling super.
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
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity.
        if(mSDKErrorDialog != null){
            mSDKErrorDialog.dismiss();
            mSDKErrorDialog = null;
        }
    }

    /**
     * Keeps the bar view for the current tab in mCur; each select method swaps it and redraws the
     * action bar through showActionbar.
     */
    class ActionBarAssistant implements View.OnClickListener{
        private BarHome mBarHome;
        private BarCenterTitle mPersional;
        private BarCenterTitle mBarInHos;
        private BarMsg mBarMsg;

        private View mCur;
        
        public ActionBarAssistant() {
            mBarHome = new BarHome();
            mBarInHos = new BarCenterTitle();
            mBarInHos.setTitle(R.string.inhos);
            mBarMsg = new BarMsg();
            // The home bar is the starting bar, read by setCustomeActionbar during showActionbar
            // in onCreate.
            mCur = mBarHome.getBarView();
            mPersional = new BarCenterTitle();
            mPersional.setArrowBackVisiable(false);
            mPersional.setTitle(R.string.my_information);
            mBarInHos.setOnClickLis(this);
            mBarMsg.setOnClickLis(this);
            mPersional.setOnClickLis(this);
        }
        
        public View getActionbar() {
            return mCur;
        }

        public void selectHomePageBar() {
            mCur = mBarHome.getBarView();
            mMainFooterView.selected(R.id.tv_home_inhos);
            showActionbar(true);
        }
        
        public void selectInHos() {
            mCur = mBarInHos.getBarView();
            mMainFooterView.selected(R.id.tv_home_inhos);
            showActionbar(true);
        }
        
        public void selectMsg() {
            mCur = mBarMsg.getBarView();
            showActionbar(true);
        }
        
        public void selectPersinal() {
            mCur = mPersional.getBarView();
            showActionbar(true);
        }

        @Override
        public void onClick(View v) {
            // Switches the message fragment between its message and attention views and keeps the
            // bar tabs in step; opening attention also clears the new-attention prompt.
            switch (v.getId()) {
            case R.id.iv_homebar_msg:
                if (mMsgFragment != null) {
                    mMsgFragment.showMsgFragment();
                }
                mBarMsg.selectMsg();
                break;
            case R.id.iv_homebar_attention:
                if (mMsgFragment != null) {
                    mMsgFragment.showAttentionFragment();
                }
                mBarMsg.selectAttention();
                mBarMsg.showOrHideNewAttentionPrompt(false);
                break;
                
            }
        }
        
        
        
    }

    /**
     * Pages come straight from the given list, so its order sets the pager indices.
     */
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

    /**
     * 添加健康档案弹出框
     */
    private void showAlertDialog() {
        CCPAlertBuilder alertBuilder = new CCPAlertBuilder(HospitalMainUI.this);
        alertBuilder.setMessage(R.string.the_specific_content);
        alertBuilder.setNegativeButton(R.string.perfect_information, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(HospitalMainUI.this, PersonalUI.class);
                startActivity(intent);
            }
        });
        alertBuilder.setPositiveButton(R.string.take_look_at_again, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * True only when a stored record has a non-empty as_id; the record is kept in mConsultInfoObj.
     */
    private boolean queryConsultUserInfo() {
        mConsultInfoObj = SQLManager.getInstance().queryConsultUserInfo();
        if (mConsultInfoObj != null && !TextUtils.isEmpty(mConsultInfoObj.getAs_id())) {
            return true;
        }
        return false;
    }
}
