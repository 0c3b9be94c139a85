/*
 * Keeps the details activity's selectedIds map in step with one row's checkbox: checking stores
 * the row id with true, and unchecking removes it, so only checked rows have entries.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

class LogCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final LogCursorAdapter adapter;

	private final Long rowId;

	LogCheckChangeListener(LogCursorAdapter adapter, Long rowId) {
		this.adapter = adapter;
		this.rowId = rowId;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		if (isChecked) {
			adapter.activity.selectedIds.put(rowId, isChecked);
		} else {
			// Removing the entry instead of storing false keeps the rule that selection is tested
			// by a null check, as bindView does.
			adapter.activity.selectedIds.remove(rowId);
		}
	}

}
