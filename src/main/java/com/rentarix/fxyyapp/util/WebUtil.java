/*
 * Opens links through a system app chooser and checks Site URLs.
 */
package com.rentarix.fxyyapp.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.bean.Site;

public class WebUtil {

    /**
     * Opens url?params in a browser the user picks, the chooser titled title.
     */
    public static void openWebPage(String url, String params, String title) {
        // Empty or null params keep the url bare; "a" and "x=1" give "a?x=1", with params not
        // encoded.
        String address = TextUtils.isEmpty(params) ? url : url + "?" + params;
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        Intent chooser = Intent.createChooser(view, title);
        // Starting an activity from the application context needs NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SLDApplication.getInstance().startActivity(chooser);
    }

    public static boolean isValidUrl(Site site) {
        return site != null && site.getUrl() != null && site.getUrl().matches("https?://.+");
    }
}
