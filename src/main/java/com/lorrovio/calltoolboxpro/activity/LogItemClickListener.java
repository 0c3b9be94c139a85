/*
 * Acts on the option chosen in a log entry's dialog, where the meaning of the index depends on how
 * many items fragment.dialogItems has. With three items, 0 deletes, 1 opens the SMS composer and 2
 * dials. With any other count, 0 shows details, 1 deletes, 2 opens the SMS composer and 3 dials.
 * Details are the message body for type 1 with state 2, or BlockerLogDetailsActivity for types
 * above 1.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class LogItemClickListener implements DialogInterface.OnClickListener {

	final BlockerLogsFragment fragment;

	private final long rowId;

	private final int type;

	private final int state;

	private final String number;

	private final String path;

	LogItemClickListener(BlockerLogsFragment fragment, long rowId, int type,
			int state, String number, String path) {
		super();
		this.fragment = fragment;
		this.rowId = rowId;
		this.type = type;
		this.state = state;
		this.number = number;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (fragment.dialogItems.length == 3) {
				fragment.confirmDelete(rowId, type);
			} else {
				// Any other case, such as type 1 with a state other than 2, does nothing at index
				// 0.
				if (type == 1 && state == 2) {
					String msg = ContactUtils.getMessageContent(rowId);
					if (StringUtils.isNotBlank(msg)) {
						Dialogs.showMessage(number, msg);
					} else {
						Dialogs.showMessage(number,
								CTApp.getStringRes(R.string.msg_sms_empty));
					}
				} else if (type > 1) {
					// The activity is started for a result with request code 1, carrying the row
					// id as an extra.
					Intent intent = new Intent(fragment.getSherlockActivity(), BlockerLogDetailsActivity.class);
					intent.putExtra("com.lorrovio.calltoolboxpro.extras.blockerlogs.id", rowId);
					fragment.startActivityForResult(intent, 1);
				}
			}
		} else if (which == 1) {
			if (fragment.dialogItems.length == 3) {
				// The phone actions use path as the address, while number is only passed to the
				// message dialog.
				PhoneControl.openSmsComposer(path);
			} else {
				fragment.confirmDelete(rowId, type);
			}
		} else if (which == 2) {
			if (fragment.dialogItems.length == 3) {
				PhoneControl.dialNumber(path);
			} else {
				PhoneControl.openSmsComposer(path);
			}
		} else if (which == 3) {
			PhoneControl.dialNumber(path);
		}
	}
}
