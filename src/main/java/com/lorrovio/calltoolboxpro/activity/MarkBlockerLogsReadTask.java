/*
 * Scheduled task that marks every row of the blocker_logs table as read through the
 * CallToolboxDatabase instance.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class MarkBlockerLogsReadTask extends ScheduledTask {

	final BlockerLogsFragment fragment;

	MarkBlockerLogsReadTask(BlockerLogsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The database instance is fetched again on each run.
		CallToolboxDatabase database = CallToolboxDatabase
				.getInstance(CTApp.getInstance());
		database.markTableAllRead("blocker_logs");
	}

}
