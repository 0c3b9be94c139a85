/*
 * Dialog handler for deleting one blocker log entry. When its cancelDialog callback runs, it
 * closes the dialog, deletes the row by id, reloads the fragment's list and shows a toast.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

class DeleteItemTask extends DialogClickHandler {

	final BlockerLogsFragment fragment;

	private final long rowId;

	DeleteItemTask(BlockerLogsFragment fragment, long rowId) {
		super();
		this.fragment = fragment;
		this.rowId = rowId;
	}

	@Override
	public void cancelDialog() {
		dismissDialog();
		// The list refresh and the toast happen only when the delete reports success, so a failed
		// delete leaves the list and the user unnotified.
		if (ContactUtils.deleteEntryById(rowId)) {
			// Filtering with fragment.queryText keeps the user's current search applied while the
			// list reloads.
			fragment.adapter.getFilter().filter(fragment.queryText);
			String msg = String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_item_deleted),
					CTApp.getStringRes(R.string.item));
			ToastUtils.showToast(msg);
		}
	}

}
