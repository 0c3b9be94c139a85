/*
 * Binds a recordings cursor to list rows and runs filter queries for the recordings fragment.
 * newView inflates a row and attaches a RecordingViewHolder. bindView reads columns 0 to 8 by
 * position and fills the title, contact photo, note, date, duration, type and lock icons. It also
 * wires the checkbox to the fragment's selection maps. Contact photos are cached per number in the
 * fragment's photoCache, and changeCursor tells the fragment to update its empty state.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.Calendar;

class RecordingsAdapter extends ResourceCursorAdapter {

	final RecordingsFragment fragment;
	/**
	 * Both calendars are reused on every bind: startCalendar takes the row's timestamp, and
	 * tempCalendar is passed to formatDayLabel with it.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar tempCalendar = Calendar.getInstance();
	private String unknownText = CTApp.getStringRes(R.string.unknown);

	public RecordingsAdapter(RecordingsFragment recordingsFragment,
			Context context, int layout, Cursor cursor) {
		super(context, layout, cursor);
		this.fragment = recordingsFragment;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String name = null;
		RecordingViewHolder holder = (RecordingViewHolder) view.getTag();
		// Columns are read by position in this order: id, name, number, incoming flag, duration,
		// timestamp, file, lock and note. queryRecordings must return them in that order.
		long id = cursor.getLong(0);
		name = cursor.getString(1);
		String number = cursor.getString(2);
		int incoming = cursor.getInt(3);
		int duration = cursor.getInt(4);
		long timeStamp = cursor.getLong(5);
		String file = cursor.getString(6);

		int lock = cursor.getInt(7);

		String description = cursor.getString(8);

		// With no contact name the formatted number is shown, and with no number either the
		// unknown label is shown.
		if (name == null) {
			name = number == null ? unknownText : PhoneNumberUtils
					.formatNumber(number);
		}
		holder.title.setText(name);

		Bitmap bitmap = null;
		if (StringUtils.isNotBlank(number)) {
			// A missing photo is cached as null too. containsKey, not get, decides whether to look
			// it up, so a number without a photo isn't queried again.
			if (!this.fragment.photoCache.containsKey(number)) {
				bitmap = ContactUtils.getContactPhoto(number);
				this.fragment.photoCache.put(number, bitmap);
			} else {
				bitmap = (Bitmap) this.fragment.photoCache.get(number);
			}
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageResource(R.drawable.ic_unknown_contact);
			}
		} else {
			holder.image.setImageResource(R.drawable.ic_unknown_contact);
		}

		if (StringUtils.isNotBlank(description)) {
			holder.notes.setText(description);
			holder.notes.setVisibility(View.VISIBLE);
		} else {
			holder.notes.setVisibility(View.GONE);
		}

		this.startCalendar.setTimeInMillis(timeStamp);
		String displayDay = Utils.formatDayLabel(startCalendar, tempCalendar,
				fragment.dateFormat);

		// The date line is the formatted time, then a comma, then the day label.
		holder.date.setText(new StringBuilder(String.valueOf(Utils.formatDate(
				startCalendar, fragment.timeFormat))).append(", ")
				.append(displayDay).toString());

		holder.time.setText(Utils.formatDuration((long) duration));

		// Recycled rows keep the old row's listener, so a new one is set before the setChecked
		// below. That setChecked then fires this row's listener, which stores the same state
		// again.
		holder.checkBox.setOnCheckedChangeListener(
				new RecordingCheckedChangeListener(this,id,file));

		if (this.fragment.selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (this.fragment.checkedIds.get(id) != null) {
				holder.checkBox.setChecked(((Boolean) this.fragment.checkedIds
						.get(id)).booleanValue());
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// An incoming value of 0 means outgoing, and any other value shows the incoming icon.
		if (incoming == 0) {
			holder.type.setImageResource(R.drawable.ic_outgoing_call_small);
		} else {
			holder.type.setImageResource(R.drawable.ic_incoming_call_small);
		}
		if (lock == 1) {
			holder.lock.setImageResource(R.drawable.ic_lock);
		} else {
			holder.lock.setImageResource(R.drawable.empty_img);
		}
	}

	@Override
	public void changeCursor(Cursor newCursor) {
		super.changeCursor(newCursor);
		this.fragment.updateEmptyState();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// keep the child views so bindView need not look them up again
		view.setTag(new RecordingViewHolder(view));
		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence cs) {
		// A null or empty constraint passes null to queryRecordings. queryText is updated for any
		// non-null constraint, even an empty one.
		String str = null;
		if (cs != null)
			this.fragment.queryText = cs.toString();
		CallToolboxDatabase database = CallToolboxDatabase
				.getInstance(CTApp.getInstance());
		if (!TextUtils.isEmpty(cs))
			str = cs.toString();
		// The new cursor is also kept on the fragment.
		this.fragment.cursor = database.queryRecordings(str);
		return this.fragment.cursor;
	}
}
