/*
 * Records one log row's checkbox state in the fragment's selectedIds, keyed by the row id, with
 * the row's count as the value.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

class BlockerLogCheckListener implements CompoundButton.OnCheckedChangeListener {
  private final long id;
  private final int count;
  final BlockerLogsAdapter adapter;

  /**
   * count is the row's column-5 value, the same number the adapter shows in the title when it is
   * above 1.
   */
  BlockerLogCheckListener(BlockerLogsAdapter parent, long id, int count) {
    adapter=parent;
    this.id = id;
    this.count = count;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Selection is recorded only in selection mode; the action-mode title then follows the
    // selection.
    if (adapter.fragment.selectionMode) {
      if (isChecked)
        adapter.fragment.selectedIds.put(id, count);
      else
        adapter.fragment.selectedIds.remove(id);
      adapter.fragment.actionModeCallback.updateTitle();
    }
  }
}
