/*
 * Builds each row of the TwoLinesListPref dialog from that preference's arrays: the entry as
 * title, a subtitle only when non-blank, and a radio indicator only on the selected row. New rows
 * are inflated and tagged with a RowHolder, and recycled rows reuse that tag, so every call must
 * reset the subtitle and indicator state.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class RowAdapter extends ArrayAdapter {

  final TwoLinesListPref pref;
  /**
   * Overwritten on every getView call, so it only holds the holder of the last row bound.
   */
  RowHolder holder;

  RowAdapter(TwoLinesListPref pref, Context context, int textViewResourceId,
      CharSequence[] charSequences) {
    super(context, textViewResourceId, charSequences);
    this.pref = pref;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater vi =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View v = convertView;

    if (v == null) {
      v = vi.inflate(R.layout.list_pref_row, null);
      holder = new RowHolder(this);
      holder.titleView = (TextView) v.findViewById(R.id.list_pref_row_text_view);
      holder.subtitleView = (TextView) v.findViewById(R.id.list_pref_row_subtext_view);
      holder.indicator = (RadioButton) v.findViewById(R.id.list_pref_row_selected_indicator);

      // Use black text before API 11
      if (CTApp.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
        int color = getContext().getResources().getColor(R.color.black);
        holder.titleView.setTextColor(color);
        holder.subtitleView.setTextColor(color);
      }
      v.setTag(holder);
    } else {
      holder = (RowHolder) v.getTag();
    }

    // Set the text
    holder.titleView.setText(pref.entries[position]);
    // A recycled row may still show an earlier subtitle, so a null or blank one must set GONE
    // explicitly.
    if (pref.entriesSubtitles[position] != null
        && StringUtils.isNotBlank(pref.entriesSubtitles[position].toString())) {
      holder.subtitleView.setText(pref.entriesSubtitles[position]);
      holder.subtitleView.setVisibility(View.VISIBLE);
    } else {
      holder.subtitleView.setVisibility(View.GONE);
    }

    // Show the indicator on the selected item
    holder.indicator.setChecked(position == pref.selectedIndex);
    // When selectedIndex is -1, as when the stored value matches no entry value, no row shows the
    // indicator.
    holder.indicator.setVisibility(position == pref.selectedIndex ? View.VISIBLE : View.GONE);

    return v;
  }
}
