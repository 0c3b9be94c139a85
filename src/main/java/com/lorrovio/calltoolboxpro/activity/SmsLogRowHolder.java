/*
 * Holds the views of one SMS log row, each found once by id, so the adapter refills a recycled row
 * without searching again. contactRowLayout must be a CheckableLinearLayout, or the cast fails.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.widget.CheckableLinearLayout;

class SmsLogRowHolder {

	TextView title;
	TextView sum;

	CheckBox checkBox;
	ImageView image;
	CheckableLinearLayout row;

	public SmsLogRowHolder(View v) {
		title = (TextView) v.findViewById(R.id.item_title);
		sum = (TextView) v.findViewById(R.id.item_sum);

		checkBox = (CheckBox) v.findViewById(R.id.item_checkbox);
		image = (ImageView) v.findViewById(R.id.item_img);
		row = (CheckableLinearLayout) v.findViewById(R.id.contactRowLayout);
	}
}
