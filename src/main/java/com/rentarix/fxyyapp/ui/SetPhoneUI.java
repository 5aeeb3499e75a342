/*
 * Checks the phone number, asks SLDService to send a verification code to it, then passes the
 * number and the typed code on to RegistSetPassWordTwoUI. Both buttons validate the number through
 * readPhone, which shows a toast and yields null for a bad one. The send request shows a loading
 * dialog, which onUpdateUI closes when the reply arrives; a failed request reaches the base
 * class's onException instead. The screen finishes when the close broadcast registered in onCreate
 * arrives.
 */
package com.rentarix.fxyyapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.util.BindView;
import com.rentarix.fxyyapp.util.CheckUtil;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.ToastUtil;

/**
 * Forgot password, and the identity check of a too simple password: a code is sent to the phone,
 * and with it RegistSetPassWordTwoUI sets a new password (register type 1).
 */
public class SetPhoneUI extends SLDBaseActivity {
    /**
     * onCreate sets listeners on these right after super.onCreate, so they must be bound to the
     * layout by then.
     */
    @BindView(id = R.id.et_phone)
    private EditText mPhoneEdt;
    @BindView(id = R.id.et_code)
    private EditText mCodeEdt;
    @BindView(id = R.id.btn_get_code)
    private Button mGetCodeBtn;
    @BindView(id = R.id.btn_next)
    private Button mNextBtn;

    @Override
    protected int setLayoutResourseID() {
        return R.layout.activity_set_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle("身份验证");
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = readPhone();
                if (phone != null) {
                    showLoadingDialog();
                    // This screen is the callback, so the reply comes back through
                    // SLDBaseActivity.onResponse to onUpdateUI on the main thread.
                    SLDService.getInstance().sendVerifyCode(phone, SetPhoneUI.this);
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does not require a code to have been sent first; only the number's format
                // and a non-empty code are checked here.
                String phone = readPhone();
                if (phone == null) {
                    return;
                }
                String code = mCodeEdt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showMessage("请输入验证码");
                    return;
                }
                hideSoftKeyboard();
                Intent intent = new Intent(SetPhoneUI.this, RegistSetPassWordTwoUI.class);
                // For the number 13812345678 the full form is "+86 13812345678", with one space.
                intent.putExtra("extra_full_phone", "+86" + " " + phone);
                intent.putExtra("extra_phone", phone);
                intent.putExtra("extra_verify_code", code);
                intent.putExtra("extra_register_type", 1);
                startActivity(intent);
            }
        });
        registerReceiver(new String[]{"com.hisun.rentarix.action_activity_closed"});
    }

    /**
     * The formatted phone number, or null (after a toast) when it is no mobile number.
     */
    private String readPhone() {
        // For example "+86 138-1234-5678" becomes 13812345678, and the 13-character
        // "8613812345678" also loses its leading 86.
        String phone = CheckUtil.formatMobileNumber(mPhoneEdt.getText().toString().trim());
        if (!CheckUtil.checkMDN(phone, true)) {
            ToastUtil.showMessage("你输入的不是一个有效的手机号码");
            return null;
        }
        return phone;
    }

    @Override
    public void onUpdateUI(SLDResponse response) {
        closedLoadingDialog();
        // A null error code means the send worked; the reply data must be a String, or the cast
        // throws.
        String error = SCParser.parseErrorCode((String) response.getData());
        ToastUtil.showMessage(error == null ? "验证码已发送" : "验证码发送失败，" + error);
    }

    @Override
    public void handleReceiver(Intent intent) {
        finish();
    }

    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        finish();
    }
}
