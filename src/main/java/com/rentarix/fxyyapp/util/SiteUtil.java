/*
 * Lazily created singleton holding two Site entries, written together by setSites and each null
 * until set.
 */
package com.rentarix.fxyyapp.util;

import com.rentarix.fxyyapp.bean.Site;

/**
 * The web pages the server names (its site dictionary), kept by Global.updateDicData.
 */
public class SiteUtil {
    public static SiteUtil mInstance;
    private Site mMyAppointment;
    private Site mDoctorDetail;

    /**
     * Synchronized so that concurrent first calls create one instance; setSites and the getters
     * are not synchronized.
     */
    public static synchronized SiteUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SiteUtil();
        }
        return mInstance;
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
