/*
 * Dialog preference whose summary shows a volume level read from CTApp under its key. The
 * constructor reads attributes first because updateSummary needs summaryLabel. A non-dynamic
 * preference gets " (label value)" appended to its summary, while a dynamic one keeps its plain
 * summary. The empty onClick means a tap does not open the dialog; when the dialog is shown, its
 * title divider is tinted.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.Styleables;
import com.lorrovio.calltoolboxpro.utils.Utils;

/** Custom list preference for volume levels. */
public class VolListPref extends DialogPreference {

  private boolean isDynamic;
  private String summaryLabel;

  public VolListPref(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
    if (!isDynamic) {
      updateSummary();
    }
  }

  /**
   * Updates the summary.
   */
  private void updateSummary() {
    int val = CTApp.getInt(getKey(), -1);
    CharSequence originalSummary = getSummary();
    String summary = originalSummary == null ? "" : originalSummary.toString();
    // For example, with "Ring volume (Level 5)" the "(" is at index 12, so substring(0, 11) gives
    // "Ring volume" and drops the space. A "(" at index 0 is not stripped.
    int indexOfOpenParens = summary.indexOf("(");
    // Strip a previously appended value
    if (indexOfOpenParens > 0) {
      summary = summary.substring(0, indexOfOpenParens - 1);
    }
    // A value of -1 means nothing is stored, so no suffix is added; a label of "Level" with a
    // value of 5 gives " (Level 5)".
    String display = val == -1 ? "" : " (" + summaryLabel + " " + val + ")";
    setSummary(summary + display);
  }

  /**
   * Processes the values from the custom attributes.
   * 
   * @param context the context to resolve REFs
   * @param attributeSet the attribute set to parse
   */
  private void readAttributes(Context context, AttributeSet attributeSet) {
    TypedArray array = context.obtainStyledAttributes(attributeSet, Styleables.ListPref);
    isDynamic = array.getBoolean(2, false);
    if (!isDynamic) {
      summaryLabel = array.getString(1);
      if (summaryLabel == null) {
        summaryLabel = "";
      }
    }
    array.recycle();
  }

  @Override
  protected void onClick() {
  }

  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
    Utils.tintTitleDivider(getDialog());
  }
}
