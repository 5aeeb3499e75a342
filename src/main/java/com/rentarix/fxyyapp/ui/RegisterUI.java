/*
 * Registration entry screen that validates a phone number locally, asks the server whether it is
 * already registered, and moves on to the password screen when it is not. A tap on the bar's right
 * text runs doNext, which sends the check through SLDService. The callback turns the reply into a
 * message code for mHandler, which closes the loading dialog and then either opens
 * RegistSetPassWordTwoUI or shows a toast. Text watchers on both fields keep the submit button and
 * the clear icons in step with the field contents. A broadcast with the closing action finishes
 * the screen.
 */
package com.rentarix.fxyyapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.pluge.dialog.CCPAlertBuilder;
import com.rentarix.fxyyapp.pluge.dialog.CCPAlertDialog;
import com.rentarix.fxyyapp.pluge.model.Document;
import com.rentarix.fxyyapp.pluge.ui.CASActivity;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.bars.BarCenterTitle;
import com.rentarix.fxyyapp.util.BindView;
import com.rentarix.fxyyapp.util.CheckUtil;
import com.rentarix.fxyyapp.util.LogUtil;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.ToastUtil;
import com.rentarix.fxyyapp.util.WebUtil;

/**
 * Registration screen. The bar's "next" action checks whether the phone number can register and,
 * if it can, opens RegistSetPassWordTwoUI. The submit button only checks the password length, the phone
 * format and whether the password appears inside the phone number.
 */
public class RegisterUI extends CASActivity implements TextView.OnEditorActionListener  {

    public static final String TAG = LogUtil.getLogUtilsTag(RegisterUI.class);

    private EditText mAccountEdt;
    private EditText mPasswordEdt;

    private static Drawable mIconSearchClear;
    private static Drawable mIconPhone;
    private static Drawable mIconPassword;
    private CCPAlertDialog mDialog;
    private String mStrAccount;
    private String mStrPwd;
    private Button mMakeSure;  // 提交数据
    private BarCenterTitle mBar;
    /**
     * Horizontal padding in pixels, read from the 15dp dimension in onCreate and applied again
     * each time a clear icon is shown.
     */
    private int mP15;


    @BindView(id = R.id.tv_prot)
    private TextView mTvPro;
    /**
     * Message codes sent from mSLDUICallback to mHandler; each of them also closes the loading
     * dialog.
     */
    private final int WHAT_CAN_REGISTER = 0;
    private final int WHAT_CANOT_REGISTER = 1;
    private final int WHAT_ERROR = 2;

    // 设置帮助类的回调信息
    private SLDUICallback mSLDUICallback = new SLDUICallback(){
        @Override
        public void onResponse(SLDResponse response) {
            // Only a non-null response with data is parsed. A body result of "1" means the number
            // is already registered, and any other value, null included, is taken as free to
            // register.
            if (response != null && response.getData() != null) {
                final String json = (String) response.getData();
                final String isRegister = SCParser.parseBodyResult(json);
                if ("1".equals(isRegister)) { // 已注册
                    mHandler.sendEmptyMessage(WHAT_CANOT_REGISTER);
                } else {// 未注册
                    mHandler.sendEmptyMessage(WHAT_CAN_REGISTER);
                }
            }
        }
        @Override
        public void onException(String reason) {
            // Posting WHAT_ERROR lets the handler close the loading dialog, and the reason text is
            // shown as a toast.
            mHandler.sendEmptyMessage(WHAT_ERROR);
            ToastUtil.showMessage(reason);
        }
    };

    /** Handle */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every code, so the loading dialog opened in isRegister is closed whatever
            // the outcome.
            closedLoadingDialog();
            switch (msg.what) {
                case WHAT_ERROR:
                    break;
                case WHAT_CAN_REGISTER:
                    handleAuthCodeReceiver();
                    break;
                case WHAT_CANOT_REGISTER:
                    ToastUtil.showMessage("用户已注册,如忘记密码请通过登陆界面的\"忘记密码\"方式找回");
                    break;
                default:
                    break;
            }
        };
    };

    /** 添加 手机号/密码 监听事件 */
    private void addTextChangeListener(){
        mAccountEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both enable checks run. setRegistBtnEnabled runs last and also trims, so a field
                // holding only spaces leaves the submit button disabled.
                handleRegEnable();
                setRegistBtnEnabled();
                // The clear icon is drawn on the right only while there is text; the touch
                // listener below treats taps on that edge as a request to clear.
                if (TextUtils.isEmpty(s)) {
                    mAccountEdt.setCompoundDrawablesWithIntrinsicBounds(mIconPhone, null, null, null);
                }else{
                    mAccountEdt.setCompoundDrawablesWithIntrinsicBounds(mIconPhone, null, mIconSearchClear, null);
                    mAccountEdt.setPadding(mP15, 0, mP15, 0);
                }
            }
        });

        mPasswordEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same enabling and icon logic as the phone field, so a change in either field
                // re-evaluates both.
                handleRegEnable();
                setRegistBtnEnabled();
                if (TextUtils.isEmpty(s)) {
                    mPasswordEdt.setCompoundDrawablesWithIntrinsicBounds(mIconPassword, null, null, null);
                }else{
                    mPasswordEdt.setCompoundDrawablesWithIntrinsicBounds(mIconPassword, null, mIconSearchClear, null);
                    mPasswordEdt.setPadding(mP15, 0, mP15, 0);
                }
            }
        });

        // 手机号输入框点击事件
        mAccountEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A release within 38 pixels of the right edge counts as a tap on the
                        // clear icon, but only when the field has text.
                        int curX = (int) event.getX();
                        if(curX > v.getWidth()-38 && !TextUtils.isEmpty(mAccountEdt.getText())){
                            mAccountEdt.setText("");
                            // After clearing, the touch is still passed to the field with its
                            // input type set to TYPE_NULL, so it is handled without bringing up
                            // the soft keyboard. The original type is then restored so typing
                            // works as before.
                            int cacheInputType = mAccountEdt.getInputType();// backup the input type
                            mAccountEdt.setInputType(InputType.TYPE_NULL);// disable soft input
                            mAccountEdt.onTouchEvent(event);// call native handler
                            mAccountEdt.setInputType(cacheInputType);// restore input type
                            // Returning true consumes the release, so the default touch handling
                            // does not run a second time.
                            ret = true;
                        }
                        break;
                }
                return ret;
            }
        });

        // 密码输入框点击事件
        mPasswordEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        if(curX > v.getWidth()-38 && !TextUtils.isEmpty(mPasswordEdt.getText())){
                            // Unlike the phone field, the password field is cleared without
                            // forwarding the release to the field.
                            mPasswordEdt.setText("");
                            ret = true;
                        }
                        break;
                }
                return ret;
            }
        });

        // The Done key on the password keyboard submits through onEditorAction.
        mPasswordEdt.setOnEditorActionListener(this);

        // Registered while the views are set up, so the screen reacts to the closing broadcast
        // through handleReceiver from then on.
        registerReceiver(new String[]{"com.hisun.rentarix.action_activity_closed"});
    }

    @Override
    public void handleReceiver(Intent intent) {
        // Any broadcast with this action closes the registration screen, whichever screen sent it.
        if("com.hisun.rentarix.action_activity_closed".equals(intent.getAction())){
            this.finish();
        }
    }

    protected void handleRegEnable() {
        // Enables submit when both fields have at least one character, spaces included.
        if (mAccountEdt.getText().length() > 0 && mPasswordEdt.getText().length() > 0) {
            mMakeSure.setEnabled(true);
            mMakeSure.setTextColor(getResources().getColor(R.color.white));
        } else {
            mMakeSure.setEnabled(false);
            mMakeSure.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    protected View setCustomeActionbar() {
        return mBar.getBarView();
    }

    @Override
    protected int setLayoutResourseID() {
        return R.layout.register_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView so the text watchers have this padding to apply.
        mP15 = (int) getResources().getDimension(R.dimen.dp_15);
        mBar = new BarCenterTitle();
        mBar.setClose(true);
        mBar.setTitle(R.string.register_num);
        mBar.setRightTxt(getResources().getString(R.string.register_next));
        mBar.setRightEnable(true);
        mBar.setOnClickLis(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Only the bar's right text view starts the check; other views that reach this
                // listener do nothing.
                if (R.id.tv_right == id) {
                   hideSoftKeyboard();
                   doNext();
                }
            }
        });
        showActionbar(true);
        initView();
    }

    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a password dialog that is still open from outliving the activity.
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
    private void initView() {

        mAccountEdt = (EditText) findViewById(R.id.phoneText);
        mPasswordEdt = (EditText) findViewById(R.id.passwordText);
        mMakeSure = (Button) findViewById(R.id.make_sure);
        mAccountEdt.requestFocus();
        // Submit starts disabled because both fields start empty, and only the text watchers
        // enable it.
        mMakeSure.setEnabled(false);

        addTextChangeListener();

        Resources res = getResources();
        mIconSearchClear = res.getDrawable(R.drawable.search_clear);

        mIconPhone = res.getDrawable(R.drawable.fxyy_login_phone);
        mIconPassword = res.getDrawable(R.drawable.fxyy_login_password);


        // 提交注册信息
        mMakeSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        mMakeSure.setEnabled(false);
        mTvPro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebUtil.openWebPage("http://license.example:8080/license/fxyy-license.html", "",
                    "<<纷享医缘软件许可协议及隐私政策>>");
            }
        });
    }

    // 点击提交进行判断
    private void doCommit() {
        mStrAccount = mAccountEdt.getText().toString(); // 手机号
        mStrPwd = mPasswordEdt.getText().toString(); // 密码
        // The password must be 6 to 16 characters long. With 5 or 17 characters the tip toast is
        // shown and the phone number is not checked.
        int len = mPasswordEdt.getText().length();
        if (len < 6 || len > 16) {
            Toast.makeText(this, getString(R.string.verify_password_tip), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Only the trimmed, formatted number is validated, while mStrAccount keeps the raw
            // text that checkPhonePwd uses.
            String phoneNumber = mAccountEdt.getText().toString().trim();
            phoneNumber = CheckUtil.formatMobileNumber(phoneNumber);
            boolean checkMDN = CheckUtil.checkMDN(phoneNumber, true);
            if (!checkMDN) {
                Toast toast = Toast.makeText(this,"你输入的不是一个有效的手机号码",Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            // Example: phone 13812345678 with password 345678 contains the password, so the dialog
            // opens and hideSoftKeyboard is skipped.
            boolean flag = checkPhonePwd();
            if (flag) {
                showDialog();
                return;
            }
        }
        // Reached after the length tip or when every check passes; an invalid phone number returns
        // earlier without hiding the keyboard.
        hideSoftKeyboard();
    }
    
    // 点击下一步进行验证
    private void doNext() {
        mStrAccount = mAccountEdt.getText().toString();  // 手机号
        String phoneNumber  = mAccountEdt.getText().toString().trim();
        // Validation uses the formatted number, and that same number is sent to the server.
        phoneNumber = CheckUtil.formatMobileNumber(phoneNumber);
        boolean checkMDN = CheckUtil.checkMDN(phoneNumber, true);
        if(!checkMDN){
            Toast toast = Toast.makeText(this,"你输入的不是一个有效的手机号码",Toast.LENGTH_SHORT);
            toast.show();
        }else{
            // The keyboard is hidden only when the request is actually sent.
            isRegister(phoneNumber);
            hideSoftKeyboard();
        }
    }

    /**
     * 显示弹出的对话框
     * 
     */
    private void showDialog() {
        // Clearing the field on confirm also disables submit, through the password watcher.
        CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
        alertBuilder.setMessage("密码不能为手机号后六位");
        alertBuilder.setPositiveButton(R.string.app_verify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStrPwd = "";
                mPasswordEdt.setText(null);
                dialog.dismiss();
            }
        });
        mDialog = alertBuilder.create();
        // Hides the negative button so confirm is the only button shown.
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        mDialog.show();
    }

    // 判断手机号是否包含密码
    private boolean checkPhonePwd() {
        boolean flag = false ;
        // Returns false when either value is empty, so an empty password is never treated as
        // contained in the phone number.
        if(!TextUtils.isEmpty(mStrAccount) && !TextUtils.isEmpty(mStrPwd)){
            flag = mStrAccount.contains(mStrPwd);
        }
        return flag ;
    }
    
    /**
     * 联网检测注册号码是否可以注册
     * @param phone
     */
    private void isRegister(String phone) {
    	// The loading dialog stays up until mHandler receives one of the three codes.
    	showLoadingDialog();
        SLDService.getInstance().isRegister(phone, mSLDUICallback);
    }

    /**
     * 跳转到设置密码界面
     */
    protected void handleAuthCodeReceiver() {
        Intent intent = new Intent(this, RegistSetPassWordTwoUI.class);
        // The phone number is read again from the field instead of being taken from the request,
        // so text edited while the check ran is what gets passed on.
        String phone = CheckUtil.formatMobileNumber(mAccountEdt.getText().toString().trim());
        // The full form is the formatted number with the +86 prefix and a space in front; register
        // type 0 is passed along with it.
        intent.putExtra("extra_full_phone", "+86"+" "+phone);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_register_type",0);
        startActivity(intent);
    }

    // 设置提交按钮是否可以点击
    private void setRegistBtnEnabled() {

        // Both fields must hold non-blank text. This call runs after handleRegEnable and decides
        // the final enabled state.
        boolean retVal = checkInput(new Editable[] { mAccountEdt.getText(), mPasswordEdt.getText() });
        mMakeSure.setEnabled(retVal);

        if (retVal) {
            mMakeSure.setTextColor(getResources().getColor(R.color.white));
        } else {
            mMakeSure.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // 检查输入是否都不为空
    private boolean checkInput(Editable[] editables) {

        for (int i = 0; i < editables.length; i++) {
            // A null entry, or one that is blank after trimming, fails at once; an empty array
            // passes.
            if (editables[i] == null || editables[i].toString().trim().length() == 0) {
                return false;
            }
        }

        return true;
   }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the keyboard each time the screen comes back to the front, which matches the
        // initial focus on the phone field.
        displaySoftKeyboard();
    }

    @Override
    protected void onUpdateUI(Document pDoc) throws Exception {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE submits, but true is returned for every action, so each editor
        // action is reported as handled.
        switch (actionId) {
        case EditorInfo.IME_ACTION_DONE:
            doCommit();
            break;
        default:
            break;
        }
        return true;
    }

}
