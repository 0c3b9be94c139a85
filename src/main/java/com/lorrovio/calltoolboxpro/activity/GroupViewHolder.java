/*
 * Caches the title, summary, checkbox and checkable container of a group row, found once by id
 * when GroupAdapter inflates the row.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.widget.CheckableLinearLayout;

class GroupViewHolder {
    TextView titleView;
    TextView sumView;
    CheckBox checkBox;
    CheckableLinearLayout rowLayout;

    public GroupViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.item_title);
        sumView = (TextView) view.findViewById(R.id.item_sum);
        checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        // Looks up contactRowLayout, the same id the contact row holder uses, so group_row must
        // define that id.
        rowLayout = (CheckableLinearLayout) view.findViewById(R.id.contactRowLayout);
    }
}
