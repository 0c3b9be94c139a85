/*
 * Opens a text input dialog titled with the note label and prefilled with the activity's current
 * recNotes. NoteEditCallback, built with this listener, saves the submitted text back to that
 * activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class NoteMenuListener implements MenuItem.OnMenuItemClickListener {

	final RecDetailsActivity activity;

	NoteMenuListener (RecDetailsActivity detailsActivity) {
		activity = detailsActivity;
	}

	@Override
	public boolean onMenuItemClick (MenuItem item) {
        Dialogs.showTextInput(CTApp.getStringRes(R.string.note), activity.recNotes, new NoteEditCallback(this), null);
		return true;
	}
}
