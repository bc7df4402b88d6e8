/*
 * Shows a small dialog-style screen with a close tip message and an OK button that finishes the
 * activity. The layout, views and text are looked up by resource name.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.up.ads.strings2.AdConstants;
import com.up.ads.common.util.TaskRunner;

public class UPInterstitialDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TaskRunner.getResourceId(this, AdConstants.RES_TYPE_LAYOUT, "ad_activity_dialog"));
		
		TextView msgView = findViewById(TaskRunner.getResourceId(this, AdConstants.RES_TYPE_ID, "ad_dialog_msg"));		
		msgView.setText(getString(TaskRunner.getResourceId(this, "string", "ad_close_tip")));
		
		Button okBtn = findViewById(TaskRunner.getResourceId(this, AdConstants.RES_TYPE_ID, "ad_dialog_ok"));
		okBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				
				finish();
			}	
		});
	}
}
