package com.rentarix.fxyyapp.ui;

import android.os.Bundle;
import android.view.View;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;

/**
 * Static hospital navigation screen; the layout holds all its content.
 */
public class HospitalMap extends SLDBaseActivity{
    
    @Override
    protected int setLayoutResourseID() {
        return R.layout.layout_hospital_navigation;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        // The action bar back button closes this screen.
        finish();
    }
    
    @Override
    public void onUpdateUI(SLDResponse response) {
        
    }

}
