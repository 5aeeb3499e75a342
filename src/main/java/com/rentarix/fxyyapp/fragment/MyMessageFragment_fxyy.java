/*
 * Shows the stored phone number as the account, opens an about page, and handles log-out behind a
 * confirmation dialog. On confirmation, doSwitchLogout clears the login state, nulls the two
 * EnterpriseConfig credentials, destroys the SDK, opens the login screen and finishes the hosting
 * activity.
 */
package com.rentarix.fxyyapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.pluge.enterprise.EnterpriseConfig;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.WebUtil;
import com.rentarix.fxyyapp.util.YuYueDialog;
import com.rentarix.fxyyapp.util.personal_ui_util.DialogUtil;

public class MyMessageFragment_fxyy extends Fragment implements View.OnClickListener {
	private DialogUtil mDialogUtil;
	private TextView mAboutTv;
	private TextView mLogOut;
	private TextView seting_userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the activity_setting layout, so the ids looked up in initView come from that
		// layout.
		View v = inflater.inflate(R.layout.activity_setting, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {

		mDialogUtil = new DialogUtil(getActivity());
		
		mAboutTv = (TextView) v.findViewById(R.id.setting_about);
		mLogOut = (TextView) v.findViewById(R.id.settign_log_out);
		seting_userid = (TextView) v.findViewById(R.id.seting_userid);
		
		
		mAboutTv.setOnClickListener(this);
		mLogOut.setOnClickListener(this);
		

		// 显示账号
		String userID = LoginStateUtil.readPhone();
		// The account text is replaced only for a non-empty phone; otherwise the layout's default
		// text stays.
		if(userID != null && !"".equals(userID))
			seting_userid.setText(userID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The fragment is the single listener for both views, so the view id picks the action.
		switch (v.getId()) {
		case R.id.setting_about:// 关于我们
			WebUtil.openWebPage("http://info.example:8080/license/aboutus.html","", "关于我们");		     
			 break;
		case R.id.settign_log_out:// 注销登录
			dialog();
			break;
		default:
			break;
		}
	}
	
	private void dialog(){
		final YuYueDialog dialog = new YuYueDialog(getActivity(), "注销或者切换到其他账号登录", true);
		dialog.setCallBack(new YuYueDialog.CallBack() {
			@Override
			public void sure() {	
				// Dismissed first so the dialog is closed before doSwitchLogout finishes the
				// activity it belongs to.
				dialog.dismiss();
				doSwitchLogout(getActivity());
			}
			
			@Override
			public void cancle() {
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Static so any activity can trigger it. The steps run in order inside one try, so an
	 * exception from any step skips the rest, and the login screen is then not opened.
	 */
	public static void doSwitchLogout(Activity act){
		try{
			LoginStateUtil.logout();
			EnterpriseConfig.DATA_YDCF_USER = null;
			EnterpriseConfig.DATA_YDCF_WORD = null;
			CCPAppManager.destroySDK();
			
			CCPAppManager.startLoginUI(act);
			// Finishing after starting the login UI removes this screen from the back stack.
			act.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
