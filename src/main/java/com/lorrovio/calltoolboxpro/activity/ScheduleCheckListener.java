/*
 * Records each checkbox toggle of a schedule row in the list activity's checkedItems map, keyed by
 * schedule id, so the row keeps its toggled state when rebound.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

class ScheduleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulesListAdapter adapter;
    private final Long scheduleId;

    ScheduleCheckListener(SchedulesListAdapter schedulesListAdapter, Long scheduleId) {
        adapter = schedulesListAdapter;
        this.scheduleId = scheduleId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A new id is added, and an existing entry is overwritten only when its value differs.
        if (adapter.listActivity.checkedItems.get(scheduleId) == null) {
            adapter.listActivity.checkedItems.put(scheduleId, isChecked);
        } else {
            if (((Boolean) adapter.listActivity.checkedItems.get(scheduleId)).booleanValue() != isChecked) {
                adapter.listActivity.checkedItems.put(scheduleId, isChecked);
            }
        }
    }
}
