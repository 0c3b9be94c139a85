package com.lorrovio.calltoolboxpro.prefs;

import android.content.DialogInterface;

/** Listener to handle item clicking. */
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

  final ListPrefMulti listPref;

  MultiChoiceListener(ListPrefMulti listPref) {
    this.listPref = listPref;
  }

  @Override
  public void onClick(DialogInterface dialog, int index, boolean checked) {
    // Check or uncheck all items
    if (listPref.isExcludedIndex(index)) {
      listPref.setAllChecked(dialog, checked);
    }

    // Set the item state
    listPref.checkedItems[index] = checked;
    // choiceStates uses 1 for checked and -1 for unchecked; only the first change counts, so
    // cancel restores the state the dialog opened with.
    if (listPref.choiceStates[index] == 0)
      listPref.choiceStates[index] = checked ? 1 : -1;
  }
}
