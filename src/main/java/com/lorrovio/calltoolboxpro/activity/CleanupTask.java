/*
 * Removes old recordings, then refreshes the recorder settings' storage summary and reports the
 * count in a toast. doWork keeps the count in progressValue, and hideProgress reads it afterwards
 * to choose the message.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class CleanupTask extends ProgressTask {

	final CleanupConfirmCallback confirmCallback;

    CleanupTask(CleanupConfirmCallback callback, ProgressDialog dialog) {
        super(dialog);
        confirmCallback = callback;
    }

	@Override
	public void doWork () {
        // progressValue holds the count that cleanOldRecordings returns, and storage info is
        // recomputed only when that count is above zero.
        progressValue = Utils.cleanOldRecordings();
		if (progressValue > 0) {
			confirmCallback.clickListener.fragment.updateStorageInfo ();
		}
	}

	@Override
	public void hideProgress () {
        // The summary is reset from storageSummary before the progress is hidden, whether or not
        // anything was removed.
        confirmCallback.clickListener.fragment.findPreference("rec_storage").setSummary(confirmCallback.clickListener.fragment.storageSummary);
		super.hideProgress ();
		if (progressValue > 0) {
            // Example: a count of 3 gives the plural message formatted with 3, and 1 gives the
            // singular one. Zero or a negative count falls to the fixed zero message below.
            ToastUtils.show(String.format(CTApp.defaultLocale, CTApp.getStringRes(progressValue > 1 ? R.string.msg_rec_deleted_nums : R.string.msg_rec_deleted_num), progressValue));
		} else {
            ToastUtils.show(R.string.msg_rec_deleted_zero_nums);
		}
	}
}
