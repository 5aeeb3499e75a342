package com.rentarix.fxyyapp.pluge.callback;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.pluge.enterprise.EnterpriseConfig;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SCParser;

import java.io.IOException;

/**
 * The IM client: signs in to the server's im service with EnterpriseConfig's account, sends texts
 * and stores the messages waiting for this account.
 */
public class RLVoiceHelper {
    public static final String INTENT_IM_RECIVE = "com.hisun.rentarix.intent.CASIntent.INTENT_IM_RECIVE";
    public static final String INTENT_CONNECT_CCP = "com.hisun.rentarix.intent.CASIntent.INTENT_CONNECT_CCP";
    public static final String INTENT_DISCONNECT_CCP = "com.hisun.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP";
    public static final String ACTION_ACCOUNT_LOGOUT = "com.hisun.rentarix.intent.CASIntent.ACTION_ACCOUNT_LOGOUT";
    public static final String INTENT_NEW_PRIVATE_DOCTOR = "com.hisun.rentarix.intent.CASIntent.INTENT_NEW_PRIVATE_DOCTOR";
    public static RLVoiceHelper mInstance;
    /**
     * Volatile because these are written on a worker thread and read from any thread.
     */
    private volatile boolean mOnline;
    private volatile String mVoipId;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized RLVoiceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new RLVoiceHelper();
        }
        return mInstance;
    }

    public boolean isOnline() {
        return mOnline;
    }

    /**
     * Signs in off the main thread. Success stores the waiting messages as unread, broadcasts
     * INTENT_IM_RECIVE when any came, then INTENT_CONNECT_CCP; failure broadcasts
     * INTENT_DISCONNECT_CCP with the reason as extra "data".
     */
    public void registerCCP() {
        // The credentials are read on the caller's thread. A later change to EnterpriseConfig does
        // not affect this attempt.
        final String user = EnterpriseConfig.DATA_YDCF_USER;
        final String password = EnterpriseConfig.DATA_YDCF_WORD;
        SLDService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reply with an error code becomes an IOException and ends in the disconnect
                    // broadcast below.
                    mVoipId = parse(SLDService.request("icallserver/im/login", "user", user, "password", password))
                            .getString("voipId");
                    // Must be set before receiveMessages, which returns 0 while offline.
                    mOnline = true;
                    // INTENT_IM_RECIVE, when sent, always goes out before INTENT_CONNECT_CCP.
                    if (receiveMessages() > 0) {
                        SLDApplication.getInstance().sendBroadcast(new Intent(INTENT_IM_RECIVE));
                    }
                    SLDApplication.getInstance().sendBroadcast(new Intent(INTENT_CONNECT_CCP));
                } catch (IOException e) {
                    mOnline = false;
                    Intent intent = new Intent(INTENT_DISCONNECT_CCP);
                    intent.putExtra("data", e.getMessage());
                    SLDApplication.getInstance().sendBroadcast(intent);
                }
            }
        });
    }

    private static JSONObject parse(String json) throws IOException {
        // The error code is checked before parsing, so a server error surfaces as an IOException
        // carrying the server's text.
        String error = SCParser.parseErrorCode(json);
        if (error != null) {
            throw new IOException(error);
        }
        return JSON.parseObject(json);
    }

    /**
     * Stores the messages waiting for this account as unread and returns how many came; a notice
     * of a new private doctor is broadcast as INTENT_NEW_PRIVATE_DOCTOR instead. Blocks.
     */
    public int receiveMessages() throws IOException {
        // When offline or logged out, nothing is fetched and no broadcast is sent.
        if (!mOnline) {
            return 0;
        }
        JSONArray messages = parse(SLDService.request("icallserver/im/receive", "voip", mVoipId))
                .getJSONArray("messages");
        int count = 0;
        for (int i = 0; i < messages.size(); i++) {
            JSONObject message = messages.getJSONObject(i);
            // Notices are broadcast only: never stored and never counted.
            if (message.getBooleanValue("notice")) {
                SLDApplication.getInstance().sendBroadcast(new Intent(INTENT_NEW_PRIVATE_DOCTOR));
                continue;
            }
            count++;
            SQLManager.getInstance().insertIMMessage(message.getString("from"), false, message.getString("text"), false);
        }
        return count;
    }

    /**
     * Sends a text to the contact's voip id; the reply goes to the callback.
     */
    public void sendText(String to, String text, SLDUICallback callback) {
        // mVoipId comes from the last login; it is null before login and after logout.
        SLDService.call("icallserver/im/send", callback, "from", mVoipId, "to", to, "text", text);
    }

    public void logout() {
        // Cleared before the broadcast, so receivers already see the helper offline.
        mOnline = false;
        mVoipId = null;
        SLDApplication.getInstance().sendBroadcast(new Intent(ACTION_ACCOUNT_LOGOUT));
    }
}
