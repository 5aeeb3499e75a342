/*
 * Runs login and registration requests on SLDService's worker thread and reports back to the
 * calling CASActivity. auth sends the request. It counts any error code, or a body result other
 * than "1", as a failure. On success it stores the phone and password in EnterpriseConfig, where
 * RLVoiceHelper.registerCCP reads them, and then hands a ClientAuthInfo to updateUI.
 */
package com.rentarix.fxyyapp.pluge.service;

import com.rentarix.fxyyapp.pluge.enterprise.EnterpriseConfig;
import com.rentarix.fxyyapp.pluge.model.ClientAuthInfo;
import com.rentarix.fxyyapp.pluge.ui.CASActivity;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.util.SCParser;

import com.alibaba.fastjson.JSON;

/**
 * Login and registration: a success reaches activity.onUpdateUI as a ClientAuthInfo with request key
 * "101011", a failure activity.onError("101011", exception).
 */
public class ContactService {
    private static final String REQUEST_KEY = "101011";
    public static ContactService mInstance;

    public static synchronized ContactService getInstance() {
        if (mInstance == null) {
            mInstance = new ContactService();
        }
        return mInstance;
    }

    /**
     * Logs in with phone and password.
     */
    public void doRegisterVerify(CASActivity activity, String phone, String smsCode, String password, int type) {
        // A login uses only the phone and password. smsCode and type are not sent.
        auth(activity, phone, password, "icallserver/app/user/login", "phone", phone, "password", password);
    }

    /**
     * Type 0 creates the account, any other type resets its password with the SMS code.
     */
    public void handleRegisterVerify(CASActivity activity, String phone, String smsCode, String password, int type) {
        auth(activity, phone, password, "icallserver/app/user/register", "phone", phone, "password", password,
                "code", smsCode, "type", String.valueOf(type));
    }

    private void auth(final CASActivity activity, final String phone, final String password, final String method,
                      final String... params) {
        SLDService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = SLDService.request(method, params);
                    String error = SCParser.parseErrorCode(json);
                    // Example: a reply with no error code but a body result of "0" still fails.
                    // The exception then carries a null message, because error is null.
                    if (error != null || !"1".equals(SCParser.parseBodyResult(json))) {
                        throw new Exception(error);
                    }
                    ClientAuthInfo info = new ClientAuthInfo();
                    info.setRequestKey(REQUEST_KEY);
                    info.setUserid(JSON.parseObject(json).getString("userid"));
                    // The credentials are saved only after the checks pass, so a failed attempt
                    // leaves the previous account in EnterpriseConfig.
                    EnterpriseConfig.DATA_YDCF_USER = phone;
                    EnterpriseConfig.DATA_YDCF_WORD = password;
                    // updateUI switches to the main thread itself, so it is called directly from
                    // the worker.
                    activity.updateUI(info);
                } catch (final Exception e) {
                    // Failures are posted to the UI thread, since onError closes the loading
                    // dialog and shows a toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onError(REQUEST_KEY, e);
                        }
                    });
                }
            }
        });
    }
}
