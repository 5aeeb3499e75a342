package com.rentarix.fxyyapp.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.pluge.ui.CCPAppManager;
import com.rentarix.fxyyapp.sqlite.SQLManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user signing in clears the last one's data. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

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
