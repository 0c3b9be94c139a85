/*
 * Tracks ticks on one recording row's checkbox. Checking stores the row's id in checkedIds and its
 * file in checkedNames, and unchecking removes both. The action mode title is then refreshed to
 * the new count.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

class RecordingCheckedChangeListener implements
		CompoundButton.OnCheckedChangeListener {

	final RecordingsAdapter adapter;
	private final String file;
	private final long recordingId;

	RecordingCheckedChangeListener(RecordingsAdapter adapter,
			long id, String file) {
		this.adapter = adapter;
		this.recordingId = id;
		this.file = file;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean check) {
		// Outside selection mode the checkbox is hidden, and any change is ignored.
		if (this.adapter.fragment.selectionMode) {
			if (check) {
				this.adapter.fragment.checkedIds.put(this.recordingId,
						Boolean.TRUE);
				this.adapter.fragment.checkedNames.put(this.recordingId,
						this.file);
			} else {
				this.adapter.fragment.checkedIds.remove(this.recordingId);
				this.adapter.fragment.checkedNames.remove(this.recordingId);
			}
			this.adapter.fragment.actionCallback.updateTitle();
		}
	}
}
