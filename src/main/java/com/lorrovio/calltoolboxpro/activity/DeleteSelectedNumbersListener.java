/*
 * Delete action for the filter-numbers action mode. It checks the activity's selectedIds and shows
 * a hint when it is empty. Otherwise it opens a confirm dialog whose handler,
 * DeleteNumbersConfirmListener, later calls the activity's deleteSelected.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

/**
 * 删除选择模式的监听器
 */
class DeleteSelectedNumbersListener implements MenuItem.OnMenuItemClickListener {

    /**
     * DeleteNumbersConfirmListener reads listener.callback.activity through this field to reach
     * the deletion.
     */
    final FilterNumbersActionModeCallback callback;

    DeleteSelectedNumbersListener(FilterNumbersActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // With nothing selected, only a hint is shown and the item is enabled again.
        if (callback.activity.selectedIds.size() == 0) {
            // The hint and the confirm message both lowercase the number label using
            // CTApp.defaultLocale.
            ToastUtils.showToastText(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_pls_select_one),
                    CTApp.getStringRes(R.string.number).toLowerCase(CTApp.defaultLocale)));
            menuItem.setEnabled(true);
        } else {
            // Nothing is deleted here; deleteSelected runs only from DeleteNumbersConfirmListener.
            Dialogs.showMessageWithListenersAndIcon(CTApp.getStringRes(R.string.confirm_del),
                    String.format(CTApp.defaultLocale,
                            CTApp.getStringRes(R.string.msg_del_selected_confirm),
                            CTApp.getStringRes(R.string.number).toLowerCase(CTApp.defaultLocale)),
                    new DeleteNumbersConfirmListener(this), null, 1, -1);
        }
        // Returns true on both branches, so the click is always consumed.
        return true;
    }
}
