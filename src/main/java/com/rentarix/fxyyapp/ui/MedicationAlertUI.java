/*
 * One reminder is kept at a time: its medicine and its "HH:mm" time are stored in the
 * "medication_alert" preferences and shown on the screen. Saving builds a PendingIntent for
 * AlarmReceiver with the same request code each time, so each save updates the same PendingIntent
 * and replaces the earlier alarm. The repeating alarm fires AlarmReceiver once a day, and the
 * receiver reads the medicine name from the intent extra.
 */
package com.rentarix.fxyyapp.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.util.BindView;
import com.rentarix.fxyyapp.util.ToastUtil;

import java.util.Calendar;

/**
 * A daily reminder to take a medicine: saving sets a repeating alarm whose receiver posts a
 * notification naming the medicine.
 */
public class MedicationAlertUI extends SLDBaseActivity {
    /**
     * Used both as the intent extra name and as the preferences key for the medicine.
     */
    private static final String EXTRA_MEDICINE = "medicine";
    @BindView(id = R.id.et_medicine)
    private EditText mMedicineEdt;
    @BindView(id = R.id.tp_time)
    private TimePicker mTimePicker;
    @BindView(id = R.id.btn_save)
    private Button mSaveBtn;
    @BindView(id = R.id.tv_alert)
    private TextView mAlertTv;
    private SharedPreferences mPrefs;

    @Override
    protected int setLayoutResourseID() {
        return R.layout.activity_medication_alert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle("吃药提醒");
        mPrefs = getSharedPreferences("medication_alert", MODE_PRIVATE);
        // In 24-hour view the picker gives hours 0 to 23, which match HOUR_OF_DAY below.
        mTimePicker.setIs24HourView(true);
        showAlert();
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlert();
            }
        });
    }

    private void saveAlert() {
        String medicine = mMedicineEdt.getText().toString().trim();
        if (TextUtils.isEmpty(medicine)) {
            ToastUtil.showMessage("请输入药品名称");
            return;
        }
        int hour = mTimePicker.getCurrentHour();
        int minute = mTimePicker.getCurrentMinute();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to tomorrow. Example: at 09:30, picking 08:00 sets
        // tomorrow 08:00, while 10:00 sets today 10:00.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(this, AlarmReceiver.class).putExtra(EXTRA_MEDICINE, medicine);
        // Extras do not take part in Intent matching, so every save finds the same PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its medicine extra with the new one.
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time even when the device sleeps, then repeats every 24
        // hours; setting it for an existing PendingIntent cancels the earlier alarm first.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
        // The time is stored as text for display only. Example: 8 and 5 give "08:05".
        mPrefs.edit().putString(EXTRA_MEDICINE, medicine)
                .putString("time", String.format("%02d:%02d", hour, minute)).commit();
        showAlert();
        ToastUtil.showMessage("提醒已设置");
    }

    private void showAlert() {
        String medicine = mPrefs.getString(EXTRA_MEDICINE, null);
        // Without a stored medicine the screen shows that there is no reminder.
        mAlertTv.setText(medicine == null ? "暂无提醒" : "每天 " + mPrefs.getString("time", "") + " 提醒吃" + medicine);
    }

    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        finish();
    }

    @Override
    public void onUpdateUI(SLDResponse response) {
    }

    /**
     * Posts the reminder's notification.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle("吃药提醒")
                    .setContentText("该吃药了：" + intent.getStringExtra(EXTRA_MEDICINE))
                    .setAutoCancel(true)
                    .build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 replaces a reminder notification that is still showing rather than
            // adding another.
            manager.notify(1, notification);
        }
    }
}
