/*
 * Progress task that deletes the selected blocker-log rows. doWork turns the fragment's
 * selectedIds keys into strings and calls ContactUtils.deleteNumbersByIds, storing the returned
 * count in progressValue, and hideProgress acts on that count.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

	class DeleteSelectedLogsTask extends ProgressTask {

		final BlockerLogsFragment fragment;

		DeleteSelectedLogsTask(BlockerLogsFragment fragment, ProgressDialog progress) {
			super(progress);
			this.fragment = fragment;
		}

		@Override
		public void doWork() {
			// Selection keys are the row ids passed for deletion.
			String[] ids = new String[fragment.selectedIds.size()];
			for (int i = 0; i < fragment.selectedIds.size(); i++) {
				ids[i] = String.valueOf(fragment.selectedIds.keyAt(i));
			}
			// A result of 0 leaves the selection and the action mode as they were.
			progressValue = ContactUtils.deleteNumbersByIds(ids);
		}

		@Override
		public void hideProgress() {
			// On success the selection is cleared and the title updated before the action mode
			// ends. dirty makes that end reload the list. The progress dialog is hidden last in
			// every case.
			if (progressValue > 0) {
				fragment.selectedIds.clear();
				fragment.actionModeCallback.updateTitle();
				// The toast reports progressValue, the count returned by the delete, not the size
				// of the selection.
				String msg = String.format(CTApp.defaultLocale,
						CTApp.getStringRes(R.string.msg_del_items), progressValue,
						CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale));
				ToastUtils.showToast(msg);
				fragment.actionModeCallback.dirty = true;
				fragment.actionMode.finish();
			}
			super.hideProgress();
		}

	}
