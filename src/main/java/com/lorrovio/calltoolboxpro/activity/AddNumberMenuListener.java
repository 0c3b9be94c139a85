/*
 * Menu click handler for FilterNumbersListActivity that opens its add-number dialog; returning
 * true marks the click as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

/**
 * 菜单点击时显示添加号码对话框的监听器
 */
class AddNumberMenuListener implements MenuItem.OnMenuItemClickListener {
    
    final FilterNumbersListActivity activity;

    AddNumberMenuListener(FilterNumbersListActivity activity) {
        this.activity = activity;
    }

    /**
     * Only opens the add-number dialog; nothing is reloaded here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.showAddDialog();
        return true;
    }
}
