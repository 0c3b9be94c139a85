/*
 * Shows grouped blocker log rows from a cursor, with a day-header row inserted before each new
 * calendar day. buildHeaders walks the cursor once and maps each header's list position to its
 * label. getCount, getItemViewType, getItem, getItemId and getView use that map to translate list
 * positions to cursor positions. Filtering queries the database on a background thread, and
 * changeCursor rebuilds the headers, so the map stays in step with whatever cursor is shown.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

class BlockerLogsAdapter extends CursorAdapter {
  private LayoutInflater inflater;
  /**
   * calendar is used for day comparisons and tempCalendar for formatting. nowCalendar is created
   * once here and never reset in this class.
   */
  private Calendar calendar = Calendar.getInstance();
  private Calendar tempCalendar = Calendar.getInstance();
  private Calendar nowCalendar = Calendar.getInstance();
  // list position of each day header -> its label
  private LinkedHashMap headers;
  private String hiddenLabel;
  private String unknownLabel;
  final BlockerLogsFragment fragment;

  public BlockerLogsAdapter(BlockerLogsFragment fragment, Context context, Cursor cursor) {
    super(context, cursor);
    this.fragment=fragment;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The hidden label is lowercased with the app's default locale because it appears as summary
    // text.
    hiddenLabel = CTApp.getStringRes(R.string.hidden).toLowerCase(CTApp.defaultLocale);
    unknownLabel = CTApp.getStringRes(R.string.unknown);
    headers = new LinkedHashMap();
    buildHeaders();
  }

  /**
   * Keys are put in ascending order and LinkedHashMap keeps insertion order, which the early stop
   * in toCursorPosition relies on.
   */
  private void buildHeaders() {
    Cursor c = getCursor();

    headers.clear();
    if (c != null) {
      // Rewinds to before the first row so moveToNext starts at row 0, wherever the cursor was
      // left.
      c.moveToPosition(-1);
      int i = 0, hdPos = 0;
      while (c.moveToNext()) {
        boolean insert = false;
        // Column 4 is the entry time in milliseconds, compared by year, month and day in the
        // default calendar's zone.
        long time = c.getLong(4);
        if (i == 0) {
          insert = true;
        } else {
          calendar.setTimeInMillis(time);

          int year = calendar.get(Calendar.YEAR);
          int month = calendar.get(Calendar.MONTH);
          int day = calendar.get(Calendar.DAY_OF_MONTH);

          // The loop steps back to read the previous row and then returns to row i, so the next
          // moveToNext advances from the right place.
          c.moveToPosition(i - 1);

          long prevTime = c.getLong(4);
          calendar.setTimeInMillis(prevTime);

          int prevYear = calendar.get(Calendar.YEAR);
          int prevMonth = calendar.get(Calendar.MONTH);
          int prevDay = calendar.get(Calendar.DAY_OF_MONTH);

          if (prevDay != day || prevMonth != month || prevYear != year) insert = true;
          c.moveToPosition(i);
        }

        if (insert) {
          tempCalendar.setTimeInMillis(time);

          // The key is the cursor index shifted by the headers already placed. Example: rows 0 and
          // 1 on one day and row 2 on the next give headers at 0 and 3, with rows at list
          // positions 1, 2 and 4.
          headers.put
              (
                  i + hdPos,
                  Utils.formatDayLabel(tempCalendar, nowCalendar, fragment.dateFormat));
          hdPos++;
        }
        i++;
      }
    }
  }

  /**
   * Returns the value plus one only when it is a header key, otherwise unchanged; getItemViewType
   * uses that difference to detect headers.
   */
  public int toListPosition(int cursorPosition) {
    if (headers.containsKey(cursorPosition)) cursorPosition++;
    return cursorPosition;
  }

  /**
   * Subtracts the number of header keys below listPosition, stopping at the first key that is not
   * below it. With headers {0, 3}, list position 4 gives 2 and list position 1 gives 0.
   */
  public int toCursorPosition(int listPosition) {
    Iterator it = headers.keySet().iterator();
    int count = 0;
    while (it.hasNext() && listPosition > (Integer) it.next()) count++;
    return listPosition - count - 1 + 1;
  }

  @Override
  public void bindView(View view, Context context, Cursor c) {
    BlockerLogViewHolder viewHolder = (BlockerLogViewHolder) view.getTag();

    // Columns: 0 id, 1 name, 2 number, 3 type, 4 time, 5 count, and 6 text used as the summary for
    // type 2.
    long itemId = c.getLong(0);
    long time = c.getLong(4);
    String name = c.getString(1);
    String num = c.getString(2);
    int type = c.getInt(3);
    int count = c.getInt(5);

    // The title falls back from name to number to the unknown label; a count of 3 appends " (3)".
    String title = (name != null) ? name : ((num != null) ? num : unknownLabel);
    title += (count > 1) ? " (" + count + ")" : "";
    viewHolder.titleView.setText(title);

    // With a number but no name, the title already shows the number, so the summary appears only
    // for type 2. Without a number, the summary is the lowercase hidden label, or column 6 for type 2.
    if (num != null) {
      if (name == null)
      {
        if (type == 2) {
          viewHolder.summaryView.setText(c.getString(6));
          viewHolder.summaryView.setVisibility(View.VISIBLE);
        } else viewHolder.summaryView.setVisibility(View.GONE);
      } else
      {
        String textToShow;

        // With a name present, the summary shows column 6 for type 2, otherwise the number
        // formatted by PhoneNumberUtils.
        if (type == 2) textToShow = c.getString(6);
        else
          textToShow = PhoneNumberUtils.formatNumber(num);

        viewHolder.summaryView.setText(textToShow);
        viewHolder.summaryView.setVisibility(View.VISIBLE);
      }
    } else
    {
      String textToShow = ((type == 2) ?
          c.getString(6) : hiddenLabel);

      viewHolder.summaryView.setText(textToShow);
      viewHolder.summaryView.setVisibility(View.VISIBLE);
    }

    tempCalendar.setTimeInMillis(time);
    String timeText = Utils.formatDate(tempCalendar, fragment.timeFormat);
    viewHolder.timeView.setText(timeText);

    // The listener is replaced before setChecked below, so restoring the state of a recycled view
    // updates this row's id rather than the previous row's.
    viewHolder.checkBox.setOnCheckedChangeListener(new BlockerLogCheckListener(this, itemId, count));

    if (fragment.selectionMode) {
      viewHolder.checkBox.setVisibility(View.VISIBLE);
      if (fragment.selectedIds.get(itemId) != null)
        viewHolder.checkBox.setChecked(true);
      else
        viewHolder.checkBox.setChecked(false);
    } else {
      viewHolder.checkBox.setVisibility(View.GONE);
    }

    // Type 1 and any type other than 2 show the call icon.
    if (type == 1) {
      viewHolder.iconView.setImageResource(R.drawable.ic_call);
    } else if (type == 2) {
      viewHolder.iconView.setImageResource(R.drawable.ic_sms);
    } else {
      viewHolder.iconView.setImageResource(R.drawable.ic_call);
    }
  }

  @Override
  public void changeCursor(Cursor cursor) {
    super.changeCursor(cursor);
    // The fragment's cursor is updated and headers rebuilt before updateEmptyState runs, so it
    // sees the new data.
    fragment.cursor = cursor;
    buildHeaders();
    fragment.updateEmptyState();
  }

  @Override
  public int getCount() {
    // Each header adds one list row on top of the cursor rows.
    return super.getCount() + headers.size();
  }

  @Override
  public Object getItem(int listPos) {
    // Log rows are translated to their cursor position before lookup.
    if (getItemViewType(listPos) == 1)
      return super.getItem(toCursorPosition(listPos));
    else
      return super.getItem(listPos);
  }

  @Override
  public long getItemId(int listPos) {
    if (getItemViewType(listPos) == 1)
      return super.getItemId(toCursorPosition(listPos));
    else
      return super.getItemId(listPos);
  }

  @Override
  public int getItemViewType(int position) {
    // A header key changes under toListPosition, so 0 means header and 1 means log row, matching
    // the two types from getViewTypeCount.
    return (position != toListPosition(position)) ? 0 : 1;
  }

  @Override
  public View getView(int listPos, View convertView, ViewGroup parent) {
    View v = null;

    if (getItemViewType(listPos) == 1) {
      Cursor currentCursor = (Cursor) getItem(listPos);
      if (currentCursor == null) {
        // no cursor row available for this position
        v = inflater.inflate(R.layout.blockerlog_row_header, parent, false);
      } else {
        // The cursor is moved to the translated row before super.getView binds it.
        int pos = toCursorPosition(listPos);
        currentCursor.moveToPosition(pos);

        v = super.getView(pos, convertView, parent);
      }
    } else {
      // Header rows are inflated anew each time and never reuse convertView.
      v = inflater.inflate(R.layout.blockerlog_row_header, parent, false);

      TextView tV = (TextView) v.findViewById(R.id.sepTxt);
      tV.setText((String) headers.get(listPos));
    }

    return v;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public boolean isEnabled(int position) {
    // Only log rows are enabled, so header rows cannot be clicked.
    return getItemViewType(position) == 1;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View v = inflater.inflate(R.layout.blockerlog_row, parent, false);
    BlockerLogViewHolder vHolder = new BlockerLogViewHolder(v);
    v.setTag(vHolder);

    return v;
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    // The last non-null constraint is stored in fragment.queryText; a null constraint keeps the
    // old text but queries with null.
    if (constraint != null) fragment.queryText = constraint.toString();

    Object res[] = CallToolboxDatabase.getInstance(CTApp.getInstance()).getGroupedBlockerLogs(
        (constraint != null) ? constraint.toString() : null, fragment.queryType);

    // res[0] holds the log count and res[1] the cursor.
    fragment.logCount = (Integer) res[0];
    // fragment.cursor follows in changeCursor, on the UI thread that reads it.
    return (Cursor) res[1];
  }
}
