/*
 * Deselect-all item of the filter-numbers action mode. It reaches the list activity through the
 * action-mode callback and calls applySelectAll with false, leaving action mode open.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;

/**
 * 取消全选的监听器
 */
class DeselectAllNumbersListener implements MenuItem.OnMenuItemClickListener {

    final FilterNumbersActionModeCallback callback;

    DeselectAllNumbersListener(FilterNumbersActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Clears every selection inside action mode, using AdapterView.INVALID_POSITION as the
        // position.
        callback.activity.applySelectAll(false, AdapterView.INVALID_POSITION);
        // The click is always consumed.
        return true;
    }
}
