package com.lorrovio.calltoolboxpro.widget;

/**
 * Callback that SelectorLinearLayout runs from setChecked with the new state.
 */
public interface SelectorLinearLayoutListener {
    public void onCheckedChanged(SelectorLinearLayout layout, boolean checked);
}
