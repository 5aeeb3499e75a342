/*
 * Robolectric tests of the login activity, which is built fresh for each test after
 * TestSupport.setUp. The first test checks that the first start fills hospital.db with 40 rows
 * that carry full pinyin names. The login helper fills the phone and password fields and clicks
 * the login button. Tests then either check a toast at once, or wait for a toast, for the activity
 * to finish, or for a dialog. Accounts come from TestSupport.account, which takes a password and a
 * display name and returns a phone.
 */
package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.account;
import static com.rentarix.fxyyapp.TestSupport.clickInDialog;
import static com.rentarix.fxyyapp.TestSupport.dialogText;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.HospitalItem;
import com.rentarix.fxyyapp.sqlite.MySQLiteOpenHelper;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SCParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Start and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginUITest {
    private LoginUI mLogin;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        mLogin = Robolectric.buildActivity(LoginUI.class).setup().get();
    }

    /**
     * Sets both fields and clicks login, so each test only supplies the credentials it is
     * checking.
     */
    private void login(String phone, String password) {
        ((EditText) mLogin.findViewById(R.id.userNameText)).setText(phone);
        ((EditText) mLogin.findViewById(R.id.passwdText)).setText(password);
        mLogin.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * After the hospital rows appear, a Chinese substring query returns a row whose pinyin name is
     * the whole name spelled out in lowercase with no separators.
     */
    @Test
    public void firstStartWritesHospitalsWithPinyin() throws Exception {
        assertNotNull(mLogin.findViewById(R.id.btnRegister));
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(SLDApplication.getInstance(), "hospital.db", null, 1);
        helper.getDataBase();
        waitFor("hospitals", () -> helper.cursorList(helper.queryAll()).size() == 40);
        ArrayList<HospitalItem> found = helper.cursorList(helper.query("协和"));
        assertEquals("beijingxieheyiyuan", found.get(0).getPinyinName());
    }

    @Test
    public void loginStoresProfileAndOpensMain() throws Exception {
        String phone = account("abc12345", "张三");
        EditText password = (EditText) mLogin.findViewById(R.id.passwdText);
        password.setText("abc");
        // An ACTION_UP touch at x 10000, far past the field's visible text, empties the field. The
        // input type stays plain text with the password variation.
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 5, 0));
        assertEquals("", password.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        // With the right password the activity finishes and starts the main screen with the
        // "login" extra set to "loginAct". The server profile name and the phone are also stored
        // locally.
        login(phone, "abc12345");
        waitFor("main screen", () -> mLogin.isFinishing());
        Intent next = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(HospitalMainUI_fxyy.class.getName(), next.getComponent().getClassName());
        assertEquals("loginAct", next.getStringExtra("login"));
        assertEquals("张三", SQLManager.getInstance().queryConsultUserInfo().getName());
        assertEquals(phone, com.rentarix.fxyyapp.util.LoginStateUtil.readPhone());
    }

    @Test
    public void badInputIsRefused() throws Exception {
        // An invalid phone is refused before any network call, so the toast can be checked right
        // away without waiting.
        login("12345", "abc12345");
        assertEquals("你输入的不是一个有效的手机号码", ShadowToast.getTextOfLatestToast());

        String phone = account("abc12345", "李四");
        // A wrong password fails on the server side, so the failure toast has to be waited for.
        login(phone, "wrong-pass");
        waitFor("failure toast", () -> "登录失败,原因：账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // parseErrorCode returns a non-null result even for an HTML error body.
        assertNotNull(SCParser.parseErrorCode("<html>502</html>"));

        // For an 11-digit phone, substring(5) is its last six digits. Logging in with them as the
        // password leads to the identity-check dialog instead of the main screen, and its positive
        // button opens SetPhoneUI.
        login(phone, phone.substring(5));
        assertEquals(mLogin.getString(R.string.please_identity_check), dialogText(R.id.alert_message));
        clickInDialog(R.id.alert_positive);
        assertEquals(SetPhoneUI.class.getName(), shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
    }
}
