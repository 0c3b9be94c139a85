/*
 * Deletes the numbers selected in FilterNumbersListActivity as a progress-dialog task. doWork
 * collects the selected ids, deletes them from the activity's section and stores the deleted count
 * in progressValue. hideProgress then uses that count to clear the selection, show a toast and
 * close the action mode.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除号码的异步任务
 */
class DeleteNumbersTask extends ProgressTask {

    final FilterNumbersListActivity activity;

    DeleteNumbersTask(FilterNumbersListActivity activity, ProgressDialog progress) {
        super(progress);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        int idCount;
        String[] idArray;

        idCount = activity.selectedIds.size();
        List<String> idList = new ArrayList<String>();

        // selectedIds is keyed by number id, so keyAt walks the selected ids, which are turned
        // into strings for the delete call.
        for (int i = 0; i < idCount; i++) {
            idList.add(String.valueOf(activity.selectedIds.keyAt(i)));
        }

        // With nothing selected, no delete runs and progressValue is left unchanged here.
        if (idList.size() > 0) {
            idArray = idList.toArray(new String[idList.size()]);
            progressValue = ContactUtils.deleteEntriesBySect(idArray, activity.sectType);
        }
    }

    @Override
    public void hideProgress() {
        // Only a positive deleted count clears the selection and closes the action mode; with zero
        // deletions the selection stays as it was.
        if (progressValue > 0) {
            activity.selectedIds.clear();
            activity.actionModeCallback.updateTitle();

            ToastUtils.showToastText(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_del_items),
                    progressValue, CTApp.getStringRes(R.string.number).toLowerCase(CTApp.defaultLocale)));

            // 此语句在activity.actionMode.finish()之前
            activity.actionModeCallback.needsRefresh = true;

            activity.actionMode.finish();
        }
        // The superclass hideProgress runs in both cases, after the action mode work.
        super.hideProgress();
    }
}
