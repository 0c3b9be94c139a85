/*
 * Builds the announcer's incoming-call preference screen from a resource and wires listeners onto
 * its text, volume, repeat-count and test rows. The pause row's starting enabled state comes from
 * the stored repeat count, and the row is handed to the repeat-count change listener. On each
 * resume the fragment sets the action-bar subtitle and points the static Dialogs context and icon
 * at its activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class AnnouncerCallSettingsFragment extends CTPreferenceFragment implements TabListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.layout.pref_announcer_call);
		
	    EditPref et=(EditPref) findPreference("announcer_call_text");
	    AnnouncerTextCallback commandListener=new AnnouncerTextCallback(AnnouncerCallSettingsFragment.this,et);
	    
	    // The text callback is created first and passed into the click listener, so both work on
	    // the same EditPref row.
	    et.setOnPreferenceClickListener(new AnnouncerTextClickListener(this, commandListener));
	    
	    Preference pauseP=findPreference("announcer_call_pause_i");
	    Preference volumeP=findPreference("volume_ann_call");
	    volumeP.setOnPreferenceClickListener(new AnnouncerCallVolumeClickListener(this,volumeP));
	    
		// the pause only matters when the announcement is repeated
		int calls = CTApp.getInt("announcer_call_times", -1);
		// With a stored count of 0 or 3 the pause row is enabled, and with 1 it is disabled. A
		// missing key reads as -1, which also disables it.
		pauseP.setEnabled(calls==0 || calls>1);
		
		findPreference("announcer_call_times_i").setOnPreferenceChangeListener(new AnnouncerModeChangeListener(this, pauseP));
	    
		findPreference("announcer_test").setOnPreferenceClickListener(new AnnouncerCallTestClickListener(this));
    }
    
    @Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
        ft.replace(android.R.id.content, this, "callsettings");
        ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        ft.detach(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.call_settings));
		Dialogs.context=getActivity();
		Dialogs.defaultIcon=R.drawable.ic_main_announcement;
	}
}
