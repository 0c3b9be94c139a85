/*
 * Callback for a tree click, given the screen and the clicked preference; TreeClickHandler
 * forwards proxy calls here.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.preference.Preference;
import android.preference.PreferenceScreen;

interface PreferenceTreeClickListener {
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference);
}
