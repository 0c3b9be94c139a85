package com.lorrovio.calltoolboxpro.prefs;

import android.widget.RadioButton;
import android.widget.TextView;

/** Row view holder to cache view data. */
class RowHolder {

  /**
   * Views looked up once per row and reused through the view tag.
   */
  TextView titleView;
  TextView subtitleView;
  RadioButton indicator;

  final RowAdapter adapter;

  RowHolder(RowAdapter adapter) {
    this.adapter = adapter;
  }
}
