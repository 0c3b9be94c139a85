/*
 * Handles the choice in the reply source dialog. Item 0 opens an empty message input, and item 1
 * lists the saved messages and hands the pick to ReminderCallReplyAction. Both paths end in the
 * fragment's replyListener.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class ReminderCallDialogListener implements DialogInterface.OnClickListener {
	final ReminderCallSettingsFragment fragment;

	ReminderCallDialogListener(ReminderCallSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any index other than 0 or 1 does nothing.
		if (which == 0) {
			Dialogs.showInputMessage(
					CTApp.getStringRes(R.string.input_msg), null,
					this.fragment.replyListener);
			return;
		} else if (which == 1) {
			// The array is built once from savedMessages and reused. Later changes to savedMessages
			// are not shown until savedMessageItems is reset.
			if (this.fragment.savedMessageItems == null) {
				this.fragment.savedMessageItems = (String[]) this.fragment.savedMessages
						.toArray(new String[this.fragment.savedMessages.size()]);
			}

			// This relies on savedMessages already being loaded, which ReminderCallClickListener
			// ensures by waiting for the load task.
			Dialogs.showItems(
					CTApp.getStringRes(R.string.choose_existed_msg),
					this.fragment.savedMessageItems,
					new ReminderCallReplyAction(this));
		}
	}
}
