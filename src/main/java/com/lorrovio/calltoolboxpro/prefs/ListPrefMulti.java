/*
 * Multi-select list preference that stores the checked entry values as one string joined by a
 * separator. The separator defaults to "_", and a configured excluded value is never stored.
 * checkedItems mirrors the dialog's checks. choiceStates records each item's first change while
 * the dialog is open. Opening the dialog restores the checks from the stored value, resets
 * choiceStates and installs a MultiChoiceListener. Closing with a positive result joins the
 * checked values and saves them if the change listener agrees. Cancelling reverses the recorded
 * first changes.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lorrovio.calltoolboxpro.Styleables;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ListPrefMulti extends ListPreference {

	/**
	 * Used to join and also passed to String.split, which reads it as a regular expression, so
	 * characters such as "." or "|" take their regex meaning.
	 */
	private String separator;
	/**
	 * a value that is never stored in the joined selection.
	 */
	private String excludedValue = null;
	/**
	 * One flag per entry, sized from the entries here and again in setEntries.
	 */
	boolean[] checkedItems;
	/**
	 * Per-item first changes made while the dialog is open. 1 means checked and -1 means unchecked;
	 * used to undo on cancel.
	 */
	int[] choiceStates;

	public ListPrefMulti(Context context) {
		this(context, null);
	}

	public ListPrefMulti(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ListPref);
		excludedValue = a.getString(4);
		String sep = a.getString(5);
		if (sep != null)
			separator = sep;
		else
			separator = "_";
		CharSequence[] items = getEntries();
		// With no entries the array is empty.
		checkedItems = new boolean[items == null ? 0 : items.length];
	}

	protected static String join(Iterable<?> pColl, String separator) {
		Iterator<?> oIter;
		if (pColl == null || (!(oIter = pColl.iterator()).hasNext()))
			return "";
		// ["a","b","c"] with "_" gives "a_b_c". A null or empty collection gives "".
		StringBuilder oBuilder = new StringBuilder(String.valueOf(oIter.next()));
		while (oIter.hasNext())
			oBuilder.append(separator).append(oIter.next());
		return oBuilder.toString();
	}

	private void restoreChecked() {
		CharSequence[] entries = getEntryValues();
		// For the value "a_c" with entry values a, b, c, flags 0 and 2 are set. This only sets
		// flags and never clears one.
		String[] elements = splitValues(getValue());
		if (elements != null) {
			List<String> rList = Arrays.asList(elements);
			for (int i = 0; i < entries.length; i++) {
				if (rList.contains(entries[i])) {
					checkedItems[i] = true;
				}
			}
		}
	}

	void setAllChecked(DialogInterface dialog, boolean state) {
		ListView lv = ((AlertDialog) dialog).getListView();
		int count = lv.getCount();

		for (int i = 0; i < count; i++) {
			lv.setItemChecked(i, state);
			// Only the first change of an item is recorded, so toggling it back does not overwrite
			// the entry. Cancel then reverses that first change.
			if (choiceStates[i] == 0 && checkedItems[i] != state)
				choiceStates[i] = state ? 1 : -1;
			checkedItems[i] = state;
		}
	}

	/**
	 * For {@link #excludedValue}.
	 * 
	 * @param index
	 *            the index of the item
	 * @return true if the item's value is {@link #excludedValue}
	 */
	boolean isExcludedIndex(int index) {
		CharSequence[] entryValues = getEntryValues();

		if (excludedValue != null) {
			// Expects a non-null entry values array and a valid index.
			if (entryValues[index].equals(excludedValue))
				return true;
		}
		return false;
	}

	public String[] splitValues(CharSequence input) {
		// A null or empty value gives null, which restoreChecked treats as nothing checked.
		if ((input == null) || "".equals(input)) {
			return null;
		}
		return ((String) input).split(separator);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		List<String> rList = new ArrayList<String>();
		CharSequence[] rEntryValues = getEntryValues();

		if (positiveResult && rEntryValues != null) {
			for (int i = 0; i < rEntryValues.length; i++) {
				if (checkedItems[i] == true) {
					String val = (String) rEntryValues[i];
					if (excludedValue == null || !val.equals(excludedValue)) {
						rList.add(val);
					}
				}
			}
			String value = join(rList, separator);
			// If the listener refuses, the stored value stays as it was, but checkedItems keeps
			// the dialog's flags.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
		else if (!positiveResult && choiceStates != null) {
			// A 1 (checked during the dialog) is cleared and a -1 is set back. Items left at 0
			// keep their flag.
			for (int i = 0; i < choiceStates.length; i++) {
				if (choiceStates[i] == 1) {
					checkedItems[i] = false;
				}
				else if (choiceStates[i] == -1) {
					checkedItems[i] = true;
				}
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null || entries.length != entryValues.length) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		restoreChecked();
		// Made fresh on each opening, all zero meaning unchanged, before the dialog listener can
		// write to it.
		choiceStates = new int[getEntries().length];
		builder.setMultiChoiceItems(entries, checkedItems, new MultiChoiceListener(this));
	}

	/**
	 * @param entries
	 *            the entries to set
	 */
	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// A new array clears every flag. It is filled again from the value when the dialog opens.
		checkedItems = new boolean[entries.length];
	}

	@Override
	protected void showDialog(Bundle savedInstanceState) {
		super.showDialog(savedInstanceState);
		Utils.tintTitleDivider(getDialog());
	}
}
