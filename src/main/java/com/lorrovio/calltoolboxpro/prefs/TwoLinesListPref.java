package com.lorrovio.calltoolboxpro.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.Styleables;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * List preference whose dialog rows show a title plus an optional subtitle. The chosen value is
 * also stored as an int through CTApp.
 */
public class TwoLinesListPref extends ListPreference {

  CharSequence[] entries;
  /**
   * Assigned only in onPrepareDialogBuilder; until then findIndexOfValue returns -1.
   */
  private CharSequence[] entryValues;
  CharSequence[] entriesSubtitles;
  private String currentValue;
  int selectedIndex;

  public TwoLinesListPref(Context context) {
    super(context);
    restoreValue();
  }

  public TwoLinesListPref(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
    restoreValue();
  }

  /**
   * Processes the values from the custom attributes.
   * 
   * @param context the context to resolve REFs
   * @param attributeSet the attribute set to parse
   */
  private void readAttributes(Context context, AttributeSet attributeSet) {
    TypedArray array = context.obtainStyledAttributes(attributeSet, Styleables.ListPref);
    // Subtitles come from index 3 of ListPref. If they are absent this stays null, and the dialog
    // refuses to open.
    entriesSubtitles = array.getTextArray(3);
    array.recycle();
  }

  /**
   * Gets the checked item in the list.
   * 
   * @return the checked index item
   */
  private int getSelectedIndex() {
    return findIndexOfValue(currentValue);
  }

  /**
   * Updates the summary.
   * 
   * @param val the selected item
   */
  private void updateSummary(Object val) {
    CharSequence originalSummary = getSummary();
    String summary = "";
    if (originalSummary != null) {
      summary = originalSummary.toString();
      // Example: "Ring volume (Loud)" has "(" at 12, and substring(0, 11) gives "Ring volume",
      // dropping the space too. Index 0 is excluded because it would give substring(0, -1).
      int indexOfOpenParens = summary.indexOf("(");
      // Strip a previously appended value
      if (indexOfOpenParens > 0) {
        summary = summary.substring(0, indexOfOpenParens - 1);
      }
    }
    String value = "";
    if (val != null) {
      // An entry carrying the lowercased R.string.def text in parentheses is cut before that
      // marker for display.
      String defaultSuffix = "(" + CTApp.getStringRes(R.string.def).toLowerCase(CTApp.defaultLocale) + ")";
      if (val.toString().indexOf(defaultSuffix) > 0) {
        val = val.toString().substring(0, val.toString().indexOf(defaultSuffix));
      }
      value = val.toString();
    }
    // A null entry leaves the bare summary with no parenthetical.
    String display = val == null ? "" : " (" + value + ")";
    super.setSummary(summary + display);
  }

  /**
   * Restores the stored value.
   */
  private void restoreValue() {
    if (CTApp.hasPref(getKey())) {
      // Values are stored as ints, so entryValues must be integer strings to match here and to
      // parse in onDialogClosed.
      currentValue = Integer.toString(CTApp.getPrefInt(getKey()));
      setValue(currentValue);
      updateSummary(getEntryForValue(currentValue));
    }
  }

  /**
   * Returns the entry corresponding to the given value. This *does not* set the value anywhere; *this
   * does not* notifyChanged().
   * 
   * @param value the value to look up
   * @return the entry associated with the value
   */
  public final CharSequence getEntryForValue(Object value) {
    CharSequence entry = null;
    if (value != null) {
      CharSequence[] entryValues = getEntryValues();
      if (entryValues != null) {
        int index = 0;
        // With duplicate values this yields the first match, while findIndexOfValue yields the
        // last.
        for (int length = entryValues.length; index < length; index++) {
          if (entryValues[index].equals(value)) {
            return getEntries()[index];
          }
        }
      }
    }
    return entry;
  }

  /**
   * Gets the entry subtitles.
   * 
   * @return the subtitles
   */
  public CharSequence[] getEntriesSubtitles() {
    return entriesSubtitles;
  }

  @Override
  public int findIndexOfValue(String value) {
    if (value != null && entryValues != null) {
      for (int i = entryValues.length - 1; i >= 0; i--) {
        if (entryValues[i].equals(value)) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    // selectedIndex is set by DialogClickListener just before closing. It is -1 when the current
    // value matches no entry.
    if (positiveResult && selectedIndex >= 0 && entryValues != null) {
      String value = entryValues[selectedIndex].toString();
      if (callChangeListener(value)) {
        setValue(value);
        // Integer.valueOf throws NumberFormatException for a non-integer entry value.
        CTApp.put(getKey(), Integer.valueOf(value));
        updateSummary(getEntryForValue(value));
      }
    }
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    entries = getEntries();
    entryValues = getEntryValues();
    entriesSubtitles = getEntriesSubtitles();

    // Read after entryValues is assigned, because getSelectedIndex looks the value up in it.
    currentValue = getValue();
    selectedIndex = getSelectedIndex();

    // All three arrays must be non-null, though single subtitle elements may be null.
    if (entries == null || entryValues == null || entriesSubtitles == null) {
      throw new IllegalStateException(
          "ListPreference requires an entries array and an entryValues array.");
    }

    RowAdapter adapter = new RowAdapter(this, getContext(), R.layout.list_pref_row, entries);
    builder.setCancelable(true);
    builder.setAdapter(adapter, new DialogClickListener(this));
    // No positive button: tapping a row commits at once through DialogClickListener.
    builder.setPositiveButton(null, null);
  }

  /**
   * Sets the entry subtitles.
   * 
   * @param entriesSubtitles the subtitles
   */
  public void setEntriesSubtitles(CharSequence[] entriesSubtitles) {
    this.entriesSubtitles = entriesSubtitles;
  }

  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
    Utils.tintTitleDivider(getDialog());
  }
}
