/*
 * Receives the text submitted in the note dialog and passes it to the fragment's
 * updateSelectedNotes, then keeps the returned flag in the callback's changed field.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.InputCallback;

class NoteInputCallback extends InputCallback {
	final NoteClickListener parent;

	NoteInputCallback(NoteClickListener listener) {
		this.parent = listener;
	}

	@Override
	public void onSubmit(String text) {
		this.parent.callback.changed = this.parent.callback.fragment
				.updateSelectedNotes(text);
	}
}
