/*
 * Runs the login screen: it takes a phone number and password, keeps the login button and the
 * clear icons in step with the two fields, and on submit checks the number and starts a login
 * request through ContactService. The reply comes back through onUpdateUI or onError. A successful
 * reply saves the auth data and then queries the account through SLDService. Every outcome is
 * posted to mHandler, which closes the loading dialog and then either shows a toast or saves the
 * credentials and opens HospitalMainUI_fxyy. On first creation, if the hospital table is empty, a
 * background task fills it from the capital.json asset.
 */
package com.rentarix.fxyyapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.bean.HospitalItem;
import com.rentarix.fxyyapp.bean.jsonbean.Hospital;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.pluge.dialog.CCPAlertBuilder;
import com.rentarix.fxyyapp.pluge.model.ClientAuthInfo;
import com.rentarix.fxyyapp.pluge.model.Document;
import com.rentarix.fxyyapp.pluge.service.ContactService;
import com.rentarix.fxyyapp.pluge.ui.CASActivity;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.MySQLiteOpenHelper;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.util.CheckUtil;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.PinYin;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.ToastUtil;
import com.rentarix.fxyyapp.view.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Implements the editor-action listener so the password field's Done action can start a login; the
 * activity registers itself at the end of initView.
 */
public class LoginUI extends CASActivity implements TextView.OnEditorActionListener {

	private EditText mAccountEdt;
	private EditText mPasswordEdt;
	private TextView mForgotPwd;
	private Button mLodinBtn;
	private Button mRegisterBtn;
	/**
	 * Vertical and horizontal padding in pixels, read from dimens in onCreate before initView
	 * runs, so the text watchers always see the real values.
	 */
	private int mP11 = 0;
	private int mP18;
	/**
	 * Static, so these icons are shared by all instances; initView loads them after the watchers
	 * are attached but before onResume sets any text.
	 */
	private static Drawable mIconPhone;
	private static Drawable mIconPassword;
	private static Drawable mIconSearchClear;
	
	/**
	 * Set by doLogin from the trimmed and formatted field text; read later by checkPhonePwd,
	 * onUpdateUI, getUserInfo and the success branch of mHandler.
	 */
	private String mMobileNumber;
	private String mClientPass;
	private CustomProgressDialog mProgressDialog = null;
	private MySQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;
	private ArrayList<HospitalItem> mHopitalList;
	/**
	 * Result channel for the login flow, created on the UI thread: what 0 shows msg.obj as a
	 * toast, what 1 means success; each message first dismisses the loading dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closedLoadingDialog();
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String str = (String) msg.obj;
					ToastUtil.showMessage("" + str);
				}
				break;
			case 1:
				// Saving the phone and password here is what lets onResume pre-fill both fields on
				// a later visit.
				LoginStateUtil.writePhone(mMobileNumber);
				LoginStateUtil.writePwd(mClientPass);
				LoginStateUtil.login();
				// 登录成功后则进入HospitalMainUI_fxyy
				Intent intent = new Intent(LoginUI.this, HospitalMainUI_fxyy.class);
				intent.putExtra("login", "loginAct");
				startActivity(intent);
				// Finishing removes the login screen from the back stack once the main screen has
				// started.
				finish();
				break;
			}
		};
	};
	
	private void addTextChangeListener() {
		mAccountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit of either field, so the button state always matches the
				// current text of both fields.
				handleRegEnable();
				// The clear icon appears only while the field has text; the non-empty branch also
				// reapplies padding of mP18 horizontally and mP11 vertically.
				if (TextUtils.isEmpty(s)) {
					mAccountEdt.setCompoundDrawablesWithIntrinsicBounds(mIconPhone,
							null, null, null);
				} else {
					mAccountEdt
							.setCompoundDrawablesWithIntrinsicBounds(mIconPhone,
									null, mIconSearchClear, null);
					mAccountEdt
							.setPadding(mP18, mP11, mP18, mP11);
				}
			}
		});
		mPasswordEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				handleRegEnable();
				if (TextUtils.isEmpty(s)) {
					mPasswordEdt.setCompoundDrawablesWithIntrinsicBounds(mIconPassword,
							null, null, null);
				} else {
					mPasswordEdt
							.setCompoundDrawablesWithIntrinsicBounds(mIconPassword, null,
									mIconSearchClear, null);
					mPasswordEdt
					.setPadding(mP18, mP11, mP18, mP11);
				}
			}
		});
		// 点击账号输入框右侧的清除图标时清空内容
		mAccountEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// A release within 38 raw pixels of the right edge counts as a tap on the
					// clear icon; for a 600 px wide field that means x greater than 562.
					if ((curX > v.getWidth() - 38)
							&& !TextUtils.isEmpty(mAccountEdt.getText())) {
						mAccountEdt.setText("");
						// The input type is set to TYPE_NULL while the event goes to the field's
						// own handler, then restored; returning true consumes the event.
						int cacheInputType = mAccountEdt.getInputType();
						mAccountEdt.setInputType(InputType.TYPE_NULL);
						mAccountEdt.onTouchEvent(event);
						mAccountEdt.setInputType(cacheInputType);
						return true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// 密码框
		mPasswordEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					if ((curX > v.getWidth() - 38)
							&& !TextUtils.isEmpty(mPasswordEdt.getText())) {
						mPasswordEdt.setText("");
						int cacheInputType = mPasswordEdt.getInputType();
						mPasswordEdt.setInputType(InputType.TYPE_NULL);
						mPasswordEdt.onTouchEvent(event);
						mPasswordEdt.setInputType(cacheInputType);
						// Masking is set again explicitly after the input type has been switched
						// and restored.
						mPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
						return true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

	};

	/**
	 * 根据输入内容启用登录按钮
	 * 
	 */
	protected void handleRegEnable() {
		// Enabled only when both fields are non-empty; the white text colour is set on enabling
		// and is not reset when the button is disabled.
		if (mAccountEdt.getText().length() > 0
				&& mPasswordEdt.getText().length() > 0) {
			mLodinBtn.setEnabled(true);
			mLodinBtn.setTextColor(getResources().getColor(R.color.white));
		} else {
			mLodinBtn.setEnabled(false);
		}
	}
	

	@Override
	protected int setLayoutResourseID() {
		return R.layout.login_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDimension returns pixels as a float, and the cast truncates any fraction.
		mP11 = (int) getResources().getDimension(R.dimen.dp_11);
		mP18 = (int) getResources().getDimension(R.dimen.dp_18);
		showActionbar(false);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These setText calls trigger the text watchers, so the login button becomes enabled when
		// both saved values are non-empty.
		mAccountEdt.setText(LoginStateUtil.readPhone());
		mPasswordEdt.setText(LoginStateUtil.readPwd());
	}

	private void initView() {
		// 开启数据库，读取医院数据
		mHelper = new MySQLiteOpenHelper(this, "hospital.db", null, 1);
		mDatabase = mHelper.getDataBase();
		mHopitalList = mHelper.cursorList(mHelper.queryAll());
		Log.v("TAG", "hopitalList----条目"+mHopitalList.size());
		if (mHopitalList.size()<=0) {
			LoaderHospitalAsyncTask loaderHospitalAsyncTask = new LoaderHospitalAsyncTask();
			loaderHospitalAsyncTask.execute();
		}
		
		mAccountEdt = (EditText) findViewById(R.id.userNameText);
		mPasswordEdt = (EditText) findViewById(R.id.passwdText);
		mLodinBtn = (Button) findViewById(R.id.btnLogin);
		mRegisterBtn = (Button) findViewById(R.id.btnRegister);
		mForgotPwd = (TextView) findViewById(R.id.forgotPwdText);
		// 设置账号密码框
		mAccountEdt.requestFocus();
		// Stays disabled until handleRegEnable finds text in both fields.
		mLodinBtn.setEnabled(false);
		
		addTextChangeListener();
		Resources res = getResources();
		mIconSearchClear = res.getDrawable(R.drawable.login_search_clear);
		mIconPhone = res.getDrawable(R.drawable.fxyy_login_phone);
		mIconPassword = res.getDrawable(R.drawable.fxyy_login_password);
		// hides the keyboard and consumes Done and Next; TextView holds one editor-action
		// listener, so the activity replaces this one at the end of initView.
		mPasswordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				hideSoftKeyboard();
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					return true;
				}
				return false;
			}
		});

		mPasswordEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes only the Enter key-down in the password field; key-up and all other
				// keys pass on to normal handling.
				return (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
			}
		});
		// 登录
		mLodinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		// 忘记密码
		mForgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				Intent intent = new Intent(LoginUI.this, SetPhoneUI.class);
				startActivity(intent);
			}
		});
		// 注册
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				Intent intent = new Intent(LoginUI.this, RegisterUI.class);
				startActivity(intent);
			}
		});
		mPasswordEdt.setOnEditorActionListener(this);
		// The matching broadcast reaches handleReceiver, which finishes this screen.
		registerReceiver(new String[]{"com.hisun.rentarix.action_activity_closed"});
	}
	
	@Override
	public void handleReceiver(Intent intent) {
		if ("com.hisun.rentarix.action_activity_closed".equals(intent.getAction())) {
			finish();
		}
	}

	/**
	 * 登录
	 * 
	 */
	private void doLogin() {
		hideSoftKeyboard();
		mClientPass = mPasswordEdt.getText().toString().trim();
		mMobileNumber = mAccountEdt.getText().toString().trim();
		// The number is formatted before it is validated and stored, so later steps all use the
		// formatted form.
		mMobileNumber = CheckUtil.formatMobileNumber(mMobileNumber);
		boolean checkMDN = CheckUtil.checkMDN(mMobileNumber, true);
		if (checkMDN) {
			// If the password equals the number's last six digits, a dialog is shown and no
			// request is sent.
			if (checkPhonePwd()) {
				showAlertDialog(R.string.please_identity_check, R.string.app_continue);
				return;
			}
			showLoadingDialog();
			// The login result arrives asynchronously through onUpdateUI on success or onError on
			// failure; both paths end in mHandler, which closes the dialog shown just above.
			ContactService.getInstance().doRegisterVerify(LoginUI.this,mMobileNumber, null, mClientPass,1);
		} else {
			ToastUtil.showMessage("你输入的不是一个有效的手机号码");
			return;
		}
	}
	
	/**
	 * Compares the password with the last six characters of the number: for 13800001234 the tail
	 * is 001234, so a password of 001234 returns true. Empty input returns false, and a number
	 * shorter than six characters would make substring throw.
	 */
	private boolean checkPhonePwd() {
		boolean equal = false;
		if (TextUtils.isEmpty(mMobileNumber) || TextUtils.isEmpty(mClientPass)) {
			return equal;
		}
		int len = mMobileNumber.length();
		String temp = mMobileNumber.substring(len - 6, len);
		equal = temp.equals(mClientPass);
		return equal;
	}
	
	/**
	 * Cancel clears both stored values and both fields when posId is app_continue, and clearing
	 * the fields disables the login button through the watchers. The positive button opens
	 * SetPhoneUI for that same id.
	 */
	private void showAlertDialog(int msgId, final int posId) {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(LoginUI.this);
		alertBuilder.setMessage(msgId);
		alertBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (posId == R.string.app_continue) {
							mMobileNumber = "";
							mClientPass = "";
							mAccountEdt.setText(null);
							mPasswordEdt.setText(null);
						}
						dialog.dismiss();
					}
				});
		alertBuilder.setPositiveButton(posId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (posId == R.string.app_continue) {
							Intent intent = new Intent(LoginUI.this,
									SetPhoneUI.class);
							startActivity(intent);
						}
					}
				});
		alertBuilder.create().show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down sends the whole task to the background instead of closing the screen, and
		// the event is still passed to the superclass. Any exception from that dispatch is caught
		// and false is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				moveTaskToBack(true);
			}
		}
		boolean ret = false;
		try {
			ret = super.dispatchKeyEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * A response that is null, has an error code or cannot be parsed is posted as what 0. Parsed
	 * info is stored through SQLManager, a default user row is inserted when the user id is empty,
	 * and then what 1 signals success.
	 */
	private void getUserInfo() {
		SLDService.getInstance().doQueryMe(mMobileNumber, null,
				new SLDUICallback() {
					public void onException(String reason) {
						sendMessage(reason, 0);
					}
					@Override
					public void onResponse(SLDResponse response) {
						if (response == null || response.getData() == null) {
							sendMessage("服务器获取数据失败", 0);
						} else {
							String json = (String) response.getData();
							String error = SCParser.parseErrorCode(json);
							if (!TextUtils.isEmpty(error)) {
								sendMessage("获取账户数据失败" + json, 0);
								return;
							}
							// 解析用户信息
							ConsultInfo userInfo = SCParser.parseUserInfo(json);
							if (userInfo != null) {
								SQLManager.getInstance().insterTableAfterAuth(
										userInfo);
								if (TextUtils.isEmpty(userInfo.getUserId())) {
									SLDService.insertUserInfo(mMobileNumber,
											"用户", null);
								}
								sendMessage("", 1);
							} else {
								sendMessage("数据解析异常," + json, 0);
							}
						}
					}
				});
	}

	
	private void sendMessage(String msg, int what) {
		// obtainMessage takes a pooled Message that already carries the target handler and the
		// what code.
		Message msgg = mHandler.obtainMessage(what);
		msgg.obj = msg;
		mHandler.sendMessage(msgg);
	}
	
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// Only replies with this request key are handled, and the document is cast to
		// ClientAuthInfo. An empty user id falls back to the phone number before the user-change
		// check and the table save.
		if ("101011".equals(document.getRequestKey())) {
			// 登陆成功保存登陆成功参数
			ClientAuthInfo clientAuth = (ClientAuthInfo) document;
			if (TextUtils.isEmpty(clientAuth.getUserid())) {
				clientAuth.setUserid(mMobileNumber);
				
			}
			CCPAppManager.checkChangeUserForLogin(clientAuth.getUserid());
			// 插入表
			SQLManager.getInstance().saveTableAfterAuth(clientAuth);
			// 查询账户数据
			getUserInfo();
		}
	}
	
	@Override
	public void showLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = CustomProgressDialog.createDialog(this,false);
		mProgressDialog.show();
	}
	
	@Override
	public void onError(String sequenceId, Exception exception) {
		String errorStr = "登录失败,原因：账号或密码错误";
		if (exception instanceof SocketTimeoutException) {
			errorStr = "登录失败，原因：请求超时,请检查网络";
		}
		sendMessage(errorStr, 0);
	}
	
	@Override
	public void closedLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeConnectionProgress();
	}

	/**
	 * Only IME_ACTION_DONE starts a login, but true is returned for every action, so none of them
	 * reach default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			// 登录
			doLogin();
			break;
		}
		return true;
	}
	
	/**
	 * Reads the capital.json asset line by line and adds a newline after each line, including the
	 * last. On IOException the text read so far, possibly empty, is returned.
	 */
	public String readBufferReader() {
		AssetManager assetManager = this.getResources().getAssets();
		StringBuffer sb = new StringBuffer();
		try {
			InputStream is = assetManager.open("capital.json");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while(line != null) {
				sb.append(line);
				sb.append("\n");
				line=br.readLine();
			}
			br.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/*
	 * 创建异步加载去加载数据库
	 */
	private class LoaderHospitalAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread: the JSON is parsed into Hospital, then each record's
			// trimmed name and its pinyin are added through mHelper. The task returns null, and
			// onPostExecute only calls the superclass.
			String jsonStr = readBufferReader();
			Log.v("TAG", "json"+jsonStr);
			Hospital sourceHosp = JSON.parseObject(jsonStr, Hospital.class);
			ArrayList<Hospital.RECORDS> listSource = (ArrayList<Hospital.RECORDS>) sourceHosp.getRECORDS();
			for (int i = 0; i < listSource.size(); i++) {
				String title = listSource.get(i).getName().trim();
				String namePin = PinYin.getPinYin(title);
				mHelper.add(title, namePin);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
