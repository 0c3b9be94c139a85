/*
 * Opens BlockerNotifSettingsActivity for the SMS notification settings, passing the SMS title and
 * type 2 as extras.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

class SmsNotifSettingsClickListener implements Preference.OnPreferenceClickListener {
  final BlockerSettingsFragment fragment;

  SmsNotifSettingsClickListener(BlockerSettingsFragment parent) {
    fragment=parent;
  }
  @Override
  public boolean onPreferenceClick(Preference arg0) {
    Intent notifSettings = new Intent(CTApp.getInstance(), BlockerNotifSettingsActivity.class);
    notifSettings.putExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.title", CTApp.getStringRes(R.string.sms_notif_settings));
    // Type 2 here and type 1 in CallNotifSettingsClickListener tell the shared activity which
    // settings to show; the extra keys must match what it reads.
    notifSettings.putExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.type", 2);
    fragment.startActivity(notifSettings);
    return true;
  }
}
