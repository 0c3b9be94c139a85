/*
 * Progress task that checks or unchecks every filter-number row through setAllChecked, then
 * redraws the adapter before the dialog closes. It never reads actionModeCallback.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;

/**
 * Same flow as FilterNumbersSelectAllTask, but passes checked and false to setAllChecked and does
 * not touch the action-mode title.
 */
class FilterNumbersCheckAllTask extends ProgressTask {

    final FilterNumbersListActivity activity;

    /**
     * true checks every row, and false clears them all.
     */
    private final boolean checked;

    FilterNumbersCheckAllTask(FilterNumbersListActivity activity, ProgressDialog progress, boolean checked) {
        super(progress);
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void doWork() {
        activity.setAllChecked(checked, false);
    }

    @Override
    public void hideProgress() {
        activity.adapter.notifyDataSetChanged();
        super.hideProgress();
    }
}
