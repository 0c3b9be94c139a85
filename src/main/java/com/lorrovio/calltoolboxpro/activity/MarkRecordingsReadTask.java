/*
 * Scheduled task that marks all rows of the recordings table as read, using the
 * CallToolboxDatabase instance obtained from CTApp.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class MarkRecordingsReadTask extends ScheduledTask {

	final RecordingsFragment fragment;

	MarkRecordingsReadTask (RecordingsFragment recordingsFragment) {
		fragment = recordingsFragment;
	}

	@Override
	public void run () {
		// This is looked up each time run executes, from CTApp.getInstance().
		final CallToolboxDatabase db = CallToolboxDatabase.getInstance (CTApp.getInstance ());
        // This only calls markTableAllRead on the recordings table and does not touch the
        // fragment.
        db.markTableAllRead("recordings");
	}
}
