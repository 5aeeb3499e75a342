/*
 * Runs a chat between two fresh accounts on the test server. A signs in, comes online and sends
 * from ChattingUI; then B signs in, sees the unread badge on the main screen and opens the chat
 * with A. Signing in means restarting the IM SDK for a user id and setting the EnterpriseConfig
 * credentials, not going through the login screen.
 */
package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.account;
import static com.rentarix.fxyyapp.TestSupport.call;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.pluge.enterprise.EnterpriseConfig;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SCParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A text sent from one account's chat reaches the other as unread, read once its chat opens. */
@RunWith(RobolectricTestRunner.class)
public class ChattingUITest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static ConsultInfo signIn(String phone) throws Exception {
        // Reads the user from the server; destroySDK drops any previous session before switching
        // to this user, and the password must match the one account() registered.
        ConsultInfo me = SCParser.parseUserInfo(call("app/user/getUserInfo", "phone", phone));
        CCPAppManager.destroySDK();
        CCPAppManager.checkChangeUserForLogin(me.getUserId());
        EnterpriseConfig.DATA_YDCF_USER = phone;
        EnterpriseConfig.DATA_YDCF_WORD = "abc12345";
        return me;
    }

    private static ChattingUI chat(ConsultInfo with) {
        // The chat is keyed by the peer's voipId, and the name given as contact_user prefixes the
        // peer's lines.
        Intent intent = new Intent(SLDApplication.getInstance(), ChattingUI.class)
                .putExtra("recipients", with.getVoipId()).putExtra("contact_user", with.getName());
        return Robolectric.buildActivity(ChattingUI.class, intent).setup().get();
    }

    @Test
    public void sentTextArrivesUnreadAndIsReadInTheChat() throws Exception {
        String phoneA = account("abc12345", "甲");
        String phoneB = account("abc12345", "乙");
        ConsultInfo b = SCParser.parseUserInfo(call("app/user/getUserInfo", "phone", phoneB));
        ConsultInfo a = signIn(phoneA);
        RLVoiceHelper.getInstance().registerCCP();
        // Registration finishes asynchronously, so sending waits until the helper reports online.
        waitFor("A online", () -> RLVoiceHelper.getInstance().isOnline());
        ChattingUI chatA = chat(b);
        ((EditText) chatA.findViewById(R.id.et_chat)).setText("你好，乙");
        chatA.findViewById(R.id.btn_send).performClick();
        ListView listA = (ListView) chatA.findViewById(R.id.lv_chat);
        waitFor("sent", () -> listA.getAdapter().getCount() == 1);
        // Own lines carry the 我： prefix.
        assertEquals("我：你好，乙", listA.getAdapter().getItem(0));

        signIn(phoneB);
        HospitalMainUI main = HospitalMainUITest.start("AS1");
        waitFor("unread badge", () -> main.findViewById(R.id.tv_unread_count).isShown());
        // Exactly one unread message for B.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_unread_count)).getText().toString());
        ListView listB = (ListView) chat(a).findViewById(R.id.lv_chat);
        assertEquals("甲：你好，乙", listB.getAdapter().getItem(0));
        // Opening the chat with A marked the message read, so no unread rows remain.
        assertEquals(0, SQLManager.getInstance().queryUnreadCount());
    }
}
