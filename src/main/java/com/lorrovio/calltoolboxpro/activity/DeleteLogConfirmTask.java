/*
 * Handles the confirm dialog for deleting log entries, which DeleteLogItemsListener passes in as
 * the first handler.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class DeleteLogConfirmTask extends DialogClickHandler{
	final DeleteLogItemsListener owner;
	private final MenuItem item;

	DeleteLogConfirmTask(DeleteLogItemsListener owner, MenuItem item){
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void cancelDialog() {
		dismissDialog();
		owner.owner.deleteSelected();
		item.setEnabled(true);
	}
	

}
