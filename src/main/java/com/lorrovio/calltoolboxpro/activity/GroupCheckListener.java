package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

import com.lorrovio.calltoolboxpro.dto.PhoneGroupDTO;

/**
 * Stores a group row's check state in the activity, keyed by group id.
 */
class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {

    final GroupAdapter adapter;
    private final PhoneGroupDTO group;

    GroupCheckListener(final GroupAdapter paramGroupAdapter, final PhoneGroupDTO paramHrsDTO) {
        this.adapter = paramGroupAdapter;
        this.group = paramHrsDTO;
    }

    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        this.adapter.activity.checkedStates.put(this.group.getId(), isChecked);
    }
}
