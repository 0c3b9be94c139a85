/*
 * Note menu handler. With no checked recordings it shows the select-one toast. Otherwise it opens
 * a text input titled with the note string, and NoteInputCallback receives the entered text and
 * applies it to the selection through the fragment.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class NoteClickListener implements
		com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener {

	final RecordingsActionModeCallback callback;

	NoteClickListener(RecordingsActionModeCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		if (this.callback.fragment.checkedIds.size() == 0)
			ToastUtils.show(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_one),
					CTApp.getStringRes(R.string.rec).toLowerCase(
							CTApp.defaultLocale)));
		else
			Dialogs.showTextInput(CTApp.getStringRes(R.string.note), null,
					new NoteInputCallback(this), null);

		return true;
	}
}
