/*
 * Receives the three delete choices from a confirm dialog and starts an AddContactsTask that
 * carries them, the activity's progress dialog and the result Intent.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;

class AddConfirmCallback extends DeleteOptionsCallback {
	/**
	 * Package-visible so the started task can reach the activity through it.
	 */
	final ContactListAddMenuListener listener;
	private final Intent intent;
	
	AddConfirmCallback(final ContactListAddMenuListener listener, final Intent intent) {
		this.listener = listener;
		this.intent = intent;
	}
	
    @Override
    public void onDeleteOptions(boolean deleteContacts, boolean deleteCallLogs, boolean deleteSms) {
    	new AddContactsTask(this,
                this.listener.activity.progressDialog,
                deleteContacts, deleteCallLogs, deleteSms, intent).execute();
    }
}
