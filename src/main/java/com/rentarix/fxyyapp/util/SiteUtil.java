package com.rentarix.fxyyapp.util;

import com.rentarix.fxyyapp.bean.Site;

/**
 * The web pages the server names (its site dictionary), kept by Global.updateDicData.
 */
public class SiteUtil {
    private static final SiteUtil sInstance = new SiteUtil();
    private Site mMyAppointment;
    private Site mDoctorDetail;

    public static SiteUtil getInstance() {
        return sInstance;
    }

    public void setSites(Site myAppointment, Site doctorDetail) {
        mMyAppointment = myAppointment;
        mDoctorDetail = doctorDetail;
    }

    public Site getMyAppointment() {
        return mMyAppointment;
    }

    public Site getDoctorDetail() {
        return mDoctorDetail;
    }
}
