/*
 * Last step of phone registration: the user sets a password, which is checked locally and then
 * sent with the phone number and SMS code to be verified. The result arrives in onUpdateUI as an
 * auth document. After storing it and marking the app logged in, the screen creates the
 * server-side user record, then fetches and stores the full profile, and finally opens the main
 * screen. Each network callback reports through sendMessage to mUserHandler, whose message codes
 * chain the steps: 2 after the record is created, 1 after the profile is stored, 0 for any
 * failure.
 */
package com.rentarix.fxyyapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.pluge.model.ClientAuthInfo;
import com.rentarix.fxyyapp.pluge.model.Document;
import com.rentarix.fxyyapp.pluge.service.ContactService;
import com.rentarix.fxyyapp.pluge.ui.CASActivity;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.bars.BarCenterTitle;
import com.rentarix.fxyyapp.ui.im.DialogManager;
import com.rentarix.fxyyapp.util.GenerateUtils;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.ToastUtil;

public class RegistSetPassWordTwoUI extends CASActivity {
	private BarCenterTitle mBar;

	/**
	 * 完整的手机号
	 */
	private String mLongMobile;
	/**
	 * 截取后的手机号
	 */
	private String mShortMobile;
	/**
	 * 验证码
	 */
	private String mAuthSmsCode;
	/**
	 * 输入的密码
	 */
	private String mPassword;
	/**
	 * 确认密码
	 */
	private String mConfirmPassword;
	private EditText mPasswordText, mAgainPasswordText;
	/**
	 * Registration type from the Intent, -1 when absent, passed unchanged to the verify request.
	 */
	private int mRegisterType;

	@Override
	protected int setLayoutResourseID() {
		return R.layout.setpassword_activity;
	}

	@Override
	protected void onActionbarBack(View v) {
		super.onActionbarBack(v);
		finish();
	}

	/**
	 * Both phone extras are required; if either is missing the screen closes before the views are
	 * set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLongMobile = getIntent().getExtras().getString("extra_full_phone");
		mShortMobile = getIntent().getExtras().getString("extra_phone");
		mAuthSmsCode = getIntent().getExtras().getString("extra_verify_code");
		mRegisterType = getIntent().getExtras().getInt("extra_register_type", -1);
		if (TextUtils.isEmpty(mLongMobile) || TextUtils.isEmpty(mShortMobile)) {
			finish();
			return;
		}
		initview();
	}

	@Override
	protected View setCustomeActionbar() {
		return mBar.getBarView();
	}

	private void initview() {
		mBar = new BarCenterTitle();
		mBar.setClose(true);
		mBar.setTitle(R.string.set_a_password);
		mBar.setRightTxt(getString(R.string.app_finish));
		showActionbar(true);
		mPasswordText = (EditText) findViewById(R.id.passwordText);
		mAgainPasswordText = (EditText) findViewById(R.id.againPasswordText);
		// The right-hand text of the bar, the finish label, submits the form.
		mBar.setOnClickLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleSetPassword();
			}
		});

	}

	/**
	 * Hides the keyboard, then hands the short phone number, SMS code, validated password and
	 * register type to ContactService for registration verification.
	 */
	protected void handleAuthRequest() {
		hideSoftKeyboard();
		ContactService.getInstance().handleRegisterVerify(this, mShortMobile, mAuthSmsCode, mPassword, mRegisterType);
	}

	/**
	 * Checks run in order and stop at the first failure: mismatch, then a length outside 6 to 16,
	 * then GenerateUtils.checkChar. E.g. "abc12" typed identically in both fields still fails on
	 * its length of 5.
	 */
	private void handleSetPassword() {
		mPassword = mPasswordText.getText().toString();
		mConfirmPassword = mAgainPasswordText.getText().toString();
		if (!mPassword.equals(mConfirmPassword)) {
			DialogManager.showDialog(RegistSetPassWordTwoUI.this, R.string.regbymobile_reg_setpwd_alert_title,
					R.string.regbymobile_reg_setpwd_alert_diff, false);
		} else if (mPassword.length() < 6 || mPassword.length() > 16) {
			DialogManager.showDialog(RegistSetPassWordTwoUI.this, R.string.regbymobile_reg_setpwd_alert_title,
					R.string.verify_password_tip, false);
		} else {
			boolean isChiness = GenerateUtils.checkChar(mPassword);
			if (isChiness) {
				DialogManager.showDialog(RegistSetPassWordTwoUI.this, R.string.regbymobile_reg_setpwd_alert_title,
						R.string.verify_password_using_chinese, false);
			} else {
				handleAuthRequest();
			}
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Only request key "101011" is handled, and its document is cast to ClientAuthInfo.
		if ("101011".equals(doc.getRequestKey())) {
			ClientAuthInfo authInfo = (ClientAuthInfo) doc;
			// When the auth result has no user id, the full phone number is used, so the following
			// login steps always get an id.
			if (TextUtils.isEmpty(authInfo.getUserid())) {
				authInfo.setUserid(mLongMobile);
			}
			CCPAppManager.checkChangeUserForLogin(authInfo.getUserid());
			SQLManager.getInstance().saveTableAfterAuth(authInfo);
			CCPAppManager.handleActiveAction(this, authInfo);
			LoginStateUtil.login();
			LoginStateUtil.writePhone(mShortMobile);
			showLoadingDialog();
			// Creates the account with the short phone number and a default name. A body status of
			// "1" moves on to the profile query; any other status is reported as a failure.
			SLDService.insertUserInfo(mShortMobile, "用户", new SLDUICallback() {

				@Override
				public void onResponse(SLDResponse response) {
					if (response != null && response.getData() != null) {
						String body = (String) response.getData();
						String status = SCParser.parseBodyResult(body);
						if ("1".equals(status)) {
							sendMessage("", 2);
						} else {
							sendMessage("注册失败，原因：后台保存数据异常", 0);
						}
					} else {
						sendMessage("注册失败，原因：服务器获取数据失败", 0);
					}

				}

				@Override
				public void onException(String msg) {
					sendMessage(msg, 0);
				}
			});
		}
	}

	/**
	 * Built with no Looper argument, so messages run on the thread that constructed the activity.
	 * Callback results reach the UI through it in the order they were posted.
	 */
	@SuppressLint("HandlerLeak")
	private android.os.Handler mUserHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the loading dialog and shows the message text when there is one.
			case 0:// 失败提示
				closedLoadingDialog();
				if (msg.obj != null) {
					String excep = (String) msg.obj;
					ToastUtil.showMessage("" + excep);
				}
				break;
			// Broadcasts so that screens listening for this action can close, then opens the main
			// screen with the login marker and finishes this one.
			case 1:
				sendBroadcast(new Intent("com.hisun.rentarix.action_activity_closed"));
				Intent intent = new Intent(RegistSetPassWordTwoUI.this, HospitalMainUI_fxyy.class);
				intent.putExtra("login", "loginAct");
				startActivity(intent);
				finish();
				break;
			case 2:
				queryUserInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the new user's profile by short phone number and saves it locally before the final
	 * step. Its failure texts say registration succeeded, since the account was already created in
	 * the previous step.
	 */
	private void queryUserInfo() {
		SLDService.getInstance().doQueryMe(mShortMobile, null, new SLDUICallback() {

			@Override
			public void onResponse(SLDResponse response) {
				if (response != null && response.getData() != null) {
					String data = (String) response.getData();
					String code = SCParser.parseErrorCode(data);
					if (TextUtils.isEmpty(code)) {
						ConsultInfo consultInfo = SCParser.parseUserInfo(data);
						if (consultInfo != null) {
							SQLManager.getInstance().insterTableAfterAuth(consultInfo);
							sendMessage("", 1);
						} else {
							sendMessage("注册成功，帐户数据解析失败,原因：" + data, 0);
						}
					} else {
						sendMessage("注册成功，帐户数据同步失败,原因:" + code, 0);
					}
				} else {
					sendMessage("注册成功，帐户数据获取失败", 0);
				}
			}

			@Override
			public void onException(String msg) {
				sendMessage(msg, 0);
			}
		});

	}

	/**
	 * Wraps the text and step code into a handler message. obj carries the toast text for code 0
	 * and is not read for codes 1 and 2.
	 */
	private void sendMessage(String obj, int what) {
		Message msg = mUserHandler.obtainMessage(what);
		msg.obj = obj;
		mUserHandler.sendMessage(msg);
	}
}
