/*
 * Drives HospitalMainUI under Robolectric against the test server: the health-record prompt, tab
 * switching and double back, the connection dialogs and unread badge driven by broadcasts, logout
 * from SettingUI, and the messages page's two lists. Each test stores its local data and sets the
 * EnterpriseConfig credentials before calling start.
 */
package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.account;
import static com.rentarix.fxyyapp.TestSupport.call;
import static com.rentarix.fxyyapp.TestSupport.clickInDialog;
import static com.rentarix.fxyyapp.TestSupport.dialogText;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.pluge.enterprise.EnterpriseConfig;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SCParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three-tab main screen and its messages page. */
@RunWith(RobolectricTestRunner.class)
public class HospitalMainUITest {
    /**
     * Shared prefix of the broadcast actions below; the suffix names the event.
     */
    private static final String ACTION = "com.hisun.rentarix.intent.CASIntent.";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * ChattingUITest calls it too: stores a local profile with the given as_id, then creates,
     * starts and resumes the activity with login=loginAct.
     */
    static HospitalMainUI start(String asId) {
        ConsultInfo me = new ConsultInfo();
        me.setName("赵六");
        me.setAs_id(asId);
        SQLManager.getInstance().insterTableAfterAuth(me);
        return Robolectric.buildActivity(HospitalMainUI.class, new Intent().putExtra("login", "loginAct")).setup().get();
    }

    private static String userId(String phone) throws Exception {
        return SCParser.parseUserInfo(call("app/user/getUserInfo", "phone", phone)).getUserId();
    }

    private static void broadcast(String action) {
        // Each broadcast carries "断开" as data, which the disconnect dialog shows as its reason.
        SLDApplication.getInstance().sendBroadcast(new Intent(action).putExtra("data", "断开"));
    }

    @Test
    public void healthRecordPromptTabsAndBackTwice() throws Exception {
        // No name, so no profile on the server, and start(null) stores no as_id; with this setup
        // the prompt checked below appears.
        EnterpriseConfig.DATA_YDCF_USER = account("abc12345", null);
        EnterpriseConfig.DATA_YDCF_WORD = "abc12345";
        HospitalMainUI main = start(null);
        waitFor("IM", () -> RLVoiceHelper.getInstance().isOnline());
        assertEquals(main.getString(R.string.the_specific_content), dialogText(R.id.alert_message));
        clickInDialog(R.id.alert_negative);
        // The prompt's negative button opens PersonalUI.
        assertEquals(PersonalUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        // Footer areas map to pager pages 0, 1 and 2; the follow icon shows on page 1.
        main.findViewById(R.id.ll_msg_area).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.iv_homebar_attention).isShown());
        main.findViewById(R.id.ll_personal_area).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.my_information), ((TextView) main.findViewById(R.id.tv_title)).getText());

        // The first back press leaves the activity open; the second finishes it.
        HospitalMainUI_fxyyTest.pressBack(main);
        assertFalse(main.isFinishing());
        HospitalMainUI_fxyyTest.pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void broadcastsDriveBadgeDialogsAndLogout() throws Exception {
        String phone = account("abc12345", "赵六");
        EnterpriseConfig.DATA_YDCF_USER = phone;
        // A wrong password makes the first IM connection fail, which raises the disconnect dialog
        // awaited below.
        EnterpriseConfig.DATA_YDCF_WORD = "wrong-pw";
        HospitalMainUI main = start("AS1");
        waitFor("disconnect dialog", () -> String.valueOf(dialogText(R.id.alert_message)).startsWith("服务器连接失败"));
        // Records on the server a state-1 connection from a second user's id to this account's,
        // while the app is still disconnected.
        call("app/user/updateConnection", "userId", userId("13900000001"), "otherUserId", userId(phone), "state", "1");
        EnterpriseConfig.DATA_YDCF_WORD = "abc12345";
        // With the right password set just above, the positive button retries, seen as an
        // INTENT_CONNECT_CCP broadcast.
        clickInDialog(R.id.alert_positive);
        waitFor("retry", () -> shadowOf(SLDApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> (ACTION + "INTENT_CONNECT_CCP").equals(i.getAction())));

        broadcast(ACTION + "INTENT_DISCONNECT_CCP");
        waitFor("dialog", () -> "服务器连接失败，原因：断开".equals(dialogText(R.id.alert_message)));
        broadcast(ACTION + "INTENT_CONNECT_CCP");
        // A connect broadcast closes the dialog, so dialogText turns null.
        waitFor("dialog closed", () -> dialogText(R.id.alert_message) == null);

        // Stores an unread incoming message; the receive broadcast then brings up the badge
        // showing 1.
        SQLManager.getInstance().insertIMMessage("80009999", false, "你好", false);
        broadcast(ACTION + "INTENT_IM_RECIVE");
        waitFor("badge", () -> main.findViewById(R.id.tv_unread_count).isShown());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_unread_count)).getText().toString());
        main.findViewById(R.id.ll_msg_area).performClick();
        waitFor("new follow dot", () -> main.findViewById(R.id.v_new_attention_prompt).getVisibility() == View.VISIBLE);

        broadcast(ACTION + "INTENT_DISCONNECT_CCP");
        waitFor("dialog", () -> dialogText(R.id.alert_message) != null);
        // The negative button of a disconnect dialog logs out: LoginUI starts and the main screen
        // finishes.
        clickInDialog(R.id.alert_negative);
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A second main screen closes once logout is confirmed in SettingUI's YuYueDialog.
        HospitalMainUI other = start("AS1");
        SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
        setting.findViewById(R.id.settign_log_out).performClick();
        clickInDialog(R.id.btn_yuyue_sure);
        waitFor("logout", other::isFinishing);
    }

    @Test
    public void messagesPageSwitchesListsAndOpensChat() throws Exception {
        ConsultInfo doctor = new ConsultInfo();
        doctor.setUserId("U1");
        doctor.setVoipId("80000001");
        doctor.setName("张明华");
        doctor.setConnection("1");
        // A followed doctor stored locally, plus a message from a different voip id, so the two
        // lists show different rows.
        SQLManager.getInstance().insertOrUpdateAttentionPerson(doctor);
        SQLManager.getInstance().insertIMMessage("80000002", false, "你好", false);
        HospitalMainUI main = start("AS1");
        main.findViewById(R.id.ll_msg_area).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_msg);
        // Conversation rows read sender, text and unread count.
        assertEquals("80000002：你好（1条未读）", list.getAdapter().getItem(0));

        // The follow icon swaps the same ListView to the followed people.
        main.findViewById(R.id.iv_homebar_attention).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张明华", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
        // Tapping a followed person opens ChattingUI addressed to that person's voipId.
        assertEquals("80000001", chat.getStringExtra("recipients"));

        // The message icon switches back to the single conversation.
        main.findViewById(R.id.iv_homebar_msg).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }
}
