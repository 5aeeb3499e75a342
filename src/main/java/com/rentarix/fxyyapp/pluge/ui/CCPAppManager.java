package com.rentarix.fxyyapp.pluge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.pluge.model.ClientAuthInfo;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.ui.LoginUI;

/**
 * Account switches and the IM client's life.
 */
public class CCPAppManager {

    /**
     * When another user than the last one signs in, the last one's local data is cleared.
     */
    public static void checkChangeUserForLogin(String userId) {
        // A null last user means no one has signed in on this install yet, so nothing is cleared.
        // Only a different id clears the data.
        SharedPreferences prefs = SLDApplication.getInstance().getSharedPreferences("ccp_app", Context.MODE_PRIVATE);
        String last = prefs.getString("last_user", null);
        if (last != null && !last.equals(userId)) {
            SQLManager.getInstance().clearUserData();
        }
        // commit() writes synchronously, so the new id is stored before this method returns.
        prefs.edit().putString("last_user", userId).commit();
    }

    public static void startLoginUI(Context context) {
        Intent intent = new Intent(context, LoginUI.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the IM client for the account that just signed in.
     */
    public static void handleActiveAction(Activity activity, ClientAuthInfo authInfo) {
        RLVoiceHelper.getInstance().registerCCP();
    }

    public static void destroySDK() {
        RLVoiceHelper.getInstance().logout();
    }
}
