/*
 * Shows the signed-in user's name, avatar and sex icon, plus entry points to personal details,
 * appointments, medication reminders, settings and a QR code. Every redraw reads the user again
 * from Global.consultUserInfo(). Pull-to-refresh queries SLDService by phone, stores the parsed
 * user through SQLManager, then posts to mHandler, which ends the refresh and redraws on success.
 * InnerReceiver is registered in onActivityCreated and unregistered in onDestroy. When other
 * screens broadcast a change, it redraws the avatar alone or the whole header.
 */
package com.rentarix.fxyyapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.bean.Site;
import com.rentarix.fxyyapp.cache.CacheManager;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.MedicationAlertUI;
import com.rentarix.fxyyapp.ui.PersonalUI;
import com.rentarix.fxyyapp.ui.SettingUI;
import com.rentarix.fxyyapp.util.Global;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.SiteUtil;
import com.rentarix.fxyyapp.util.WebUtil;
import com.rentarix.fxyyapp.util.personal_ui_util.GoToActivityUtil;

/**
 * 我的主页 - 基本信息显示Fragment
 */
public class MyMessageFragment extends Fragment{

	/**
	 * Reassigned from Global.consultUserInfo() at the start of updateView, inflateImage and
	 * initSexImage, so those methods each read the latest user rather than the one loaded in
	 * onCreateView.
	 */
	private ConsultInfo mConsultInfoObj;
	private LinearLayout mTwoDimensionalCodeLl;
	private LinearLayout mMyAppointmentLl,mMedicationRemindLl;
	private TextView mNameTv;
	private TextView mSettingTv;
	private ImageView mHeadImageIv;
	private InnerReceiver mReceiver;
	private TextView personMessageTv;

	//数据刷新
	private PullToRefreshScrollView mPullRefreshScrollView;
	private RelativeLayout mInformationBarRl;
	private ImageView mSexImageIv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_message, container,false);
		// Only a first load; updateView reloads it before any field is drawn.
		mConsultInfoObj = Global.consultUserInfo();
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before updateView and registration so onReceive always has a receiver object to
		// dispatch to; the receiver of an earlier view goes first, and onDestroy unregisters this one.
		if (mReceiver != null) getActivity().unregisterReceiver(mReceiver);
		mReceiver = new InnerReceiver();
		// Fills the header from the current global user before any broadcast can arrive.
		updateView();
		IntentFilter filter = new IntentFilter();
		// These two actions are the only ones InnerReceiver distinguishes; each maps to a
		// different amount of redrawing.
		filter.addAction("com.hisun.rentarix.action_intent_after_upload_img");
		filter.addAction("com.hisun.rentarix.action_intent_update_name");
		getActivity().registerReceiver(mReceiver, filter);
	}

	/**
	 * Only looks up views and wires listeners; no user data is drawn here because updateView runs
	 * later from onActivityCreated.
	 */
	private void initView(View v) {
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
		mTwoDimensionalCodeLl = (LinearLayout) v.findViewById(R.id.my_message_two_dimension_code);

		personMessageTv = (TextView) v.findViewById(R.id.message_textview_personmessage);
		mNameTv = (TextView) v.findViewById(R.id.message_textview_name);
		mHeadImageIv = (ImageView) v.findViewById(R.id.my_message_hander_imager);
		mSettingTv = (TextView) v.findViewById(R.id.my_message_textview_setting);
		mMyAppointmentLl = (LinearLayout) v.findViewById(R.id.my_message_linearlayout_appointment);
		mMedicationRemindLl = (LinearLayout) v.findViewById(R.id.medication_remind);		
		mInformationBarRl = (RelativeLayout) v.findViewById(R.id.my_message_rl);
		mSexImageIv = (ImageView) v.findViewById(R.id.message_sex);
		
		personMessageTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMyMessages();
			}
		});
		
		
		// 我的预约
		mMyAppointmentLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMyAppointment();
			}
		});
		// 吃药提醒
		mMedicationRemindLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),MedicationAlertUI.class);
				// The "from" value 1001 is read by MedicationAlertUI; this screen only passes it.
				intent.putExtra("from", 1001);
				v.getContext().startActivity(intent);
			}
		});
		
		// 设置
		mSettingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SettingUI.class);
				getActivity().startActivity(intent);
			}
		});

		//二维码
		mTwoDimensionalCodeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the user at click time, so the QR code reflects a refresh that happened
				// after the view was built.
				GoToActivityUtil.generationQrCode(getActivity(), Global.consultUserInfo());
			}
		});
		
		//点击头像进入个人资料
		mInformationBarRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMyMessages();
			}
		});

		/*下拉刷新，获取最新用户信息*/
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getUserInfo();
			}
		});
	}

	/**
	 * Returns true when the package manager resolves the name and false for a null or empty name
	 * or on NameNotFoundException. GET_UNINSTALLED_PACKAGES also lets it match packages removed
	 * with their data kept.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void getUserInfo() {
		ConsultInfo consultInfo = Global.consultUserInfo();
		// With no user or phone there is nothing to query, but onRefreshComplete must still run or
		// the pull view would stay in its refreshing state.
		if(consultInfo ==null || TextUtils.isEmpty(consultInfo.getPhone())){
			if(mPullRefreshScrollView != null) mPullRefreshScrollView.onRefreshComplete();
			return;
		}
		SLDService.getInstance().doQueryMe(consultInfo.getPhone(), null, new SLDUICallback() {
			@Override
			public void onResponse(SLDResponse response) {
				// what 0 marks a failure and 1 a success. obj carries the message text, for
				// example the raw JSON when parsing fails.
				if (response == null || response.getData() == null) {
					sendMessage("服务器获取数据失败", 0);
					return;
				}
				String json = (String) response.getData();
				ConsultInfo userInfo = SCParser.parseUserInfo(json);
				if (userInfo != null) {
					// The parsed user is saved before success is signalled, so the updateView
					// triggered by what 1 runs after the write.
					SQLManager.getInstance().insterTableAfterAuth(userInfo);
					sendMessage("", 1);
				} else {
					sendMessage("数据解析异常," + json, 0);
				}
			}

			@Override
			public void onException(String e) {
				sendMessage(e, 0);
			}
		});
	}

	/**
	 * Created at field initialisation, so it posts to the looper of the thread that constructs the
	 * fragment. Both outcomes end the refresh, and only what 1 redraws.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(mPullRefreshScrollView != null){
				mPullRefreshScrollView.onRefreshComplete();
			}
			if( msg.what == 1 ){
				updateView();
			}
		};
	};

	private void sendMessage(String obj, int what){
		Message msg = mHandler.obtainMessage(what);
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * 跳转到“个人信息”Activity
	 */
	public void jumpMyMessages(){
		Intent intent = new Intent(getActivity(), PersonalUI.class);
		getActivity().startActivity(intent);
	}

	//更新头像
	private void inflateImage(){
		// Reloads the user so a photo changed by an upload broadcast is picked up.
		// personal_head_round is passed to CacheManager alongside the photo.
		mConsultInfoObj = Global.consultUserInfo();
		if (mConsultInfoObj != null) {
			CacheManager.inflateImage(mConsultInfoObj.getPhoto(), mHeadImageIv,
					R.drawable.personal_head_round);
		}
	}

	/**
	 * 跳转到“我的预约”
	 */
	public void jumpMyAppointment(){
        Site site = SiteUtil.getInstance().getMyAppointment();
        // When WebUtil.isValidUrl rejects the site, the tap does nothing.
        if(WebUtil.isValidUrl(site)){
            WebUtil.openWebPage(site.getUrl(), site.getParams(), "我的预约");
        }
	}

	private void updateView() {
		mConsultInfoObj = Global.consultUserInfo();
		// With no current user, the name, avatar and sex icon keep whatever they last showed.
		if (mConsultInfoObj != null) {
			mNameTv.setText(mConsultInfoObj.getName());
			inflateImage();
			initSexImage();
		}
	}
	
	/**
	 * 显示性别图片
	 */
	private void initSexImage() {
		mConsultInfoObj = Global.consultUserInfo();
		if (mConsultInfoObj != null) {
			// Only "男" or "女" change the icon; any other value, including null, leaves the
			// previous image in place.
			if("男".equals(mConsultInfoObj.getSex())){
				mSexImageIv.setImageResource(R.drawable.sex_man);
			}
			if("女".equals(mConsultInfoObj.getSex())){
				mSexImageIv.setImageResource(R.drawable.sex_women);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated and runs before super.onDestroy.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	class InnerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// An image upload only reloads the avatar, while a name update runs the full
			// updateView, which also covers avatar and sex.
			if("com.hisun.rentarix.action_intent_after_upload_img".equals(intent.getAction())){
				inflateImage();
			}else if("com.hisun.rentarix.action_intent_update_name".equals(intent.getAction())){
				updateView();
			}
		}
	}
}
