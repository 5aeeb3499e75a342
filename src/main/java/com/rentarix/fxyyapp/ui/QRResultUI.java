/*
 * Shows the profile of a user identified by a scanned QR code and lets the current user follow or
 * unfollow them, message them, or open their detail page. initData takes the scanned identity from
 * the launching Intent and asks SLDService for that user's profile, with this activity as the
 * callback. onUpdateUI parses the reply into mOtherInfo, and updateView fills the screen from it.
 * Tapping the attention button records the requested state in connectionState before sending the
 * update. The reply to that update, handled in the other branch of onUpdateUI, writes the state to
 * the local database, broadcasts a doctor-list refresh and closes the screen.
 */
package com.rentarix.fxyyapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.bean.Site;
import com.rentarix.fxyyapp.cache.CacheManager;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.bars.BarCenterTitle;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.util.Global;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.SiteUtil;
import com.rentarix.fxyyapp.util.TextUtil;
import com.rentarix.fxyyapp.util.ToastUtil;
import com.rentarix.fxyyapp.util.WebUtil;

public class QRResultUI extends SLDBaseActivity implements View.OnClickListener {
    private BarCenterTitle mBar;
    /**
     * 别人的资料
     */
    private ConsultInfo mOtherInfo;
    /**
     * 姓名
     */
    private TextView tv_name;
    /**
     * 医院
     */
    private TextView tv_hospital;
    /**
     * 科室
     */
    private TextView tv_department;
    /**
     * 职务
     */
    private TextView tv_duty;
    /**
     * 擅长
     */
    private TextView tv_goodat;
    /**
     * 头像
     */
    private ImageView iv_head;
    /**
     * 发消息
     */
    private Button bt_send_message;
    /**
     * 关注按钮
     */
    private Button bt_attention;
    /**
     * 二维码扫出来的内容
     */
    private String userIdentity;
    /**
     * 用来判断用户是否是关注的
     */
    private boolean isAttention;
    /**
     * Requested follow state sent with the last attention request: "1" to follow, "0" to unfollow.
     * It starts at "0" and is written to mOtherInfo only when the server reply carries no error
     * code.
     */
    private String connectionState = "0";
    /**
     * 医生
     */
    private LinearLayout ll_doctor_toggle;
    /**
     * 技能
     */
    private LinearLayout ll_skill_toggle;
    /**
     * 关注
     */
    private LinearLayout ll_attention_toggle;
    /**
     * 消息
     */
    private LinearLayout ll_message_toggle;
    /***
     * 详细资料
     */
    private LinearLayout detailLl;

    @Override
    protected int setLayoutResourseID() {
        return R.layout.activity_qr_result_detail;
    }

    /**
     * Handles both server replies: the profile query, matched by its method path, and otherwise
     * the follow-state update sent from onClick. A reply with null data does nothing, so the
     * loading dialog stays open.
     */
    @Override
    public void onUpdateUI(final SLDResponse response) {
        if (response != null && response.getData() != null) {
            if ("icallserver/app/user/getOtherUserInfo".equals(response.getMethod())) {
                try {
                    String data = (String) response.getData();
                    // An empty error code means success. A parse exception and a non-empty code
                    // both close the screen, since there is then no profile to show.
                    String code = SCParser.parseErrorCode(data);
                    if (TextUtils.isEmpty(code)) {
                        mOtherInfo = SCParser.parserOtherInfo(data);
                        updateView();
                    } else {
                        closedLoadingDialog();
                        ToastUtil.showMessage("查询错误，" + code);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closedLoadingDialog();
                    ToastUtil.showMessage("查询错误");
                    finish();
                }
            } else {
                // Any reply that is not the profile query is taken as the follow update, and the
                // screen closes whether or not it succeeded.
                closedLoadingDialog();
                String code = SCParser.parseErrorCode((String) response.getData());
                if (TextUtils.isEmpty(code)) {
                    // The local record changes only on success, using the state chosen in onClick;
                    // e.g. tapping while followed sends and stores "0" and shows the unfollow
                    // message.
                    mOtherInfo.setConnection(connectionState);
                    SQLManager.getInstance().insertOrUpdateAttentionPerson(mOtherInfo);
                    if (connectionState.equals("0")) {
                        ToastUtil.showMessage("取消关注成功");
                    } else {
                        ToastUtil.showMessage("关注成功");
                    }
                } else {
                    ToastUtil.showMessage("" + code);
                }
                // Sent on success and on failure, so receivers registered for this action can
                // refresh their doctor list.
                Intent intent = new Intent("com.hisun.rentarix.action_update_doctor_list");
                sendBroadcast(intent);
                finish();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBar = new BarCenterTitle();
        mBar.setTitle(R.string.content_detail);
        mBar.setClose(true);
        showActionbar(true);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_duty = (TextView) findViewById(R.id.tv_duty);
        tv_goodat = (TextView) findViewById(R.id.tv_goodat);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        bt_send_message = (Button) findViewById(R.id.bt_send_message);
        bt_attention = (Button) findViewById(R.id.bt_attention);
        ll_doctor_toggle = (LinearLayout) findViewById(R.id.ll_doctor_toggle);
        ll_skill_toggle = (LinearLayout) findViewById(R.id.ll_skill_toggle);
        ll_attention_toggle = (LinearLayout) findViewById(R.id.ll_attention_toggle);
        ll_message_toggle = (LinearLayout) findViewById(R.id.ll_message_toggle);
        detailLl = (LinearLayout) findViewById(R.id.ll_detail);
        bt_send_message.setOnClickListener(this);
        bt_attention.setOnClickListener(this);
        detailLl.setOnClickListener(this);
        initData();
    }

    @Override
    protected View setCustomeActionbar() {
        return mBar.getBarView();
    }

    /**
     * Closes the screen before any request when the Intent, the scanned identity or the current
     * user's id is missing. Otherwise it shows the loading dialog and the query result is
     * delivered to onUpdateUI.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            userIdentity = intent.getStringExtra("com.hisun.rentarix.intent.CASIntent.ACTION_CONSULT_INFO");
            if (TextUtils.isEmpty(userIdentity)) {
                ToastUtil.showMessage("二维码数据解析失败");
                finish();
            } else {
                ConsultInfo meInfo = Global.consultUserInfo();
                if (meInfo == null || TextUtils.isEmpty(meInfo.getUserId())) {
                    finish();
                } else {
                    showLoadingDialog();
                    // The patient flag defaults to false when the Intent lacks it and is passed
                    // along with the caller's id and the scanned identity.
                    SLDService.getInstance().queryUserByVoip(meInfo.getUserId(), userIdentity,
                            intent.getBooleanExtra("CAPTUREACTIVITY.ISPATIENT", false), this);
                }

            }
        }
    }

    /**
     * Called only after a successful profile parse, so mOtherInfo is set here. It closes the
     * loading dialog opened by initData.
     */
    private void updateView() {
        closedLoadingDialog();
        // Only a connection value of "1" counts as followed; any other value, null included, means
        // not followed.
        isAttention = ("1").equals(mOtherInfo.getConnection()) ? true : false;// 查看是否关注
        Site site = SiteUtil.getInstance().getDoctorDetail();// 查看是否开启详细资料
        // The detail row shows only when the site config has a non-empty URL and the other user is
        // a doctor, which is the condition the detail click relies on.
        if (site != null && !TextUtils.isEmpty(site.getUrl())) {
            if (mOtherInfo.isDoctor()) {
                detailLl.setVisibility(View.VISIBLE);
            } else {
                detailLl.setVisibility(View.GONE);
            }
        } else {
            detailLl.setVisibility(View.GONE);
        }
        // The doctor and skill rows are only ever made visible here, never hidden, so for
        // non-doctors they keep their layout visibility.
        if (mOtherInfo.isDoctor()) { // 判断是否是医生
            ll_doctor_toggle.setVisibility(View.VISIBLE);
            ll_skill_toggle.setVisibility(View.VISIBLE);
        }
        // Messaging is offered only to users who are already followed.
        ll_message_toggle.setVisibility(!isAttention ? View.GONE : View.VISIBLE);
        if (isAttention) {
            bt_attention.setText("取消关注");
            bt_attention.setBackgroundResource(R.drawable.shape_round_corner_frame4);
        } else {
            bt_attention.setBackgroundResource(R.drawable.selector_bg_btn);
            bt_attention.setText("添加到关注");
        }
        tv_name.setText(mOtherInfo.getName());
        tv_hospital.setText(mOtherInfo.getHosName());
        tv_department.setText(mOtherInfo.getDepart());
        tv_duty.setText(mOtherInfo.getDuty());
        tv_goodat.setText(mOtherInfo.getSpeciality());
        // The avatar is loaded from the photo value, with R.drawable.personal_head passed as the
        // default image.
        CacheManager.inflateHeadFront(mOtherInfo.getPhoto(), iv_head, R.drawable.personal_head);
    }

    /**
     * Each branch checks mOtherInfo because these views can be tapped before the profile reply
     * arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_message:
                if (mOtherInfo != null) {
                    // Opens a chat addressed to the other user's voipId, passing their phone and
                    // name and an unread count of zero.
                    Intent intent = new Intent(this, ChattingUI.class);
                    intent.putExtra("recipients", mOtherInfo.getVoipId());
                    intent.putExtra("user_mobile", mOtherInfo.getPhone());
                    intent.putExtra("contact_user", mOtherInfo.getName());
                    intent.putExtra("unread_num", 0);
                    startActivity(intent);
                }
                break;
            case R.id.bt_attention:
                ConsultInfo meInfo = Global.consultUserInfo();
                if (meInfo != null && !TextUtil.isEmpty(meInfo.getUserId()) && mOtherInfo != null) {
                    showLoadingDialog();
                    // The assignment inside the argument stores the requested state before the
                    // request is sent, so onUpdateUI knows which state to save: followed sends
                    // "0", not followed sends "1".
                    SLDService.getInstance().updateConnectionState(meInfo.getUserId(), mOtherInfo.getUserId(),
                            isAttention ? (connectionState = "0") : (connectionState = "1"), this);
                }
                break;
            case R.id.ll_detail:
                if (mOtherInfo != null) {
                    Site site = SiteUtil.getInstance().getDoctorDetail();
                    // Uses the same site config URL that updateView checked before showing this
                    // row, with the other user's voipId as the query string.
                    WebUtil.openWebPage(site.getUrl(), "voipId=" + mOtherInfo.getVoipId(), getString(R.string.content_detail));
                }
                break;
            default:
                break;
        }
    }

}
