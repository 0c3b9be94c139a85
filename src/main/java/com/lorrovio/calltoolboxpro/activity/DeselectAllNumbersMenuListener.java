/*
 * Deselect-all item of the filter-numbers list's own menu. It holds the activity directly and
 * wraps applySelectAll(false) between disabling and re-enabling the menu items.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;

/**
 * 取消全部选择的菜单点击监听器
 */
class DeselectAllNumbersMenuListener implements MenuItem.OnMenuItemClickListener {

    final FilterNumbersListActivity activity;

    DeselectAllNumbersMenuListener(FilterNumbersListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Unchecks every row, passing AdapterView.INVALID_POSITION as the selection-mode listeners
        // do.
        activity.setMenuItemsEnabled(false);
        activity.applySelectAll(false, AdapterView.INVALID_POSITION);
        // The items can be re-enabled straight away because applySelectAll is called synchronously
        // here.
        activity.setMenuItemsEnabled(true);

        return true;
    }

}
