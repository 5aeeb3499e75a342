package com.rentarix.fxyyapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.sqlite.SQLManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: phone numbers, replies, pinyin, password characters, user switches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void phoneNumbersAreFormattedThenChecked() {
        assertEquals("13712345678", CheckUtil.formatMobileNumber("+86 137-1234-5678"));
        assertEquals("13712345678", CheckUtil.formatMobileNumber("8613712345678"));
        assertTrue(CheckUtil.checkMDN("+86 13712345678", false));
        assertFalse(CheckUtil.checkMDN("12712345678", true));
        assertFalse(CheckUtil.checkMDN("1371234567", true));
    }

    @Test
    public void repliesAndTexts() {
        assertNotNull(SCParser.parseErrorCode("<html>502</html>"));
        assertEquals("密码错误", SCParser.parseErrorCode("{\"error\":\"密码错误\"}"));
        assertNull(SCParser.parseUserInfo("{\"result\":\"1\"}"));
        assertEquals("beijingA1yiyuan", PinYin.getPinYin("北京A1医院"));
        assertTrue(GenerateUtils.checkChar("abc中"));
        assertFalse(GenerateUtils.checkChar("abc123"));
    }

    @Test
    public void anotherUserSigningInClearsTheLastOnesData() throws Exception {
        TestSupport.setUp();
        ConsultInfo me = new ConsultInfo();
        me.setName("甲");
        SQLManager.getInstance().insterTableAfterAuth(me);
        CCPAppManager.checkChangeUserForLogin("U1");
        CCPAppManager.checkChangeUserForLogin("U1");
        assertNotNull(SQLManager.getInstance().queryConsultUserInfo());
        CCPAppManager.checkChangeUserForLogin("U2");
        assertNull(SQLManager.getInstance().queryConsultUserInfo());
    }
}
