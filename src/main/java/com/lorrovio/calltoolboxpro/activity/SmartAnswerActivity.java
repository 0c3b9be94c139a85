/*
 * Preference screen for smart answer that adapts to the device's sensors. onCreate loads the
 * preferences and points the shared Dialogs helper at this activity. It then checks for a
 * proximity sensor and an accelerometer: a warning appears if either is missing, the feature is
 * switched off and its general options are disabled if both are missing, and sensor-specific
 * options are disabled for each missing sensor. Two change listeners are bound to the on-ear
 * answer and proximity action options.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.hardware.Sensor;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class SmartAnswerActivity extends CTSherlockPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_main_smart_answer);
		addPreferencesFromResource(R.layout.pref_smart_answer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Dialogs.context must be set before showAlert below so the alert is shown on this
		// activity.
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_main_smart_answer;

		Sensor sproxim = CTApp.getProximitySensor();
		Sensor sshake = CTApp.getAccelerometer();

		// For example, with an accelerometer but no proximity sensor, the alert shows and only the
		// three proximity options are disabled, while smart_answer stays as it was.
		if (sproxim == null || sshake == null) {
			String msg = CTApp.getStringRes(R.string.msg_none_sensor);
			Dialogs.showAlert(msg, -1);
		}

		// no sensors present at all
		if (sproxim == null && sshake == null) {
			// Committed as false so the feature is off even though its options are greyed out.
			CTApp.putBooleanAndCommit("smart_answer", false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_show_reminder"), false);
			Utils.setPreferenceEnabled(findPreference("smart_answer_notif"),
					false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_e_shaking"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_e_flipping"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_e_close"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_controlbtn"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_speaker"), false);
		}

		// no proximity sensor
		if (sproxim == null) {
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_a_on_ear"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_e_off_ear"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_proxim_action_i"), false);
		}
		// no accelerometer
		if (sshake == null) {
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_shaking_action_i"), false);
			Utils.setPreferenceEnabled(
					findPreference("smart_answer_flip_action_i"), false);
		}

		// Each of these two preferences gets its own change listener built with this activity.
		Utils.bindPreferenceChange("smart_answer_a_on_ear",
				new ProximityActionUpdater(this), this);
		Utils.bindPreferenceChange("smart_answer_proxim_action_i",
				new AnswerOnEarUpdater(this), this);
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
	public void onResume() {
		super.onResume();
	}

}
