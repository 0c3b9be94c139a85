/*
 * Shows the reminder SMS settings screen. Clicking the tone preference opens the system ringtone
 * picker with the saved tone preselected. When the picker returns, the chosen tone URI is stored
 * as the reminder_sms_tone string preference. As an action bar tab listener, the fragment puts
 * itself into the content area when its tab is selected and detaches when the tab is unselected.
 * On resume it sets the action bar subtitle and points the static Dialogs context and icon at this
 * screen.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

public class ReminderSMSSettingsFragment
	extends CTPreferenceFragment
	implements Preference.OnPreferenceClickListener, ActionBar.TabListener
{
	/**
	 * Each fragment instance draws two ids from ScheduledTask.nextTaskId when it is constructed,
	 * in declaration order: disable first, then enable.
	 */
	final int disableTaskId = ScheduledTask.nextTaskId();
	final int enableTaskId = ScheduledTask.nextTaskId();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick is stored, so cancelling the picker keeps the previous tone. A
		// null picked URI, which the picker returns for the silent choice, is saved as an empty
		// string.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			CTApp.putStringAndCommit("reminder_sms_tone", uri != null ? uri.toString() : "");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.pref_reminder_sms);
		
		Preference preference = findPreference("reminder_sms_tone");
		preference.setOnPreferenceClickListener(this);

		preference = findPreference("reminder_sms");
		preference.setOnPreferenceChangeListener(new ReminderSmsChangeListener(this));
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The currently saved tone string is handed to the picker as its existing selection.
		final Uri defaultValue = Uri.parse(CTApp.getPrefString("reminder_sms_tone"));
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);  
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultValue);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		// Request code 0 is never compared in onActivityResult, so any RESULT_OK result delivered
		// to this fragment is treated as a tone pick.
		this.startActivityForResult(intent, 0);
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		super.getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.sms_settings));

		// Dialogs keeps its context and default icon in static fields, so each resume resets them
		// to this activity and the reminder icon for later dialogs.
		Dialogs.context = this.getActivity();
		Dialogs.defaultIcon = R.drawable.ic_main_reminder;
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft)
	{
		// The fragment replaces the content area under the tag "smssettings" and is then attached,
		// which undoes the detach done on unselect.
		ft.replace(android.R.id.content, this, "smssettings");
		ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
		ft.detach(this);
	}
}
