/*
 * Starts select mode in FilterNumbersListActivity from a menu item, or shows an error toast when
 * the current number cursor is empty.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

/**
 * 开始选择模式菜单点击监听器
 */
class StartSelectionMenuListener implements MenuItem.OnMenuItemClickListener {

    final FilterNumbersListActivity activity;

    StartSelectionMenuListener(FilterNumbersListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (activity.numberCursor.getCount() == 0) {
            ToastUtils.showToast(R.string.err_del_empty_number_list);
        } else {
            // The new callback is stored on the activity before the action mode starts, so that
            // updateTitle and the ItemCheckedListener calls act on it; applySelectAll then runs
            // with false and no position.
            activity.actionModeCallback = new FilterNumbersActionModeCallback(activity, true);
            activity.actionMode = activity.startActionMode(activity.actionModeCallback);
            activity.applySelectAll(false, AdapterView.INVALID_POSITION);
            activity.actionModeCallback.updateTitle();
        }

        return true;
    }
}
