/*
 * The form is filled from Global.consultUserInfo, with the phone read from LoginStateUtil and not
 * editable. The address comes back from SetAddressUI under the "Address" extra. Saving chains two
 * server calls, updateUserInfo and then doQueryMe, whose replies both arrive at onUpdateUI because
 * the activity is the callback, and getMethod tells them apart. The loading dialog stays up across
 * both calls and closes on an error or after the final reply.
 */
package com.rentarix.fxyyapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.util.BindView;
import com.rentarix.fxyyapp.util.Global;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.ToastUtil;

/**
 * The signed-in user's name, sex, phone and address. Saving stores them on the server (which gives
 * the user a health record), then stores the fetched profile and tells the personal page.
 */
public class PersonalUI extends SLDBaseActivity {
    /**
     * Matches the address picker's result in onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 1;
    @BindView(id = R.id.et_name)
    private EditText mNameEdt;
    @BindView(id = R.id.rb_woman)
    private RadioButton mWomanRb;
    @BindView(id = R.id.rb_man)
    private RadioButton mManRb;
    @BindView(id = R.id.tv_phone)
    private TextView mPhoneTv;
    @BindView(id = R.id.tv_address)
    private TextView mAddressTv;
    @BindView(id = R.id.btn_save)
    private Button mSaveBtn;
    private String mPhone;

    @Override
    protected int setLayoutResourseID() {
        return R.layout.activity_personal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle("个人资料");
        mPhone = LoginStateUtil.readPhone();
        mPhoneTv.setText(mPhone);
        ConsultInfo info = Global.consultUserInfo();
        if (info != null) {
            mNameEdt.setText(info.getName());
            // Only the text "女" checks the woman button; any other value, null included, checks
            // the man button.
            mWomanRb.setChecked("女".equals(info.getSex()));
            mManRb.setChecked(!"女".equals(info.getSex()));
            mAddressTv.setText(info.getAddress());
        }
        mAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PersonalUI.this, SetAddressUI.class), REQUEST_ADDRESS);
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameEdt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showMessage("请输入姓名");
                    return;
                }
                showLoadingDialog();
                // Sex is sent as "女" or "男", and the address as whatever text is shown, which may
                // be empty.
                SLDService.getInstance().updateUserInfo(mPhone, name, mWomanRb.isChecked() ? "女" : "男",
                        mAddressTv.getText().toString(), PersonalUI.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, keeps the address already shown.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            mAddressTv.setText(data.getStringExtra("Address"));
        }
    }

    @Override
    public void onUpdateUI(SLDResponse response) {
        String json = (String) response.getData();
        // A non-null error from either call ends the chain and closes the dialog.
        String error = SCParser.parseErrorCode(json);
        if (error != null) {
            closedLoadingDialog();
            ToastUtil.showMessage("保存失败，" + error);
        } else if ("icallserver/app/user/updateUserInfo".equals(response.getMethod())) {
            SLDService.getInstance().doQueryMe(mPhone, null, this);
        } else {
            // Reached by the getUserInfo reply, the second step of the save.
            closedLoadingDialog();
            ConsultInfo info = SCParser.parseUserInfo(json);
            // If the profile cannot be parsed, the stored one is kept, but the broadcast and the
            // success message still follow.
            if (info != null) {
                SQLManager.getInstance().insterTableAfterAuth(info);
            }
            // Sent so that the screen showing the user's name refreshes it.
            sendBroadcast(new Intent("com.hisun.rentarix.action_intent_update_name"));
            ToastUtil.showMessage("保存成功");
            finish();
        }
    }

    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        finish();
    }
}
