/*
 * Holds the child views of one recording row. RecordingsAdapter.newView looks them up by id once
 * and stores the holder as the view's tag, so bindView can fill them without searching again.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

class RecordingViewHolder {
	TextView title;
	TextView notes;
	CheckBox checkBox;
	ImageView image;
	ImageView type;
	ImageView lock;
	TextView date;
	TextView time;

	/**
	 * A field stays null if its id is missing from the row layout.
	 */
	public RecordingViewHolder(View view) {
		this.title = (TextView) view.findViewById(R.id.item_title);
		this.notes = (TextView) view.findViewById(R.id.item_notes);

		this.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
		this.image = (ImageView) view.findViewById(R.id.item_img);
		this.type = (ImageView) view.findViewById(R.id.item_type);
		this.lock = (ImageView) view.findViewById(R.id.item_lock);
		this.date = (TextView) view.findViewById(R.id.item_date);
		this.time = (TextView) view.findViewById(R.id.item_time);
	}
}
