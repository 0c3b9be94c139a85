/*
 * Caches a log list item's child views so that binding a row needs no repeated findViewById calls.
 * summary is not looked up here: LogCursorAdapter sets it only for logType 2 views, and it stays
 * null otherwise.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

class ViewHolder {
	TextView title;
	TextView summary;
	CheckBox checkbox;
	ImageView icon;

	public ViewHolder(View v) {
		title = (TextView) v.findViewById(R.id.item_title);
		checkbox = (CheckBox) v.findViewById(R.id.item_checkbox);
		icon = (ImageView) v.findViewById(R.id.item_img);
	}
}
