package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.account;
import static com.rentarix.fxyyapp.TestSupport.call;
import static com.rentarix.fxyyapp.TestSupport.clickInDialog;
import static com.rentarix.fxyyapp.TestSupport.dialogText;
import static com.rentarix.fxyyapp.TestSupport.newPhone;
import static com.rentarix.fxyyapp.TestSupport.smsCode;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SCParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, set the password, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUITest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RegistSetPassWordTwoUI setPassword(String phone, String code, int type) {
        Intent intent = new Intent(SLDApplication.getInstance(), RegistSetPassWordTwoUI.class)
                .putExtra("extra_full_phone", "+86 " + phone).putExtra("extra_phone", phone)
                .putExtra("extra_verify_code", code).putExtra("extra_register_type", type);
        return Robolectric.buildActivity(RegistSetPassWordTwoUI.class, intent).setup().get();
    }

    private static void submit(Activity activity, String password, String again) {
        type(activity, R.id.passwordText, password);
        type(activity, R.id.againPasswordText, again);
        activity.findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void nextChecksThePhoneThenOpensSetPassword() throws Exception {
        RegisterUI register = Robolectric.buildActivity(RegisterUI.class).setup().get();
        type(register, R.id.phoneText, "12345");
        register.findViewById(R.id.tv_right).performClick();
        assertEquals("你输入的不是一个有效的手机号码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.phoneText, account("abc12345", null));
        register.findViewById(R.id.tv_right).performClick();
        waitFor("registered toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("用户已注册"));

        String phone = newPhone();
        type(register, R.id.phoneText, phone);
        register.findViewById(R.id.tv_right).performClick();
        waitFor("set password", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = nextStarted(register);
        assertEquals(RegistSetPassWordTwoUI.class.getName(), next.getComponent().getClassName());
        assertEquals("+86 " + phone, next.getStringExtra("extra_full_phone"));
        assertEquals(0, next.getIntExtra("extra_register_type", -1));

        String spaced = newPhone();
        type(register, R.id.phoneText, spaced.substring(0, 3) + " " + spaced.substring(3, 7) + " " + spaced.substring(7));
        register.findViewById(R.id.tv_right).performClick();
        waitFor("set password", () -> shadowOf(register).peekNextStartedActivity() != null);
        RegistSetPassWordTwoUI setPwd = Robolectric.buildActivity(RegistSetPassWordTwoUI.class, nextStarted(register))
                .setup().get();
        submit(setPwd, "abc12345", "abc12345");
        waitFor("main screen", setPwd::isFinishing);
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        type(login, R.id.userNameText, spaced);
        type(login, R.id.passwdText, "abc12345");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("logged in", login::isFinishing);
        assertEquals(HospitalMainUI_fxyy.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void submitChecksAndLicenceLink() {
        RegisterUI register = Robolectric.buildActivity(RegisterUI.class).setup().get();
        type(register, R.id.phoneText, "13712345678");
        type(register, R.id.passwordText, "12345");
        register.findViewById(R.id.make_sure).performClick();
        assertEquals(register.getString(R.string.verify_password_tip), ShadowToast.getTextOfLatestToast());

        type(register, R.id.passwordText, "345678");
        register.findViewById(R.id.make_sure).performClick();
        assertEquals("密码不能为手机号后六位", dialogText(R.id.alert_message));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.alert_negative).getVisibility());
        clickInDialog(R.id.alert_positive);
        assertEquals("", ((EditText) register.findViewById(R.id.passwordText)).getText().toString());

        register.findViewById(R.id.tv_prot).performClick();
        Intent chooser = nextStarted(register);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://license.example:8080/license/fxyy-license.html", view.getDataString());
    }

    @Test
    public void setPasswordChecksThenRegisters() throws Exception {
        String phone = newPhone();
        RegistSetPassWordTwoUI setPwd = setPassword(phone, null, 0);
        submit(setPwd, "abc12345", "abc12346");
        assertEquals(setPwd.getString(R.string.regbymobile_reg_setpwd_alert_diff), dialogText(R.id.alert_message));
        submit(setPwd, "abc12", "abc12");
        assertEquals(setPwd.getString(R.string.verify_password_tip), dialogText(R.id.alert_message));
        submit(setPwd, "密码abc123", "密码abc123");
        assertEquals(setPwd.getString(R.string.verify_password_using_chinese), dialogText(R.id.alert_message));

        submit(setPwd, "abc12345", "abc12345");
        waitFor("main screen", setPwd::isFinishing);
        assertEquals(HospitalMainUI_fxyy.class.getName(), nextStarted(setPwd).getComponent().getClassName());
        assertEquals(phone, SQLManager.getInstance().queryConsultUserInfo().getPhone());
        assertTrue(shadowOf(SLDApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.hisun.rentarix.action_activity_closed".equals(i.getAction())));
    }

    @Test
    public void forgotPasswordResetsWithTheSmsCode() throws Exception {
        String phone = account("old12345", "王五");
        SetPhoneUI setPhone = Robolectric.buildActivity(SetPhoneUI.class).setup().get();
        type(setPhone, R.id.et_phone, phone);
        setPhone.findViewById(R.id.btn_get_code).performClick();
        waitFor("sms code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = smsCode(phone);
        type(setPhone, R.id.et_code, code);
        setPhone.findViewById(R.id.btn_next).performClick();
        Intent next = nextStarted(setPhone);
        assertEquals(code, next.getStringExtra("extra_verify_code"));
        assertEquals(1, next.getIntExtra("extra_register_type", -1));

        RegistSetPassWordTwoUI wrongCode = setPassword(phone, "abc", 1);
        submit(wrongCode, "new12345", "new12345");
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        RegistSetPassWordTwoUI setPwd = Robolectric.buildActivity(RegistSetPassWordTwoUI.class, next).setup().get();
        submit(setPwd, "new12345", "new12345");
        waitFor("main screen", setPwd::isFinishing);
        assertNotNull(SCParser.parseErrorCode(call("app/user/login", "phone", phone, "password", "old12345")));
        assertNull(SCParser.parseErrorCode(call("app/user/login", "phone", phone, "password", "new12345")));
    }
}
