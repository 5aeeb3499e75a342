/*
 * Robolectric tests of the personal tab of HospitalMainUI and of the personal info screen. setUp
 * creates an account on the server, fetches and parses its profile, marks it female, stores it
 * locally, writes the phone, builds the main screen and switches to the personal tab. The first
 * test checks drawables by resource id, forces a pull-to-refresh through reflection, and checks
 * the intents started by the page's rows. The second test carries an address from SetAddressUI
 * back into PersonalUI and checks what saving stores locally.
 */
package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.account;
import static com.rentarix.fxyyapp.TestSupport.call;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.SiteUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

/** The personal page and the personal info screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalUITest {
    private String mPhone;
    private HospitalMainUI mMain;

    /**
     * The sex is changed only on the parsed object before it is stored locally, so the sex icon
     * test sees the women drawable while the server profile keeps its own value.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        mPhone = account("abc12345", "钱七");
        ConsultInfo me = SCParser.parseUserInfo(call("app/user/getUserInfo", "phone", mPhone));
        me.setSex("女");
        SQLManager.getInstance().insterTableAfterAuth(me);
        LoginStateUtil.writePhone(mPhone);
        mMain = Robolectric.buildActivity(HospitalMainUI.class).setup().get();
        mMain.findViewById(R.id.ll_personal_area).performClick();
    }

    private String shownName() {
        return ((TextView) mMain.findViewById(R.id.message_textview_name)).getText().toString();
    }

    /**
     * Clicks a view and returns the next started intent. Each call takes one intent off
     * Robolectric's started-activity queue, so each click must be matched by exactly one call.
     */
    private Intent clicked(int id) {
        mMain.findViewById(id).performClick();
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void personalPageShowsRefreshesAndOpensItsPages() throws Exception {
        assertEquals("钱七", shownName());
        ImageView sex = (ImageView) mMain.findViewById(R.id.message_sex);
        assertEquals(R.drawable.sex_women, shadowOf(sex.getDrawable()).getCreatedFromResId());
        ImageView head = (ImageView) mMain.findViewById(R.id.my_message_hander_imager);
        assertEquals(R.drawable.personal_head_round, shadowOf(head.getDrawable()).getCreatedFromResId());

        // The name is changed on the server first, so that only a refresh can bring the new name
        // onto the page.
        call("app/user/updateUserInfo", "phone", mPhone, "name", "钱小七");
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) mMain.findViewById(R.id.pull_refresh_scrollview);
        // The refresh listener is read from PullToRefreshBase's private field and called directly,
        // which starts a refresh without a drag gesture.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
        waitFor("refreshed name", () -> "钱小七".equals(shownName()));

        // After the reservation is submitted, the test waits for SiteUtil to hold the appointment
        // entry before clicking the row that needs it.
        call("app/reservation/submit", "phone", mPhone, "hospital", "北京医院");
        waitFor("sites", () -> SiteUtil.getInstance().getMyAppointment() != null);
        Intent page = clicked(R.id.my_message_linearlayout_appointment).getParcelableExtra(Intent.EXTRA_INTENT);
        // The appointment row's intent nests the page intent. The page is downloaded from its data
        // string and must name the reserved hospital.
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one string.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("北京医院"));
        }
        assertEquals(MedicationAlertUI.class.getName(), clicked(R.id.medication_remind).getComponent().getClassName());
        assertEquals(SettingUI.class.getName(), clicked(R.id.my_message_textview_setting).getComponent().getClassName());
        assertEquals(PersonalUI.class.getName(), clicked(R.id.message_textview_personmessage).getComponent().getClassName());
    }

    /**
     * SetAddressUI keeps save disabled until text is entered. Saving returns RESULT_OK with an
     * intent that is later fed back into PersonalUI.
     */
    @Test
    public void addressComesBackAndSavingGivesAHealthRecord() throws Exception {
        SetAddressUI address = Robolectric.buildActivity(SetAddressUI.class).setup().get();
        assertFalse(address.findViewById(R.id.iv_save).isEnabled());
        ((EditText) address.findViewById(R.id.change_information_edit)).setText("北京市海淀区");
        address.findViewById(R.id.iv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        Intent result = shadowOf(address).getResultIntent();

        PersonalUI personal = Robolectric.buildActivity(PersonalUI.class).setup().get();
        personal.findViewById(R.id.tv_address).performClick();
        // PersonalUI opens SetAddressUI for a result, and receiveResult delivers the earlier saved
        // intent as if the user had just returned from that screen.
        Intent forResult = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(SetAddressUI.class.getName(), forResult.getComponent().getClassName());
        shadowOf(personal).receiveResult(forResult, Activity.RESULT_OK, result);
        assertEquals("北京市海淀区", ((TextView) personal.findViewById(R.id.tv_address)).getText().toString());
        ((EditText) personal.findViewById(R.id.et_name)).setText("孙八");
        ((RadioButton) personal.findViewById(R.id.rb_man)).setChecked(true);
        // Saving finishes PersonalUI asynchronously. The stored record then has a non-empty As_id,
        // the chosen sex and the returned address.
        personal.findViewById(R.id.btn_save).performClick();
        waitFor("saved", personal::isFinishing);

        ConsultInfo stored = SQLManager.getInstance().queryConsultUserInfo();
        assertFalse(stored.getAs_id().isEmpty());
        assertEquals("男", stored.getSex());
        assertEquals("北京市海淀区", stored.getAddress());
        // The main screen built in setUp is still alive, and its personal page picks up the new
        // name.
        waitFor("page name", () -> "孙八".equals(shownName()));
    }
}
