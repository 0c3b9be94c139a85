/*
 * Records checkbox changes for one list row in the owning activity, keyed by the row's number id.
 * Outside select mode the state goes into checkStates; inside select mode it goes into
 * selectedIds, and the action mode title is refreshed.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

/**
 * 复选框选中状态变化的监听器
 */
class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NumberListAdapter adapter;
    private final long numberId;

    ItemCheckedListener(NumberListAdapter adapter, long numberId) {
        this.adapter = adapter;
        this.numberId = numberId;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!adapter.activity.selectMode) {
            // The first change stores the state, and later ones write only when it differs, so
            // checkStates keeps one Boolean per id.
            if (adapter.activity.checkStates.get(numberId) == null) {
                adapter.activity.checkStates.put(numberId, isChecked);
            } else {
                if ((Boolean) adapter.activity.checkStates.get(numberId) != isChecked) {
                    adapter.activity.checkStates.put(numberId, isChecked);
                }
            }
        } else {
            // selectedIds holds only checked ids, because unchecking removes the key, so its size
            // is the selection count.
            if (isChecked) {
                adapter.activity.selectedIds.put(numberId, true);
            } else {
                adapter.activity.selectedIds.delete(numberId);
            }
            adapter.activity.actionModeCallback.updateTitle();
        }
    }
}
