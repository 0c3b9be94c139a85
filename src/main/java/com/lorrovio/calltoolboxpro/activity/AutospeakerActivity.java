/*
 * Shows the autospeaker preferences in a preference activity and checks for a proximity sensor on
 * creation. If there is none, it warns the user, forces the feature off in stored settings and
 * disables the dependent rows. Otherwise it attaches a click listener to the speaker volume row.
 * The home icon finishes the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.hardware.Sensor;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class AutospeakerActivity extends CTSherlockPreferenceActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_main_autospeaker);
		addPreferencesFromResource(R.layout.pref_autospeaker);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The static Dialogs fields are pointed at this activity and the autospeaker icon before
		// the alert below is shown.
		Dialogs.context=this;
		Dialogs.defaultIcon=R.drawable.ic_main_autospeaker;
		
		Sensor sensor=CTApp.getProximitySensor();
		if(sensor==null){
			Dialogs.showAlert(CTApp.getStringRes(R.string.msg_none_proxim_sensor), -1);
		}
		
		Preference volumeP=findPreference("volume_speaker");
		if(sensor==null){
			// without a proximity sensor the feature is switched off and locked
			CTApp.putBoolean("autospeaker", false);
			CTApp.putInt("screen_on", 0);
			// commit() writes the forced-off values before the rows are locked.
			CTApp.commit();
			// The screen-on, init, delay and volume rows are disabled, and in this branch the
			// volume row is left without a click listener.
			findPreference("screen_on_i").setEnabled(false);
			findPreference("autospeaker_init").setEnabled(false);
			findPreference("autospeaker_delay_i").setEnabled(false);
			volumeP.setEnabled(false);
		}else{
			volumeP.setOnPreferenceClickListener(new VolumeSpeakerClickListener(this, volumeP));
		}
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

}
