/*
 * List preference that keeps its summary equal to the display entry for the chosen value. It
 * registers itself with the base class as the change listener and keeps any outside listener in
 * its own field. Every change is first passed to that outside listener, and only an accepted
 * change updates the summary.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * ListPreference whose summary shows the selected entry.
 */
public class EditListPref extends ListPreference implements Preference.OnPreferenceChangeListener {

	private OnPreferenceChangeListener changeListener = null;

	public EditListPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes through super so the override below can't capture it. Later calls to
		// setOnPreferenceChangeListener only fill changeListener.
		super.setOnPreferenceChangeListener(this);
	}

	private void updateSummary(Object objValue) {
		String value = "";
		if (objValue != null) {
			value = objValue.toString();
		}
		super.setSummary(value);
	}

	/**
	 * Tries to match the given value to a key in this preference's list.
	 * 
	 * @param selectedValue
	 *            whatever you'd normally pass into findIndexOfValue
	 * @return the entry belonging to the matching entry value, or null
	 */
	public final CharSequence findEntry(Object selectedValue) {
		CharSequence returnValue = null;
		if (selectedValue != null) {
			CharSequence[] list = getEntryValues();
			if (list != null) {
				int length = list.length;
				for (int i = 0; i < length; i++) {
					CharSequence entry = list[i];
					// Uses equals against the raw object, so a String value matches a String entry
					// value. An Integer 3 never equals "3", so the result is null and the summary
					// becomes empty.
					if (entry.equals(selectedValue)) {
						returnValue = getEntries()[i];
						break;
					}
				}
			}
		}
		return returnValue;
	}

	@Override
	public OnPreferenceChangeListener getOnPreferenceChangeListener() {
		return changeListener;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean continueUpdate = true;
		if (changeListener != null) {
			// The outside listener's answer decides both whether the summary changes and what the
			// framework is told.
			continueUpdate = changeListener.onPreferenceChange(preference, newValue);
		}
		if (continueUpdate) {
			updateSummary(findEntry(newValue));
		}
		return continueUpdate;
	}

	@Override
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		changeListener = onPreferenceChangeListener;
	}

	public final void setValue(int value) {
		this.setValue(Integer.toString(value));
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		// From the first setValue call on, persistence is off, so later values are not written to
		// the key by the base class.
		setPersistent(false);
		updateSummary(findEntry(value));
	}

	@Override
	public void setValueIndex(int index) {
		super.setValueIndex(index);
		// index must lie inside the entries array, or the lookup throws.
		updateSummary(getEntries()[index]);
	}

	@Override
	protected void showDialog(Bundle savedInstanceState) {
		super.showDialog(savedInstanceState);
		Utils.tintTitleDivider(getDialog());
	}

}
