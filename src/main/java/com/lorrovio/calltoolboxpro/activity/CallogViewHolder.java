/*
 * Caches the child views of a call-log row. They are found once by id when the row is inflated, so
 * getView can rebind recycled rows without repeating the lookups.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.widget.CheckableLinearLayout;

class CallogViewHolder {

    TextView titleView;
    TextView sumView;
    CheckBox checkBox;
    ImageView avatarView;
    ImageView typeView;
    TextView dateView;
    CheckableLinearLayout rowLayout;

    public CallogViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.item_title);
        sumView = (TextView) view.findViewById(R.id.item_sum);
        checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        avatarView = (ImageView) view.findViewById(R.id.item_img);
        typeView = (ImageView) view.findViewById(R.id.item_type);
        dateView = (TextView) view.findViewById(R.id.item_date);
        // The row container is cast to CheckableLinearLayout because the adapter sets its checked
        // state directly.
        rowLayout = (CheckableLinearLayout) view.findViewById(R.id.callogRowLayout);
    }
}
