/*
 * Wraps the filter-numbers select-all in a ProgressTask, so setAllChecked runs in doWork and the
 * UI refresh runs in hideProgress.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;

/**
 * Runs setAllChecked(true, true) as a progress task, then refreshes the selection title and the
 * list.
 */
class FilterNumbersSelectAllTask extends ProgressTask {
    final FilterNumbersListActivity activity;

    FilterNumbersSelectAllTask(FilterNumbersListActivity activity, ProgressDialog progress) {
        super(progress);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        // The second true differs from FilterNumbersCheckAllTask, which passes false.
        activity.setAllChecked(true, true);
    }

    @Override
    public void hideProgress() {
        // The title and list are refreshed before the dialog closes. This needs action mode to
        // have been started, so that actionModeCallback exists.
        activity.actionModeCallback.updateTitle();
        // Redraws the checkboxes from the selection that doWork just filled.
        activity.adapter.notifyDataSetChanged();
        super.hideProgress();
    }
}
