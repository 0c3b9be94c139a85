/*
 * Holds the child views of a contact row. They are found once by id in
 * ContactCursorAdapter.newView and stored as the row's tag, so bindView can fill them without new
 * lookups.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.widget.CheckableLinearLayout;

class ContactViewHolder {
    TextView titleView;
    TextView sumView;
    CheckBox checkBox;
    ImageView imgView;
    CheckableLinearLayout rowLayout;

    public ContactViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.item_title);
        sumView = (TextView) view.findViewById(R.id.item_sum);
        checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        imgView = (ImageView) view.findViewById(R.id.item_img);
        // The container is cast to CheckableLinearLayout, and its checked state reflects the
        // contact's selection.
        rowLayout = (CheckableLinearLayout) view.findViewById(R.id.contactRowLayout);
    }
}
