/*
 * Builds the announcer's general preference screen and wires one row to open text-to-speech
 * settings and another to run a general test. As a tab listener it replaces the content area under
 * the tag "settings" when selected and detaches when unselected.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class AnnouncerSettingsFragment extends CTPreferenceFragment implements TabListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.pref_announcer);
		
		findPreference("announcer_tss").setOnPreferenceClickListener(new TtsSettingsClickListener(this));
        
		findPreference("announcer_test").setOnPreferenceClickListener(new AnnouncerGeneralTestClickListener(this));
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
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.general_settings));
		// Every announcer tab writes these static fields on resume, so they always hold the values
		// of whichever tab resumed last.
		Dialogs.context=getActivity();
		Dialogs.defaultIcon=R.drawable.ic_main_announcement;
	}

}
