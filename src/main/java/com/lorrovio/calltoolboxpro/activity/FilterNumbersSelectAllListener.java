/*
 * Select-all item of the filter-numbers action mode. It calls the activity's applySelectAll with
 * true through the action-mode callback and keeps action mode open.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;

/**
 * 全选的监听器
 */
class FilterNumbersSelectAllListener implements MenuItem.OnMenuItemClickListener {

    final FilterNumbersActionModeCallback callback;

    FilterNumbersSelectAllListener(FilterNumbersActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Selects every row inside action mode, using AdapterView.INVALID_POSITION as the
        // position.
        callback.activity.applySelectAll(true, AdapterView.INVALID_POSITION);

        // The click is always consumed.
        return true;
    }

}
