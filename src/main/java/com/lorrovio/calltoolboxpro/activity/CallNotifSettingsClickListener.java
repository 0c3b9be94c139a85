/*
 * Opens BlockerNotifSettingsActivity for the call notification settings, passing the call title
 * and type 1 as extras.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

class CallNotifSettingsClickListener implements Preference.OnPreferenceClickListener {
  final BlockerSettingsFragment fragment;

  CallNotifSettingsClickListener(BlockerSettingsFragment parent) {
    fragment=parent;
  }
  @Override
  public boolean onPreferenceClick(Preference arg0) {
    Intent notifSettings = new Intent(CTApp.getInstance(), BlockerNotifSettingsActivity.class);
    notifSettings.putExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.title", CTApp.getStringRes(R.string.call_notif_settings));
    // Type 1 here and type 2 in SmsNotifSettingsClickListener tell the shared activity which
    // settings to show; the extra keys must match what it reads.
    notifSettings.putExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.type", 1);
    fragment.startActivity(notifSettings);
    return true;
  }
}
