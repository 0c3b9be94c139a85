/*
 * List preference whose summary shows either the chosen entry alone or the original summary text
 * followed by the entry in parentheses. Keys ending in _i or _s are not persisted by the base
 * class. Instead the value is read from and committed to the app's preferences under the key
 * without its suffix, as an int or a string. The attribute constructor reads the flag, loads the
 * stored value and then builds the summary. Each later change passes the outside listener first,
 * then updates the summary and commits.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.Styleables;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class ListPref extends ListPreference implements Preference.OnPreferenceChangeListener {

	private OnPreferenceChangeListener changeListener = null;
	/**
	 * Comes from the first attribute of the ListPref styleable. When true, the summary becomes the
	 * chosen entry by itself.
	 */
	private boolean summaryFromValue = false;

	public ListPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
		applyStoredValue();
		refreshSummary();
	}

	public ListPref(Context context) {
		super(context);
		// Without attributes the flag stays false and the summary is not rebuilt here.
		applyStoredValue();
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ListPref);
		summaryFromValue = a.getBoolean(0, false);
		a.recycle();
	}

	private void updateSummary(Object objValue) {
		if (summaryFromValue && objValue != null) {
			super.setSummary("" + (objValue == null ? "" : objValue));
		}
		else {
			CharSequence orig = this.getSummary();
			String origString = "";
			if (orig != null) {
				origString = orig.toString();
				// Strips a value appended earlier. For "Ring mode (Loud)" the first "(" is at 10,
				// so the text up to 9, "Ring mode", is kept and the space is dropped. A "(" at
				// position 0 is left alone.
				if (origString.indexOf("(") > 0) {
					origString = origString.substring(0, origString.indexOf("(") - 1);
				}
			}

			String value = "";
			if (objValue != null) {
				// handle localized defaults
				String defaultText = "(" + CTApp.getStringRes(R.string.def).toLowerCase(CTApp.defaultLocale) + ")";
				value = objValue.toString().indexOf(defaultText) > 0 ? objValue.toString().substring(0,
						objValue.toString().indexOf(defaultText)) : objValue.toString();
			}
			// A null entry leaves just the original summary text.
			String newVal = objValue == null ? "" : " (" + value + ")";

			super.setSummary(origString + newVal);
		}
	}

	private void applyStoredValue() {
		super.setOnPreferenceChangeListener(this);
		int keyType = getKeyType();
		// Type 1 (_i) or 2 (_s). For example, ring_i would be read as an int under ring.
		if (keyType != 0) {
			setPersistent(false);
			String key = stripKeySuffix(keyType == 1 ? "_i" : "_s");
			if (CTApp.hasPref(key)) {
				// Calls super.setValue so the summary override does not run yet. The attribute
				// constructor refreshes the summary right after.
				super.setValue(keyType == 1 ? Integer.toString(CTApp.getPrefInt(key)) : CTApp.getPrefString(key));
			}
		}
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
					if (entry.equals(selectedValue)) {
						returnValue = getEntries()[i];
						break;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns the key without the given suffix.
	 */
	public final String stripKeySuffix(String suffix) {
		String key = this.getKey();
		// Only the suffix length is used, so the key must be non-null and end with that suffix.
		return key.substring(0, key.length() - suffix.length());
	}

	public final void refreshSummary() {
		// getEntry gives the display text for the current value, or null when no entry matches.
		updateSummary(getEntry());
	}

	public final int getKeyType() {
		String key = this.getKey();
		if (key != null) {
			if (key.endsWith("_i")) {
				return 1;
			}
			if (key.endsWith("_s")) {
				return 2;
			}
		}
		return 0;
	}

	@Override
	public OnPreferenceChangeListener getOnPreferenceChangeListener() {
		return changeListener;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean continueUpdate = true;
		if (changeListener != null) {
			continueUpdate = changeListener.onPreferenceChange(preference, newValue);
		}
		if (continueUpdate) {
			updateSummary(findEntry(newValue));
			int keyType = getKeyType();
			if (keyType != 0) {
				if (keyType == 1) {
					// Entry values of an _i list must parse as an int. The parsed number is
					// committed under the stripped key.
					CTApp.putIntAndCommit(stripKeySuffix("_i"), Integer.parseInt((String) newValue));
				}
				else {
					CTApp.putStringAndCommit(stripKeySuffix("_s"), (String) newValue);
				}
			}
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
		updateSummary(findEntry(value));
	}

	@Override
	public void setValueIndex(int index) {
		super.setValueIndex(index);
		updateSummary(getEntries()[index]);
	}

	@Override
	protected void showDialog(Bundle savedInstanceState) {
		super.showDialog(savedInstanceState);
		Utils.tintTitleDivider(getDialog());
	}

}
