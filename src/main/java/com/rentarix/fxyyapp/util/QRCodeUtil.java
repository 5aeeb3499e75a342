/*
 * Sorts a scanned string by its scheme prefix into a patient userId or a doctor voipId and reports
 * it through OnBusinessQRResult.
 */
package com.rentarix.fxyyapp.util;

/**
 * Reads the QR codes that GoToActivityUtil writes: a patient by userId, a doctor by voipId.
 */
public class QRCodeUtil {
    public static final String PATIENT_PREFIX = "fxyy://patient/";
    public static final String DOCTOR_PREFIX = "fxyy://doctor/";

    public interface OnBusinessQRResult {
        void onPatientQRResult(String userId);

        void onDoctorQRResult(String voip);

        void onFailed(String qrCodeRet);
    }

    public void handler(OnBusinessQRResult result, String qrcode) {
        if (qrcode != null && qrcode.startsWith(PATIENT_PREFIX) && qrcode.length() > PATIENT_PREFIX.length()) {
            result.onPatientQRResult(qrcode.substring(PATIENT_PREFIX.length()));
        } else if (qrcode != null && qrcode.startsWith(DOCTOR_PREFIX) && qrcode.length() > DOCTOR_PREFIX.length()) {
            result.onDoctorQRResult(qrcode.substring(DOCTOR_PREFIX.length()));
        } else {
            result.onFailed("无法识别的二维码");
        }
    }
}
