package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.Styleables;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * EditTextPreference with support for disabling the dialog, editing the suffix / prefix through XML, & making the
 * summary reflect the current value.
 * 
 * Keys ending in _i are stored as integers under the key without that suffix.
 */
public class EditPref extends EditTextPreference implements Preference.OnPreferenceChangeListener {

	private OnPreferenceChangeListener changeListener = null;
	/**
	 * When true, clicks do nothing and no dialog opens.
	 */
	private boolean skipDialog;
	private CharSequence summaryText = null;
	/**
	 * Stays 0 when no attributes are given; values above 0 shorten the initial text with "...".
	 */
	private int maxLength;
	public String prefix, suffix;

	public EditPref(Context context) {
		super(context);
		loadAttributes(null, context);
	}

	public EditPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Summary refresh must follow, since prefix, suffix and the stored text are set in
		// loadAttributes.
		loadAttributes(attrs, context); // updates summary after
		refreshSummary();
	}

	public EditPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs, context); // updates summary after
		refreshSummary();
	}

	/* private methods */

	private String formatValue(Object value) {
		// The value must be a String or the cast throws. Example: prefix "+", suffix " s", input "
		// 5 " gives "+5 s"; empty input gives "" with no prefix or suffix.
		String input = (String) value;
		if (StringUtils.isEmpty(input))
			input = "";
		else
			input = prefix + input.trim() + suffix;
		return input;
	}

	private void loadAttributes(AttributeSet attrs, Context context) {
		// Registers itself with the base class. The public setter only stores an outside listener,
		// which onPreferenceChange calls first.
		super.setOnPreferenceChangeListener(this);
		if (attrs != null) {
			// allows us to use hard-coded prefix/suffix strings
			prefix = attrs.getAttributeValue(null, "prefix");
			suffix = attrs.getAttributeValue(null, "suffix");
			// parse custom attrs
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.EditPref);
			skipDialog = a.getBoolean(0, false);
			maxLength = a.getInteger(1, -1);
			a.recycle();
		}
		if (prefix == null) {
			prefix = "";
		}
		if (suffix == null) {
			suffix = "";
		}
		// For "delay_i" the text is loaded as an int from "delay", and automatic saving is off so
		// only the base key is written.
		if (hasIntegerSuffix()) {
			setPersistent(false);
			String key = getBaseKey();
			if (CTApp.hasPref(key)) {
				super.setText(Integer.toString(CTApp.getPrefInt(key)));
			}
		}
		else if (maxLength > 0) {
			String initialValue = CTApp.getPrefString(getKey());
			super.setText(StringUtils.ellipsize(initialValue, "...", maxLength, true));
		}
	}

	/* public methods */

	public final void refreshSummary() {
		updateSummary(this.getText());
	}

	public void updateSummary(String objValue) {
		// The summary is captured once, so later updates append to it instead of to an earlier
		// value. Example: "Delay" with value "5" gives "Delay (5)".
		if (summaryText == null) {
			summaryText = this.getSummary();
		}
		if (objValue != null) {
			objValue = objValue.trim();
		}
		String newSummary = StringUtils.isEmpty(objValue) ? "" : " (" + objValue + ")";
		super.setSummary((summaryText != null ? summaryText : "") + newSummary);
	}

	public final boolean hasIntegerSuffix() {
		String key = getKey();
		return key != null && key.endsWith("_i");
	}

	/**
	 * Precondition: the key ends in "_i"; otherwise two real characters are cut off.
	 */
	public final String getBaseKey() {
		String key = getKey();

		return key.substring(0, key.length() - "_i".length());
	}

	@Override
	public OnPreferenceChangeListener getOnPreferenceChangeListener() {
		return changeListener;
	}

	@Override
	protected void onClick() {
		if (!skipDialog) {
			super.onClick();
		}
	}

	/* support for updating text fields after value changes */

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean continueUpdate = true;
		if (changeListener != null) {
			continueUpdate = changeListener.onPreferenceChange(preference, newValue);
		}
		if (continueUpdate) {
			updateSummary(formatValue(newValue));
			if (hasIntegerSuffix()) {
				// Spaces around the number are dropped; text that is no int is refused, and the
				// summary goes back to the kept value.
				try {
					CTApp.putIntAndCommit(getBaseKey(), Integer.parseInt(((String) newValue).trim()));
				} catch (NumberFormatException e) {
					refreshSummary();
					return false;
				}
			}
		}
		return continueUpdate;
	}

	@Override
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		changeListener = onPreferenceChangeListener;
	}

	@Override
	public void setSummary(int resId) {
		// Stores the string as the base summary that values get appended to.
		super.setSummary(summaryText = CTApp.getStringRes(resId));
	}

	@Override
	public void setSummary(CharSequence summary) {
		summaryText = summary;
		super.setSummary(summary);
	}

	@Override
	public void setText(String text) {
		// The stored text is the raw input; only the summary shows prefix and suffix.
		super.setText(text);
		this.updateSummary(formatValue(text));
	}

	@Override
	protected void showDialog(Bundle savedInstanceState) {
		super.showDialog(savedInstanceState);
		Utils.tintTitleDivider(getDialog());
	}

}
