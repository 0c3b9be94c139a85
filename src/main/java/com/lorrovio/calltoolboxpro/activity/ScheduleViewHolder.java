/*
 * Caches the four views of a schedule list row so binding does not search the layout each time;
 * the adapter creates one per new row and stores it as the view's tag.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

class ScheduleViewHolder {
    TextView titleView;
    TextView sumView;
    TextView timeView;
    CheckBox enabledCheckBox;

    public ScheduleViewHolder(View view) {
        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.sumView = (TextView) view.findViewById(R.id.item_sum);
        this.timeView = (TextView) view.findViewById(R.id.item_time);
        this.enabledCheckBox = (CheckBox) view.findViewById(R.id.item_checkbox);
    }
}
