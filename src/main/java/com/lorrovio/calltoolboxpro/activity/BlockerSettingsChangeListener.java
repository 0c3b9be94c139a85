/*
 * Keeps the blocker service running while the "blocker" switch is on and at least one of the call
 * or SMS blocker switches is on. It uses the new value for the switch being changed and the stored
 * value for the other one.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.CTApp;

class BlockerSettingsChangeListener implements Preference.OnPreferenceChangeListener {
  final BlockerSettingsFragment fragment;

  BlockerSettingsChangeListener(BlockerSettingsFragment parent) {
    fragment=parent;
  }
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (newValue instanceof Boolean && CTApp.getBoolean("blocker")) {
      // Example: turning call_blocker off while sms_blocker is stored as true keeps the service
      // running.
      boolean status = (preference.getKey().equals("call_blocker")) ?
          CTApp.getBoolean("sms_blocker") :
          CTApp.getBoolean("call_blocker");
      status = status || (Boolean) newValue;
      if (status) {
        if (!BlockerService.isRunning()) BlockerService.start();
      } else
        if (BlockerService.isRunning()) BlockerService.stop();
    }
    // Returning true lets the preference store the new value.
    return true;
  }
}
