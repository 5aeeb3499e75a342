/*
 * Robolectric tests of the medication reminder and of two screens that close from their title bar.
 * The reminder test saves a medicine name and time, reads the alarm that was scheduled through the
 * AlarmManager shadow, fires its PendingIntent and checks the notification that results. There is
 * no setUp, so each test builds the activities it needs directly.
 */
package com.rentarix.fxyyapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The medication alert, and the static screens. */
@RunWith(RobolectricTestRunner.class)
public class MedicationAlertUITest {

    /**
     * For 8:30 the summary pads the hour to two digits, giving "08:30".
     */
    @Test
    @SuppressWarnings("deprecation")
    public void savedReminderRingsDailyWithANotification() throws Exception {
        MedicationAlertUI alert = Robolectric.buildActivity(MedicationAlertUI.class).setup().get();
        ((EditText) alert.findViewById(R.id.et_medicine)).setText("阿司匹林");
        TimePicker time = (TimePicker) alert.findViewById(R.id.tp_time);
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        alert.findViewById(R.id.btn_save).performClick();
        assertEquals("每天 08:30 提醒吃阿司匹林", ((TextView) alert.findViewById(R.id.tv_alert)).getText().toString());

        AlarmManager alarms = (AlarmManager) alert.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats with INTERVAL_DAY and fires at hour 8. Its trigger must be later than
        // the current time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Sending the operation queues work on the main looper. Idling runs that work, so the
        // notification is posted before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications are read through the application context's NotificationManager, and the
        // first posted one carries the medicine name in EXTRA_TEXT.
        NotificationManager notifications = (NotificationManager) SLDApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("该吃药了：阿司匹林", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * tv_back finishes both HospitalMap and QrCodeResultsActivity. The QR results screen also
     * shows a fixed title text.
     */
    @Test
    public void staticScreensCloseFromTheBar() {
        HospitalMap map = Robolectric.buildActivity(HospitalMap.class).setup().get();
        map.findViewById(R.id.tv_back).performClick();
        assertTrue(map.isFinishing());
        QrCodeResultsActivity result = Robolectric.buildActivity(QrCodeResultsActivity.class).setup().get();
        assertEquals("返回", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        result.findViewById(R.id.tv_back).performClick();
        assertTrue(result.isFinishing());
    }
}
