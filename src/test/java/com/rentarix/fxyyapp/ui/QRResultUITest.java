/*
 * Robolectric tests run in native graphics mode, so the QR bitmap has real pixels that ZXing can
 * decode. scan shows a person's code through GoToActivityUtil.generationQrCode and decodes the
 * image in the dialog. scanned passes the decoded text to HospitalMainUI.onActivityResult under
 * the "result" extra and returns the intent that starts. open builds QRResultUI and waits until
 * the profile name is shown. The single test walks through follow, send message and unfollow,
 * checking the server's connection value and the local attention list after each step.
 */
package com.rentarix.fxyyapp.ui;

import static com.rentarix.fxyyapp.TestSupport.account;
import static com.rentarix.fxyyapp.TestSupport.call;
import static com.rentarix.fxyyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.TestSupport;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.SiteUtil;
import com.rentarix.fxyyapp.util.personal_ui_util.GoToActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A QR code of GoToActivityUtil, scanned back, opens the person to follow or unfollow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRResultUITest {
    /**
     * Phone of the account used as the doctor. It is only fetched with user() and is never created
     * through account().
     */
    private static final String DOCTOR = "13900000001";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static ConsultInfo user(String phone) throws Exception {
        return SCParser.parseUserInfo(call("app/user/getUserInfo", "phone", phone));
    }

    /** Shows the person's QR code and reads it back from the dialog's image. */
    private static String scan(Activity activity, ConsultInfo person) throws Exception {
        GoToActivityUtil.generationQrCode(activity, person);
        // The code image is taken as the first child of the content view of the latest dialog.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
        // getPixels with a stride equal to the width fills one ARGB int per pixel, row by row. For
        // a 300 by 300 bitmap that is 90,000 ints, the layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Each call takes one intent off the started-activity queue, so each scan must be followed by
     * exactly one call.
     */
    private static Intent scanned(HospitalMainUI main, String code) {
        main.onActivityResult(34661, Activity.RESULT_OK, new Intent().putExtra("result", code));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A non-empty name view is used as the sign that the asynchronous profile load has finished.
     */
    private static QRResultUI open(Intent intent) throws Exception {
        QRResultUI result = Robolectric.buildActivity(QRResultUI.class, intent).setup().get();
        waitFor("profile", () -> ((TextView) result.findViewById(R.id.tv_name)).length() > 0);
        return result;
    }

    /**
     * The doctor's voipId is sent as the identity and isPatient is sent as "false". The connection
     * value read back is "1" after following and "0" after unfollowing.
     */
    private static String connection(ConsultInfo me, ConsultInfo doctor) throws Exception {
        return SCParser.parserOtherInfo(call("app/user/getOtherUserInfo", "userId", me.getUserId(),
                "identity", doctor.getVoipId(), "isPatient", "false")).getConnection();
    }

    @Test
    public void scannedCodeOpensThePersonToFollowAndUnfollow() throws Exception {
        HospitalMainUI main = HospitalMainUITest.start("AS1");
        ConsultInfo me = user(account("abc12345", "周九"));
        SQLManager.getInstance().insterTableAfterAuth(me);
        ConsultInfo doctor = user(DOCTOR);

        // Scanning your own code starts an intent that carries your userId under the consult-info
        // extra with the patient flag true. Scanning the doctor's code sets that flag to false.
        Intent patient = scanned(main, scan(main, me));
        assertEquals(me.getUserId(), patient.getStringExtra("com.hisun.rentarix.intent.CASIntent.ACTION_CONSULT_INFO"));
        assertTrue(patient.getBooleanExtra("CAPTUREACTIVITY.ISPATIENT", false));

        Intent intent = scanned(main, scan(main, doctor));
        assertFalse(intent.getBooleanExtra("CAPTUREACTIVITY.ISPATIENT", true));
        // taps on follow and on the detail row before the profile has arrived do nothing
        QRResultUI early = Robolectric.buildActivity(QRResultUI.class, intent).create().get();
        early.findViewById(R.id.bt_attention).performClick();
        early.findViewById(R.id.ll_detail).performClick();
        // Waits until SiteUtil holds the doctor detail entry before the fully set-up activity is
        // opened.
        waitFor("sites", () -> SiteUtil.getInstance().getDoctorDetail() != null);
        QRResultUI result = open(intent);
        assertEquals(doctor.getName(), ((TextView) result.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_doctor_toggle).getVisibility());
        result.findViewById(R.id.ll_detail).performClick();
        Intent page = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The detail URL is server_url followed by the doctorDetail path with the doctor's voipId
        // as query. Calling that same path directly returns a page that contains the doctor's
        // name.
        assertEquals(result.getString(R.string.server_url) + "icallserver/app/user/doctorDetail?voipId=" + doctor.getVoipId(),
                page.getDataString());
        assertTrue(call("app/user/doctorDetail", "voipId", doctor.getVoipId()).contains(doctor.getName()));
        // Following finishes the activity after the server call, sets the connection value to "1"
        // and adds the doctor as the first local attention person.
        result.findViewById(R.id.bt_attention).performClick();
        waitFor("followed", result::isFinishing);
        assertEquals("1", connection(me, doctor));
        assertEquals(doctor.getUserId(), SQLManager.getInstance().queryAttentionPersons().get(0).getUserId());

        // Reopening now shows the unfollow label. Send message passes the doctor's voipId as
        // "recipients", and a second attention click sets the connection value back to "0" and
        // empties the local list.
        result = open(intent);
        assertEquals("取消关注", ((TextView) result.findViewById(R.id.bt_attention)).getText().toString());
        result.findViewById(R.id.bt_send_message).performClick();
        assertEquals(doctor.getVoipId(), shadowOf(result).getNextStartedActivity().getStringExtra("recipients"));
        result.findViewById(R.id.bt_attention).performClick();
        waitFor("unfollowed", result::isFinishing);
        assertEquals("0", connection(me, doctor));
        assertTrue(SQLManager.getInstance().queryAttentionPersons().isEmpty());

        // Text that did not come from generationQrCode is rejected with a toast and does not open
        // any screen.
        main.onActivityResult(34661, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
    }
}
