package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;

/**
 * Same flow as FilterNumbersSelectAllTask, but passes reloadAll and false to setAllChecked and does not touch
 * the action-mode title.
 */
class ReloadTask extends ProgressTask {

    final FilterNumbersListActivity activity;

    private final boolean reloadAll;

    ReloadTask(FilterNumbersListActivity activity, ProgressDialog progress, boolean reloadAll) {
        super(progress);
        this.activity = activity;
        this.reloadAll = reloadAll;
    }

    @Override
    public void doWork() {
        activity.setAllChecked(reloadAll, false);
    }

    @Override
    public void hideProgress() {
        activity.adapter.notifyDataSetChanged();
        super.hideProgress();
    }
}
