/*
 * Shows a privacy consent dialog and reports the user's choice to a callback set beforehand. The
 * message comes from a stored preference and falls back to a bundled string. Either button fires
 * its own callback and closes the activity.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.strings.HttpConstants;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.common.util.TaskRunner;

public class UPAccessPrivacyInfoNotifyActivity extends Activity {
	
    /**
     * Static so the caller can set it before the activity starts. It is cleared in onDestroy once
     * the activity finishes, so each setting serves one activity run, a rotation included.
     */
    private static UPAdsSdk.UPAccessPrivacyInfoStatusCallBack privacyInfoCallback;

    public static void setPrivacyInfoCallback(UPAdsSdk.UPAccessPrivacyInfoStatusCallBack cb){
    	privacyInfoCallback = cb;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        String gdprMessage = PrefsHelper.getString(getApplicationContext(), HttpConstants.KEY_GDPR_MESSAGE);
        // An empty or missing stored message falls back to the ad_gdpr_message resource.
        if(TextUtils.isEmpty(gdprMessage))
            gdprMessage = getString(TaskRunner.getResourceId(this, "string", "ad_gdpr_message"));

        // Styles and strings here are looked up by resource name at runtime.
        int dialogTheme = TaskRunner.getResourceId(this, "style", "UpAlertDialogStyle" );

		// From Lollipop on, the platform Material light alert theme replaces the named style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialogTheme = android.R.style.Theme_Material_Light_Dialog_Alert;
		}
		
        AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this,dialogTheme);
        alertDialogBuilder.setMessage(gdprMessage);
        // A non-cancelable dialog can only be closed with one of the two buttons, so a choice is
        // always reported when a callback is set.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(getString(TaskRunner.getResourceId(this, "string", "ad_gdpr_define")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(privacyInfoCallback != null){
					// The negative button reports onAccessPrivacyInfoDefined; the positive one
					// below reports onAccessPrivacyInfoAccepted.
					privacyInfoCallback.onAccessPrivacyInfoDefined();
				}
				finish();
			}
		});

        alertDialogBuilder.setPositiveButton(getString(TaskRunner.getResourceId(this, "string", "ad_gdpr_accept")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(privacyInfoCallback != null){
					privacyInfoCallback.onAccessPrivacyInfoAccepted();
				}
				finish();
			}
		});

        AlertDialog notifyDialog = alertDialogBuilder.create();
        notifyDialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			privacyInfoCallback = null;
		}
	}
	
}
