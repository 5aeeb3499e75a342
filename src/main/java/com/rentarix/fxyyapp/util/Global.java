/*
 * Gives the app the signed-in profile from the local SQLite store and refreshes the server's site
 * dictionary. updateDicData queries SLDService with the stored phone. A good reply's two named
 * Site entries go to the SiteUtil singleton, while error replies and onException failures are only
 * logged.
 */
package com.rentarix.fxyyapp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.bean.Site;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;

public class Global {

    /**
     * The signed-in user's stored profile, or null.
     */
    public static ConsultInfo consultUserInfo() {
        return SQLManager.getInstance().queryConsultUserInfo();
    }

    /**
     * Fetches the server's site dictionary into SiteUtil.
     */
    public static void updateDicData() {
        SLDService.getInstance().querySites(LoginStateUtil.readPhone(), new SLDUICallback() {
            @Override
            public void onResponse(SLDResponse response) {
                String json = (String) response.getData();
                // Non-null for an {"error":...} reply and also for text that is not a JSON object,
                // so the parse below only ever sees an object.
                if (SCParser.parseErrorCode(json) != null) {
                    LogUtil.e(LogUtil.getLogUtilsTag(Global.class), "sites: " + json);
                    return;
                }
                JSONObject sites = JSON.parseObject(json).getJSONObject("sites");
                // A reply without "sites" leaves SiteUtil's earlier values in place.
                if (sites != null) {
                    SiteUtil.getInstance().setSites(sites.getObject("myAppointment", Site.class),
                            sites.getObject("doctorDetail", Site.class));
                }
            }

            @Override
            public void onException(String reason) {
                LogUtil.e(LogUtil.getLogUtilsTag(Global.class), "sites: " + reason);
            }
        });
    }
}
