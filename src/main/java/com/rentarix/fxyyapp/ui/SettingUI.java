/*
 * Hosts the settings fragment in setting_container under the title "设置" and finishes on the bar's
 * back action.
 */
package com.rentarix.fxyyapp.ui;

import android.os.Bundle;
import android.view.View;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.fragment.MyMessageFragment_fxyy;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;

/**
 * The settings page (MyMessageFragment_fxyy) as a screen of its own.
 */
public class SettingUI extends SLDBaseActivity {

    @Override
    protected int setLayoutResourseID() {
        return R.layout.activity_setting_ui;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle("设置");
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one already added, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setting_container, new MyMessageFragment_fxyy()).commit();
        }
    }

    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        finish();
    }

    /**
     * Left empty, as this screen sends no service requests.
     */
    @Override
    public void onUpdateUI(SLDResponse response) {
    }
}
