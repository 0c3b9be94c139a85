/*
 * Opens FilterNumbersListActivity for a result, with request code 1, each time the preference is
 * clicked, and reports the click as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

class FilterPrefClickListener implements Preference.OnPreferenceClickListener {

	final ContactsFilterFragment fragment;

	FilterPrefClickListener(ContactsFilterFragment fragment) {
		this.fragment = fragment;
	}
 
	@Override
	public boolean onPreferenceClick(Preference preference) {
		fragment.launchActivityForResult(FilterNumbersListActivity.class, 1);
		return true;
	}
}
