/*
 * Drives the selection (action) mode of the filter-numbers list. onCreateActionMode switches the
 * activity into select mode, clears the earlier selection and adds delete, deselect-all and
 * select-all items. Each item has its own listener that reaches back through this callback's
 * activity field. updateTitle shows the selection count. onDestroyActionMode leaves select mode
 * and then reloads or redraws the list according to needsRefresh. The activity's selectedIds,
 * selectMode, actionMode and adapter are shared state that this class and its listeners read and
 * write.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

/**
 * 选择模式的回调实现
 */
final class FilterNumbersActionModeCallback implements ActionMode.Callback {

    final FilterNumbersListActivity activity;
    
    /**
     * Set only just before finishing after a delete, so onDestroyActionMode reloads the rows
     * instead of only redrawing them. Cleared on each create.
     */
    public boolean needsRefresh;

    /**
     * Defaults to true, but the constructor always overwrites it. When true, each new action mode
     * shows the pick-a-number toast.
     */
    private boolean showHint = true;

    public FilterNumbersActionModeCallback(FilterNumbersListActivity activity, boolean showHint) {
        this.activity = activity;
        this.showHint = showHint;
    }

    /**
     * The title is the number of selected items, or empty when none are selected. Outside select
     * mode it does nothing.
     */
    public void updateTitle() {
        if (activity.selectMode) {
            // Example: three selected ids give the title "3", and none gives an empty title rather
            // than "0".
            String title = activity.selectedIds.size() > 0 ? activity.selectedIds.size() + "" : "";
            // activity.actionMode must already be set whenever selectMode is true.
            activity.actionMode.setTitle(title);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each menu item has its own click listener, so this only consumes the click.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Set first, because the adapter and the check listener read selectMode to send checks to
        // selectedIds instead of checkStates.
        activity.selectMode = true;

        // The selection starts empty on every create, so ids from an earlier action mode never
        // carry over.
        activity.selectedIds.clear();
        this.needsRefresh = false;

        if (this.showHint) {
            ToastUtils.showToast(R.string.msg_please_select_phonenum);
        }

        // Delete and select-all always show in the bar; deselect-all shows only when there is
        // room.
        MenuItem del = menu.add(CTApp.getStringRes(R.string.del)).setIcon(R.drawable.ic_action_delete);
        del.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        del.setOnMenuItemClickListener(new DeleteSelectedNumbersListener(this));

        MenuItem deselectAll = menu.add(CTApp.getStringRes(R.string.deselect_all)).setIcon(
                R.drawable.abs__ic_clear_normal);
        deselectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        deselectAll.setOnMenuItemClickListener(new DeselectAllNumbersListener(this));

        MenuItem selectAll = menu.add(CTApp.getStringRes(R.string.select_all)).setIcon(
                R.drawable.abs__ic_cab_done_holo_dark);
        selectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        selectAll.setOnMenuItemClickListener(new FilterNumbersSelectAllListener(this));

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This is cleared first, so checks go back to checkStates before the list is rebuilt or
        // redrawn.
        activity.selectMode = false;
        // After a delete the rows are queried again; otherwise only the checkboxes are redrawn
        // from checkStates.
        if (this.needsRefresh) {
            activity.applyFilter();
        } else {
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
