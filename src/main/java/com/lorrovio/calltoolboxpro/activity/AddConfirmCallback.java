package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;

class AddConfirmCallback extends DeleteOptionsCallback {
	final ContactListAddMenuListener listener;
	private final Intent intent;
	
	AddConfirmCallback(final ContactListAddMenuListener listener, final Intent intent) {
		this.listener = listener;
		this.intent = intent;
	}
	
    /**
     * Passes the three option flags from the dialog unchanged to the add task.
     */
    @Override
    public void onDeleteOptions(boolean flag1, boolean flag2, boolean flag3) {
    	new AddContactsTask(this,
                this.listener.activity.progressDialog,
                flag1, flag2, flag3, intent).execute();
    }
}
