/*
 * Toggles a row's checkbox when the row itself is clicked, so tapping anywhere on the row acts
 * like tapping the box.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.AdapterView;

class CallogItemClickListener implements AdapterView.OnItemClickListener {
  final CallogActivity activity;

  CallogItemClickListener(CallogActivity parent) {
    activity = parent;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CallogViewHolder holder =(CallogViewHolder)view.getTag();
    // Rows without a CallogViewHolder tag are ignored.
    if (holder!=null) holder.checkBox.setChecked(!holder.checkBox.isChecked());
  }
}
