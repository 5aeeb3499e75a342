/*
 * Shows the user's QR code in a plain dialog; the payload uses the prefixes QRCodeUtil.handler
 * reads, so a scan maps back to the same id. ZXing's QRCodeWriter returns a module matrix, which
 * is copied pixel by pixel into an ARGB bitmap shown in an ImageView.
 */
package com.rentarix.fxyyapp.util.personal_ui_util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.util.QRCodeUtil;
import com.rentarix.fxyyapp.util.ToastUtil;

public class GoToActivityUtil {

    /**
     * Shows a dialog with the QR code of the user: a doctor by voipId, anyone else by userId.
     */
    public static void generationQrCode(Activity activity, ConsultInfo info) {
        if (info == null) {
            ToastUtil.showMessage("没有个人资料");
            return;
        }
        String content = info.isDoctor() ? QRCodeUtil.DOCTOR_PREFIX + info.getVoipId()
                : QRCodeUtil.PATIENT_PREFIX + info.getUserId();
        // One size serves both the requested code and the bitmap, so the pixel array has 480*480 =
        // 230400 entries.
        int size = 480;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            ToastUtil.showMessage("二维码生成失败");
            return;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major: x=3, y=2 lands at 2*480+3 = 963; set modules are black, the rest
                // white.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("我的二维码");
        dialog.setContentView(image);
        // Besides the back key, a touch outside closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
