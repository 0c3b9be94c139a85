/*
 * Stores the changed preference and its new value in fields, then calls applyValue; its result
 * decides whether the new value is kept.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.preference.Preference;

public abstract class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

	protected Object newValue;
	protected Preference preference;

	public abstract boolean applyValue();

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		this.preference = preference;
		this.newValue = newValue;

		return applyValue();
	}
}
