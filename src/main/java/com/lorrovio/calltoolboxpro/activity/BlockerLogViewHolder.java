/*
 * Caches the five child views of a blocker log row. They are looked up once when the row is
 * inflated, so bindView can reach them through the view's tag.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

class BlockerLogViewHolder {
    TextView titleView;
    TextView summaryView;
    CheckBox checkBox;
    ImageView iconView;
    TextView timeView;

    /**
     * A missing id in the row layout leaves its field null, which bindView would then dereference.
     */
    public BlockerLogViewHolder(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        summaryView = (TextView) itemView.findViewById(R.id.item_sum);
        checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        iconView = (ImageView) itemView.findViewById(R.id.item_img);
        timeView = (TextView) itemView.findViewById(R.id.item_time);
    }
}
