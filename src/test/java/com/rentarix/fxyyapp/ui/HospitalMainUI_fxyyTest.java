/*
 * Robolectric tests of the hospital main screen. Each test first writes a logged-in state through
 * LoginStateUtil for a new phone, then builds the activity with the "login" extra that LoginUI is
 * expected to pass on. The tests drive views by id and check pager positions, the title bar text,
 * toasts, adapter contents and started intents. Search and reservation tests call hospitals()
 * first, so they only read the list adapter once the hospital database is fully loaded. Banner
 * timing is tested by idling the main looper for set durations rather than by real waiting.
 */
package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.call;
import static com.rentarix.fxyyapp.TestSupport.clickInDialog;
import static com.rentarix.fxyyapp.TestSupport.newPhone;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.adapter.SearchCapitalAdapter;
import com.rentarix.fxyyapp.sqlite.MySQLiteOpenHelper;
import com.rentarix.fxyyapp.util.LoginStateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The two-tab main screen, hospital search, reservation, banner, settings page. */
@RunWith(RobolectricTestRunner.class)
public class HospitalMainUI_fxyyTest {
    /**
     * Created fresh in setUp and kept, so the reservation test can ask the server for that same
     * user's reservations.
     */
    private String mPhone;
    private HospitalMainUI_fxyy mMain;

    /**
     * Order matters: the phone, password and login flag are written before the activity is built,
     * so the main screen is created with a logged-in user.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        mPhone = newPhone();
        LoginStateUtil.writePhone(mPhone);
        LoginStateUtil.writePwd("abc12345");
        LoginStateUtil.login();
        // The extra key "login" and value "loginAct" are the same pair LoginUITest checks on the
        // intent that login starts.
        mMain = Robolectric.buildActivity(HospitalMainUI_fxyy.class,
                new Intent().putExtra("login", "loginAct")).setup().get();
    }

    /**
     * The title bar is shared by both tabs, so this text shows which tab is current.
     */
    private String barTitle() {
        return ((TextView) mMain.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * A back press is sent as an ACTION_DOWN then an ACTION_UP event. The method is
     * package-private and static so other tests in the package can reuse it with any activity.
     */
    static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Opens hospital.db at version 1 through the app's helper and waits until queryAll returns 40
     * rows. Only then does it return the adapter behind the hospital list, so filtering is checked
     * against the full data set and not a list that is still filling.
     */
    private SearchCapitalAdapter hospitals() throws Exception {
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(SLDApplication.getInstance(), "hospital.db", null, 1);
        helper.getDataBase();
        waitFor("hospital rows", () -> helper.cursorList(helper.queryAll()).size() == 40);
        ListView list = (ListView) mMain.findViewById(R.id.listview_fxyy);
        return (SearchCapitalAdapter) list.getAdapter();
    }

    /**
     * Clicking the personal area moves the pager to item 1 with the my_information title, and
     * clicking the home area returns it to item 0 with the app name as title.
     */
    @Test
    public void tabsSwitchPagesAndBarsAndBackTwiceExits() {
        ViewPager pager = (ViewPager) mMain.findViewById(R.id.vp);
        assertEquals(mMain.getString(R.string.app_name), barTitle());
        mMain.findViewById(R.id.ll_personal_area).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(mMain.getString(R.string.my_information), barTitle());
        mMain.findViewById(R.id.ll_home_area).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(mMain.getString(R.string.app_name), barTitle());

        // The first back press only shows a toast and leaves the activity running. Only the second
        // press finishes it.
        pressBack(mMain);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(mMain.isFinishing());
        pressBack(mMain);
        assertTrue(mMain.isFinishing());
    }

    /**
     * A pinyin query, a Chinese fragment and a digit string each reach a single matching hospital
     * at the top of the list. isContainChinese tells these input kinds apart: it is true for the
     * Chinese fragment and false for "301".
     */
    @Test
    public void searchFiltersByPinyinChineseAndDigits() throws Exception {
        SearchCapitalAdapter adapter = hospitals();
        EditText search = (EditText) mMain.findViewById(R.id.search_capital_fxyy);
        search.setText("xiehe");
        assertEquals("北京协和医院", adapter.getList().get(0).getName());
        assertEquals(1, adapter.getCount());
        search.setText("积水潭");
        assertEquals("北京积水潭医院", adapter.getList().get(0).getName());
        assertTrue(MySQLiteOpenHelper.isContainChinese("积水潭"));
        assertFalse(MySQLiteOpenHelper.isContainChinese("301"));
        search.setText("301");
        assertEquals("解放军301医院", adapter.getList().get(0).getName());
        // Two words separated by a space match no hospital, so the empty text is shown.
        search.setText("天坛 医院");
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.listview_empty_text).getVisibility());
        // Clearing the query must always bring back all 40 rows, whatever the filter was before.
        search.setText("");
        assertEquals(40, adapter.getCount());
        // When no row matches, the list view itself is set to GONE and the empty text is shown in
        // its place. Clearing the query reverses both.
        search.setText("zzz");
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.listview_empty_text).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.listview_fxyy).getVisibility());
        search.setText("");
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.listview_fxyy).getVisibility());
        assertEquals(40, adapter.getCount());
    }

    /**
     * Taps the row at index 3 and confirms the dialog. It then waits for the success toast before
     * asking the server for this phone's reservations, because the booking is confirmed
     * asynchronously.
     */
    @Test
    public void tappingAHospitalReservesIt() throws Exception {
        SearchCapitalAdapter adapter = hospitals();
        // The name is read before the click, so the check below does not depend on the list
        // staying in the same order.
        String name = adapter.getList().get(3).getName();
        shadowOf((ListView) mMain.findViewById(R.id.listview_fxyy)).performItemClick(3);
        clickInDialog(R.id.btn_yuyue_sure);
        waitFor("reservation", () -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("app/reservation/list", "phone", mPhone).contains(name));
    }

    /**
     * The banner has three dots. Three seconds of idle time move it from item 0 to item 1.
     */
    @Test
    public void bannerMovesUntilReleased() {
        ViewPager banner = (ViewPager) mMain.findViewById(R.id.asp);
        assertEquals(3, ((LinearLayout) mMain.findViewById(R.id.ll_dots)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        mMain.findViewById(R.id.ll_personal_area).performClick();
        // Seven seconds on the personal tab leave the banner at item 1, so auto-scrolling stops
        // while the home tab is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, banner.getCurrentItem());
        mMain.findViewById(R.id.ll_home_area).performClick();
        // The position is read again after returning to the home tab, because the next step is
        // checked relative to wherever the restart leaves the banner.
        int restarted = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(restarted + 1, banner.getCurrentItem());
    }

    /**
     * The settings screen shows the stored phone. Its about row starts an intent that carries the
     * page intent nested under EXTRA_INTENT.
     */
    @Test
    public void settingsPageShowsPhoneAboutAndLogsOut() {
        SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
        assertEquals("设置", ((TextView) setting.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(mPhone, ((TextView) setting.findViewById(R.id.seting_userid)).getText().toString());
        setting.findViewById(R.id.setting_about).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://info.example:8080/license/aboutus.html", about.getDataString());

        // Confirming logout finishes the settings screen, starts LoginUI and leaves the stored
        // password as an empty string.
        setting.findViewById(R.id.settign_log_out).performClick();
        clickInDialog(R.id.btn_yuyue_sure);
        assertTrue(setting.isFinishing());
        assertEquals(LoginUI.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", LoginStateUtil.readPwd());
    }
}
