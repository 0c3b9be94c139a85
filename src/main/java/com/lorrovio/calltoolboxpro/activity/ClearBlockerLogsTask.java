package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class ClearBlockerLogsTask extends ScheduledTask {

	final BlockerLogsFragment fragment;

	ClearBlockerLogsTask(BlockerLogsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		CallToolboxDatabase database = CallToolboxDatabase
				.getInstance(CTApp.getInstance());
		database.markTableAllRead("blocker_logs");
	}

}
