package com.lorrovio.calltoolboxpro.prefs;

import android.preference.Preference;

/** Interface to handle preference click events. */
public interface PreferenceClickListener {
  /**
   * The hosting fragment is passed along with the clicked preference.
   */
  public boolean onPreferenceClick(CTPreferenceFragment fragment, Preference preference);
}
