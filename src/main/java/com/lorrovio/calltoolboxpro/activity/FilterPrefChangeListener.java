/*
 * Saves each filter preference change under the fragment's section-specific key and commits it at
 * once. It returns true so the preference keeps the new value.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;

class FilterPrefChangeListener implements Preference.OnPreferenceChangeListener {

	final ContactsFilterFragment fragment;

	FilterPrefChangeListener(ContactsFilterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		String secKey = fragment.withSectSuffix(key);

		// ListPref values arrive as strings and are parsed to int, so "2" becomes 2. Only
		// CheckBoxPreference changes also go through applyAllToggle, which gets the unsuffixed
		// key.
		if (preference instanceof ListPref) {
			CTApp.putIntAndCommit(secKey, Integer.parseInt((String) newValue));
		} else if (preference instanceof CheckBoxPreference) {
			boolean newVal = (Boolean) newValue;
			CTApp.putBooleanAndCommit(secKey, newVal);
			fragment.applyAllToggle(key, newVal);
		} else if (preference instanceof TogglePref) {
			CTApp.putBooleanAndCommit(secKey, (Boolean) newValue);
		}
		return true;
	}
}
