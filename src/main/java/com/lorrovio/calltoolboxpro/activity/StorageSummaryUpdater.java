/*
 * On each run, recomputes the recorder storage info and then copies the fragment's storageSummary
 * into the "rec_storage" preference's summary.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class StorageSummaryUpdater extends ScheduledTask {

	final RecorderSettingsFragment fragment;

	StorageSummaryUpdater (RecorderSettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public void run () {
		fragment.updateStorageInfo ();
        fragment.findPreference("rec_storage").setSummary(fragment.storageSummary);
	}
}
