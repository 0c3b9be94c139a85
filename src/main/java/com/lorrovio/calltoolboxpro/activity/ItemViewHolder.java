/*
 * Caches the child views of one number list row, looked up once by id in the inflated layout;
 * blockerMode picks which icon views are looked up.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

class ItemViewHolder {
    TextView titleView;
    TextView summaryView;
    CheckBox checkBox;
    ImageView callIcon;
    ImageView smsIcon;
    ImageView replyIcon; // 回复图标

    public ItemViewHolder(View view, boolean blockerMode) {
        titleView = (TextView) view.findViewById(R.id.item_title);
        summaryView = (TextView) view.findViewById(R.id.item_sum);
        checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        callIcon = (ImageView) view.findViewById(R.id.item_img_call);
        smsIcon = (ImageView) view.findViewById(R.id.item_img_sms);

        // In blocker mode replyIcon is set and callIcon comes from item_img_call. Otherwise
        // callIcon is replaced by item_img and replyIcon stays null, so code that uses replyIcon
        // must check blocker mode first.
        if (blockerMode) {
            replyIcon = (ImageView) view.findViewById(R.id.replyImg);
        } else {
            callIcon = (ImageView) view.findViewById(R.id.item_img);
        }
    }
}
