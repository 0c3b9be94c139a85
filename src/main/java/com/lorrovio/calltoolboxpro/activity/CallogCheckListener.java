/*
 * Stores a call's checkbox state in the activity's checkedStates under the call's number, so every
 * row with that number shows this state on its next bind.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

import com.lorrovio.calltoolboxpro.dto.CallogDTO;

class CallogCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CallogAdapter adapter;
    private final CallogDTO dto;

    CallogCheckListener(final CallogAdapter adapter, final CallogDTO dto) {
        this.adapter = adapter;
        this.dto = dto;
    }

    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        this.adapter.activity.checkedStates.put(this.dto.getNum(), isChecked);
    }
}
