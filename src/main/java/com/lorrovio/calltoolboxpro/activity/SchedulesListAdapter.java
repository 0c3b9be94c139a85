/*
 * Binds rows of the schedules cursor to list items, showing a title or time, highlighted weekdays,
 * the time and an enabled checkbox. newView builds each row once and attaches a ScheduleViewHolder
 * as its tag, which bindView reuses when rows are recycled. Checkbox toggles go to the list
 * activity's checkedItems map. Cursor swaps update the activity's empty state, and filtering
 * requeries all schedules and stores the cursor on the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class SchedulesListAdapter extends ResourceCursorAdapter {
    final SchedulesListActivity listActivity;

    public SchedulesListAdapter(SchedulesListActivity schedulesListActivity, Context context, int listItem, Cursor cursor) {
        super(context, listItem, cursor);
        listActivity = schedulesListActivity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are read by position: 0 is the id, 1 the title, 2 the day summary, 3 the time
        // and 4 the enabled flag.
        final Long scheduleId = cursor.getLong(0);
        String title = cursor.getString(1);
        String sum = cursor.getString(2);
        int enabled = cursor.getInt(4);
        String time = cursor.getString(3);

        ScheduleViewHolder viewHolder = (ScheduleViewHolder) view.getTag();

        if (StringUtils.isNotBlank(title)) {
            viewHolder.titleView.setText(title);
        } else {
            // An untitled schedule falls back to its time as the title.
            viewHolder.titleView.setText(time);
        }

        viewHolder.sumView.setText(Utils.buildHighlightedList(listActivity.weekDayLabels, sum, "_"));

        viewHolder.timeView.setText(time);

        // The listener is replaced before setChecked below, so the restored state is recorded for
        // this row's id rather than for whichever schedule last used the recycled view.
        viewHolder.enabledCheckBox.setOnCheckedChangeListener(new ScheduleCheckListener(this, scheduleId));

        // Unsaved toggles take precedence over the stored state
        boolean isChecked;
        if (listActivity.checkedItems.get(scheduleId) != null) {
            isChecked = ((Boolean) listActivity.checkedItems.get(scheduleId)).booleanValue();
        } else {
            isChecked = (enabled == 1);
        }

        viewHolder.enabledCheckBox.setChecked(isChecked);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

        listActivity.updateEmptyState(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ScheduleViewHolder holder = new ScheduleViewHolder(view);
        view.setTag(holder);

        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        listActivity.cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).querySchedules((Integer) null);
        return listActivity.cursor;
    }
}
