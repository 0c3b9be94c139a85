/*
 * Menu listener that checks every row of the filter numbers list in one step, through the
 * activity's applySelectAll with the select flag set to true.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;

/**
 * 全部选择的菜单点击监听器
 */
class SelectAllMenuListener implements MenuItem.OnMenuItemClickListener {

    /**
     * The list screen that owns the rows and the menu items; set once by the constructor.
     */
    final FilterNumbersListActivity activity;
    
    SelectAllMenuListener(FilterNumbersListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Checks every row, with no row position. Menu items stay disabled for the length of the
        // call.
        activity.setMenuItemsEnabled(false);
        activity.applySelectAll(true, AdapterView.INVALID_POSITION);
        activity.setMenuItemsEnabled(true);
        return true;
    }
}
