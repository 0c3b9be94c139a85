/*
 * Stores a group's checkbox state in the activity's checkedStates under the group id, where
 * GroupAdapter reads it back when the row is bound again.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

import com.lorrovio.calltoolboxpro.dto.PhoneGroupDTO;

class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {

    final GroupAdapter adapter;
    private final PhoneGroupDTO group;

    GroupCheckListener(final GroupAdapter adapter, final PhoneGroupDTO group) {
        this.adapter = adapter;
        this.group = group;
    }

    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        this.adapter.activity.checkedStates.put(this.group.getId(), isChecked);
    }
}
