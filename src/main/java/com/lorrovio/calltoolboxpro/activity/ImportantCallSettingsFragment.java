/*
 * Preference screen for the important call settings, shown as an action bar tab. Tapping the tone
 * preference opens the system ringtone picker. The chosen tone comes back through onActivityResult
 * and is stored under that same preference key. The mode and repeat preferences get listeners
 * built in onCreate. On resume the screen sets the action bar subtitle and points the shared
 * Dialogs context and icon at itself.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class ImportantCallSettingsFragment extends CTPreferenceFragment 
implements OnPreferenceClickListener, TabListener {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a confirmed pick is stored. The picker returns a null URI for the silent choice,
		// and that is stored as an empty string. A cancelled picker keeps the old tone and skips
		// the super call.
		if(resultCode == Activity.RESULT_OK) {
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String uriString = uri != null ? uri.toString() : "";
			CTApp.putStringAndCommit("important_call_notify_tone", uriString);
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.pref_important_call);

		Preference toneSelector = findPreference("important_call_notify_tone");
		toneSelector.setOnPreferenceClickListener(this);

		Preference loudnessPref = findPreference("important_call_vol");
		// The listener is built with the volume preference but attached to the mode preference. It
		// hears changes to the mode and is handed the volume preference.
		ThresholdChangeListener loudnessChangeListener = new ThresholdChangeListener(this, loudnessPref);
		findPreference("important_call_mode_i").setOnPreferenceChangeListener(loudnessChangeListener);

		DelayedRefreshListener repeatChangeListener = new DelayedRefreshListener(this);
		ListPref importantCallRepsPref = (ListPref) findPreference("important_call_notify_rep_i");
		importantCallRepsPref.setOnPreferenceChangeListener(repeatChangeListener);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The stored tone string is passed to the picker as the existing choice, so the picker
		// opens with it selected. Request code 0 is not checked on return, so any OK result is
		// treated as a tone pick.
		String notifSoundUri = CTApp.getPrefString("important_call_notify_tone");
		Uri currentToneUri = Uri.parse(notifSoundUri);

		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentToneUri);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		this.startActivityForResult(intent, 0);
		return true;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.settings));
		// Dialogs keeps a static context and default icon. Each screen sets them on resume so that
		// later dialogs use this activity and this feature's icon.
		Dialogs.context = getActivity();
		Dialogs.defaultIcon = R.drawable.ic_main_important_call;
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
}
