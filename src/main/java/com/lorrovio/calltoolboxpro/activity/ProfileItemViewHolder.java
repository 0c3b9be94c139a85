/*
 * Holds the title, summary and status text views of one profile row, looked up once by id so the
 * adapter can reuse them from the view tag.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

class ProfileItemViewHolder {
    TextView statusView;
    TextView summaryView;
    TextView titleView;

    public ProfileItemViewHolder(View parentView) {
        this.titleView = (TextView) parentView.findViewById(R.id.item_title);
        this.summaryView = (TextView) parentView.findViewById(R.id.item_sum);
        this.statusView = (TextView) parentView.findViewById(R.id.status_txt);
    }
}
