/*
 * Builds the auto-answer preference screen and attaches listeners to the headset volume row, the
 * show-icon switch and the time-out row. As a tab it swaps into the content area under the tag
 * "settings". On resume it sets the subtitle and points the static Dialogs context and icon at its
 * activity.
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
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class AutoAnswerSettingsFragment extends CTPreferenceFragment implements TabListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.pref_auto_answer);
		
		Preference volumeP=findPreference("volume_headset");
		volumeP.setOnPreferenceClickListener(new AutoAnswerVolumeClickListener(this, volumeP));
        
		findPreference("auto_answer_show_icon").setOnPreferenceChangeListener(new AutoAnswerShowIconListener(this));
		
		// The time-out row gets a click listener. When the time-out is enabled, its summary is
		// also extended with the stored value: a summary of "Delay" with "15" stored becomes
		// "Delay (15)". This text is computed once here, from the values present when the fragment
		// is created.
		Preference delayP=findPreference("auto_answer_time_out_enabled");
		delayP.setOnPreferenceClickListener(new TimeOutClickListener(this, delayP));
		
        // show the configured time-out next to the summary
        if(CTApp.getBoolean("auto_answer_time_out_enabled"))
        	delayP.setSummary(delayP.getSummary()+" ("+CTApp.getPrefString("auto_answer_time_out")+")");
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
        ft.replace(android.R.id.content, this, "settings");
        ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        ft.detach(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.settings));
		Dialogs.context=getActivity();
		Dialogs.defaultIcon=R.drawable.ic_main_auto_answer;
	}

}
