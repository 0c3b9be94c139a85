/*
 * Dialog handler that re-enables the given menu item when its cancelDialog callback runs. It keeps
 * a reference to the DeleteLogItemsListener that created it.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class MenuItemEnabler extends DialogClickHandler {
	
	final DeleteLogItemsListener parent;

	private final MenuItem item;

	MenuItemEnabler(DeleteLogItemsListener _parent, MenuItem item) {
		parent= _parent;
		this.item = item;
	}

	@Override
	public void cancelDialog() {
		item.setEnabled(true);
	}

}
