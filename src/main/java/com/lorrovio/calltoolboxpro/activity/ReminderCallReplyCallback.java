/*
 * Saves the submitted reply under reminder_call_reply_msg. It then shows the reply in the
 * preference summary, shortened by StringUtils.ellipsize with a limit of 30 and a "..." marker.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class ReminderCallReplyCallback extends InputCallback {
	final ReminderCallSettingsFragment fragment;

	ReminderCallReplyCallback(ReminderCallSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSubmit(String message) {
		CTApp.putStringAndCommit("reminder_call_reply_msg",
				message);

		this.fragment.replyPref.updateSummary(StringUtils.ellipsize(message, "...", 30,
				true));
	}
}
