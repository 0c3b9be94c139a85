/*
 * Shows the general reminder settings tab. It loads the reminder preference layout and sends
 * changes to the reminder interval list to a ReminderSettingsChangeListener. As a tab listener it
 * replaces the content area with itself under the tag "settings" when selected and detaches when
 * unselected. On resume it sets the subtitle and points the static Dialogs context and icon at
 * this screen.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class ReminderSettingsFragment
	extends CTPreferenceFragment
	implements ActionBar.TabListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.pref_reminder);
		
		// The cast requires that the layout declare reminder_interval_i as a ListPref.
		ListPref preference = (ListPref) findPreference("reminder_interval_i");
		preference.setOnPreferenceChangeListener(new ReminderSettingsChangeListener(this));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		super.getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.general_settings));

		Dialogs.context = this.getActivity();
		Dialogs.defaultIcon = R.drawable.ic_main_reminder;
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft)
	{
		ft.replace(android.R.id.content, this, "settings");
		ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
		ft.detach(this);
	}
}
