/*
 * Binds blocker log detail rows from a cursor to list items in BlockerLogDetailsActivity. newView
 * attaches a ViewHolder to each inflated view. bindView fills the date, an optional summary, the
 * icon and the checkbox, reading the activity's logType, timeFormat and selectedIds.
 * runQueryOnBackgroundThread reloads the rows from the database when the list is filtered, and
 * changeCursor passes each new cursor on to the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.Calendar;

class LogCursorAdapter extends ResourceCursorAdapter {

	final BlockerLogDetailsActivity activity;
	/**
	 * One Calendar is reset for each bound row instead of a new one being created per row.
	 */
	private Calendar calendar = Calendar.getInstance();

	public LogCursorAdapter(BlockerLogDetailsActivity _activity, Context ctx,
			int layout, Cursor c) {
		super(ctx, layout, c);
		activity = _activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Column 0 holds the row id and column 1 the time; column 2, the summary text, is read
		// only for logType 2.
		Long rowId = cursor.getLong(0);
		// Date in UTC milliseconds
		long date = cursor.getLong(1);
		ViewHolder holder = (ViewHolder) view.getTag();

		calendar.setTimeInMillis(date);
		holder.title.setText(Utils
				.formatDate(calendar, activity.timeFormat));
		if (activity.logType == 2) {
			String summ = cursor.getString(2);
			if (StringUtils.isNotBlank(summ)) {
				holder.summary.setText(summ);
			} else {
				holder.summary.setText("");
			}
		}

		// The listener is replaced before setChecked, so restoring the state on a recycled view
		// updates this row's id and not the id of the row the view showed before. The callback
		// then just rewrites the same entry.
		holder.checkbox
				.setOnCheckedChangeListener(new LogCheckChangeListener(this,
						rowId));

		if (activity.logType == 1) {
			holder.icon.setImageResource(R.drawable.ic_call);
		} else if (activity.logType == 2) {
			holder.icon.setImageResource(R.drawable.ic_sms);
		} else {
			holder.icon.setImageResource(R.drawable.ic_call);
		}
		
		// A row shows as checked only when selectedIds has an entry for its id.
		holder.checkbox.setChecked(activity.selectedIds.get(rowId) != null);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		activity.bindCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder(view);
		// Only logType 2 views look up a summary view, and for other types holder.summary stays
		// null; bindView touches it only for type 2.
		if (activity.logType == 2) {
			holder.summary = (TextView) view.findViewById(R.id.item_sum);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
		CallToolboxDatabase database = CallToolboxDatabase
				.getInstance(CTApp.getInstance());

		Object[] result = database.getBlockerLogDetail(activity.logId);

		// The cursor is element 4 of the result. When the result is null the activity is finished,
		// and whatever cursor it held before is returned.
		if (result != null) {
			activity.cursor = (Cursor) result[4];
		} else {
			activity.finish();
		}

		return activity.cursor;
	}

}
