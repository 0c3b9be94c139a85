/*
 * Preference screen for vibrator settings. onCreate loads the preferences, points Dialogs at this
 * activity, shows a mute warning on API 16 or later when the stored read_logs_perm flag is false,
 * and wires the test preference. onPause applies the configured vibration mode and saves a fresh
 * read_logs_perm value, so the check in onCreate sees the value from the last pause.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.Vibration;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class VibratorActivity extends CTSherlockPreferenceActivity {

	/**
	 * The dialog appears only while vibrator_show_warn_mute is false, and its OK button hands the
	 * "don't show" checkbox to VibratorSaveTask.
	 */
	private void showMuteWarning() {
		if (!CTApp.getBoolean("vibrator_show_warn_mute")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.ic_main_vibrator);
			alert.setTitle(R.string.info);
			alert.setCancelable(true);
			View dialogView = Dialogs.inflateLayout(R.layout.dlg_msg_mute);
			alert.setView(dialogView);
			TextView msg = (TextView) dialogView.findViewById(R.id.dlg_msg);
			msg.setText(Utils.readRawResource(R.raw.non_perm_syslog));
			CheckBox dontShow = (CheckBox) dialogView.findViewById(R.id.dontShowChk);
			alert.setPositiveButton(R.string.ok, new VibratorSaveTask(this, dontShow));
			alert.show();
		}
	}

	/**
	 * Only a checked box changes anything: it sets vibrator_show_warn_mute to true so
	 * showMuteWarning stays silent afterwards. An unchecked box never resets the flag to false.
	 */
	final void setMuteWarningHidden(boolean checked) {
		if (checked) {
			CTApp.put("vibrator_show_warn_mute", Boolean.TRUE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_main_vibrator);
		addPreferencesFromResource(R.layout.pref_vibrator);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_main_vibrator;
		// on API 16+ without the read logs permission, show the mute warning
		if (CTApp.sdkVersion >= 16
				&& !CTApp.getBoolean("read_logs_perm")) {
			showMuteWarning();
		}
		findPreference("vibrator_test").setOnPreferenceClickListener(
				new VibratorTestClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The configured mode is applied on pause, so settings changed on this screen take effect
		// once the user leaves it.
		Vibration.applyConfiguredMode();
		// check if we have special permission to read logs
		CTApp.putBooleanAndCommit("read_logs_perm",
				Utils.hasReadLogsPermission());
	}

}
