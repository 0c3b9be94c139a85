/*
 * EditTextPreference that hands its dialog to Utils.tintTitleDivider once the stock dialog is
 * shown. Otherwise it behaves like the base class.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.lorrovio.calltoolboxpro.utils.Utils;

public class EditTextPref extends EditTextPreference {

	public EditTextPref(Context context) {
		super(context);
	}

	public EditTextPref(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void showDialog(Bundle savedInstanceState) {
		// The dialog exists only after super.showDialog, so the tint call has to come second.
		super.showDialog(savedInstanceState);
		Utils.tintTitleDivider(getDialog());
	}
}
