package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

/**
 * Handles a pick from the existing messages list.
 */
class ReminderCallReplyAction extends DialogClickHandler {
	final ReminderCallDialogListener parent;

	ReminderCallReplyAction(
			ReminderCallDialogListener listener) {
		this.parent = listener;
	}

	@Override
	public void cancelDialog() {
		// which indexes savedMessages, which matches the list shown because the array was built from
		// it in the same order.
		Dialogs.showInputMessage(
				CTApp.getStringRes(R.string.reply_msg),
				(String) this.parent.fragment.savedMessages.get(this.which),
				this.parent.fragment.replyListener);
	}
}
