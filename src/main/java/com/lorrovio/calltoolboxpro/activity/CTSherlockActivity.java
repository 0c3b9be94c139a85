/*
 * Base SherlockActivity that checks on every resume whether the app is secured (pref secure) and
 * nobody has logged on yet (pref logon false), and if so handles the login dialog. The first time
 * it creates one through DialogHelper.createLoginDialog; after that it shows the kept dialog again
 * if hidden. onPause dismisses it.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Dialog;

import com.actionbarsherlock.app.SherlockActivity;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.utils.DialogHelper;

public class CTSherlockActivity extends SherlockActivity {
	/**
	 * Kept across pauses so later resumes reuse the same dialog.
	 */
	protected Dialog lockDialog;
	
	@Override
	protected void onPause() {
		super.onPause();
		if (lockDialog != null && lockDialog.isShowing()) {
			lockDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ask for the login when the app is secured and nobody has logged on yet
		if (CTApp.getBoolean("secure")) {
			if (!CTApp.getBoolean("logon")) {
				Dialog lockDialog = this.lockDialog;
				if (lockDialog == null) {
					this.lockDialog = DialogHelper.createLoginDialog(this);
				}
				else if (!lockDialog.isShowing()) {
					lockDialog.show();
				}
			}
		}
	}
}
