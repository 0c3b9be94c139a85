package com.lorrovio.calltoolboxpro.activity;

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
        // Unchecks every row. The -1 equals AdapterView.INVALID_POSITION, which the selection-mode
        // listeners pass.
        activity.setMenuItemsEnabled(false);
        activity.applySelectAll(false, -1);
        activity.setMenuItemsEnabled(true);

        return true;
    }

}
