/*
 * Full-screen address editor that hands the typed text back to the activity that started it. The
 * save view is enabled only while the field holds at least one character. Saving puts the text in
 * the "Address" extra with RESULT_OK and finishes; the back area finishes without setting a
 * result.
 */
package com.rentarix.fxyyapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;

public class SetAddressUI extends SLDBaseActivity {
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private TextView mSaveIv;
	private EditText mInputEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has its own title row with back and save views, so the standard action bar is
		// hidden.
		showActionbar(false);
		mInputEt = (EditText) findViewById(R.id.change_information_edit);
		mSaveIv = (TextView) findViewById(R.id.iv_save);
		mTitleTv = (TextView) findViewById(R.id.change_information_title);
		mBackLl = (LinearLayout) findViewById(R.id.change_information_back);
		mTitleTv.setText(R.string.address);
		mInputEt.setHint("请输入地址");
		mSaveIv.setEnabled(false);
		mInputEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables save for any non-empty text, even spaces alone.
                if(s.length() == 0){
                	mSaveIv.setEnabled(false);
                }else{
                	mSaveIv.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mBackLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				SetAddressUI.this.finish();
			}
		});
		mSaveIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// Checked again before saving, so an empty field leaves the screen open without a
				// result.
				if(!TextUtils.isEmpty(mInputEt.getText())){
					in.putExtra("Address", mInputEt.getText().toString());
					SetAddressUI.this.setResult(RESULT_OK, in);
					hideSoftKeyboard();
					SetAddressUI.this.finish();
				}
			}
		});
	}

	@Override
	public void onUpdateUI(SLDResponse response) {
	}

	@Override
	protected int setLayoutResourseID() {
		return R.layout.activity_change_information_base;
	}

}
