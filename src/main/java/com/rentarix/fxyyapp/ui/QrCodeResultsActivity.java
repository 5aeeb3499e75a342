/*
 * Plain screen that shows the activity_qrcode_result layout under an action bar titled "返回",
 * ignores server responses and closes on back.
 */
package com.rentarix.fxyyapp.ui;

import android.os.Bundle;
import android.view.View;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;

public class QrCodeResultsActivity extends SLDBaseActivity{

	@Override
	protected int setLayoutResourseID() {
		return R.layout.activity_qrcode_result;
	}

	@Override
	public void onUpdateUI(SLDResponse response) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showActionbar(true);
		setActionbarTitle("返回");
	}

	/**
	 * Finishes explicitly after the base back handler runs.
	 */
	@Override
	protected void onActionbarBack(View v) {
		super.onActionbarBack(v);
		finish();
	}
}
