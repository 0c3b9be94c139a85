/*
 * Builds the announcer's SMS preference screen and wires listeners onto the text, volume, test,
 * repeat-count and pause rows. The repeat-count listener receives the notification and pause rows,
 * which this method also enables or disables from the stored SMS repeat count. The pause row, cast
 * to ListPref, gets its own change listener. Resuming sets the subtitle and points the static
 * Dialogs context and icon at this fragment's activity.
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
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

public class AnnouncerSmsSettingsFragment extends CTPreferenceFragment implements TabListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.layout.pref_announcer_sms);

	    EditPref et=(EditPref) findPreference("announcer_sms_text");
	    // The text callback is built first and passed into the click listener, so both are tied to
	    // the same EditPref row.
	    AnnouncerSmsTextCallback commandListener=new AnnouncerSmsTextCallback(AnnouncerSmsSettingsFragment.this,et);
	    
	    et.setOnPreferenceClickListener(new AnnouncerSmsTextClickListener(this, commandListener));
	    
	    Preference volumeP=findPreference("volume_ann_sms");
	    volumeP.setOnPreferenceClickListener(new AnnouncerSmsVolumeClickListener(this, volumeP));

	    findPreference("announcer_test").setOnPreferenceClickListener(new AnnouncerSmsTestClickListener(this));
	    
	    Preference notifPref=findPreference("announcer_notif");
	    ListPref pausePref=(ListPref) findPreference("announcer_sms_pause_i");
	    Preference numbersPref=findPreference("announcer_sms_times_i");
	    numbersPref.setOnPreferenceChangeListener(new AnnouncerSmsTimesChangeListener(this, notifPref, pausePref));
	    pausePref.setOnPreferenceChangeListener(new AnnouncerSmsPauseChangeListener(this));
  	    // notification and pause only matter when the announcement is repeated
  	    int sms = CTApp.getInt("announcer_sms_times", -1);
  	    // With a stored count of 0 or 2 both rows are enabled. With 1, or with the key missing so
  	    // -1 is returned, both are disabled.
  	    boolean en=sms==0 || sms>1;
  	    notifPref.setEnabled(en);
  	    pausePref.setEnabled(en);
    }
    @Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
        ft.replace(android.R.id.content, this, "smssettings");
        ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        ft.detach(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.sms_settings));
		Dialogs.context=getActivity();
		Dialogs.defaultIcon=R.drawable.ic_main_announcement;
	}

}
