package com.lorrovio.calltoolboxpro.widget;

/**
 * Callback that CheckableLinearLayout runs from setChecked with the new state.
 */
public interface CheckableLinearLayoutListener {
    public void onCheckedChanged(CheckableLinearLayout layout, boolean checked);
}
