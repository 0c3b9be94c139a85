/*
 * Lists the rows of one blocker log entry and lets the user select and delete them. onCreate
 * fetches an array from the database holding contact name, log type, date, title and a cursor,
 * then hands that cursor to a LogCursorAdapter and to bindCursor. bindCursor copies the row ids,
 * in order, into ids and switches between the list and the empty view. Selection is held in
 * selectedIds, keyed by row id, and is changed by the select-all, deselect-all and delete menu
 * listeners, each given this activity. deleteSelected passes the chosen ids to DeleteLogsTask,
 * finish reports RESULT_OK when resultChanged is set, and onDestroy closes the cursor.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This activity shows the details of one blocker log entry. Only calls or sms
 * are shown here, not both.
 */
public class BlockerLogDetailsActivity extends CTSherlockActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;

	private RelativeLayout emptyView;

	private LinearLayout infoLayout;

	private TextView countText;

	long logId;

	LogCursorAdapter adapter;

	private ProgressDialog progressDialog;

	private MenuItem deleteItem;

	private MenuItem selectAllItem;

	private MenuItem deselectAllItem;

	Cursor cursor;

	private String contactName;

	private String title;

	private long date;

	private DateFormat mediumDateFormat;

	DateFormat timeFormat;

	/**
	 * A row id is selected exactly when it is a key here; values are always Boolean.TRUE.
	 */
	android.support.v4.util.LongSparseArray selectedIds = new android.support.v4.util.LongSparseArray();

	/**
	 * Row ids in cursor order as collected by bindCursor, so index 0 is the first listed row.
	 */
	private List ids = new ArrayList();

	/**
	 * Set from the detail lookup; 2 selects the SMS row layout and makes a tap show the message
	 * text.
	 */
	int logType = -1;// 2 for SMS logs

	/**
	 * When set, finish returns RESULT_OK to the caller.
	 */
	boolean resultChanged = false;

	/**
	 * Ids are passed to the task as strings. If the first listed entry is deleted and another is
	 * kept, logId moves to the first kept id so it names an entry that survives. Nothing is started
	 * when no id was collected.
	 */
	final void deleteSelected() {
		List idList = new ArrayList();
		for (int i = 0; i < selectedIds.size(); i++) {
			idList.add(String.valueOf(selectedIds.keyAt(i)));
			// If the first id in the list is selected, move the current log
			// id on to the first one that is not.
			if (selectedIds.keyAt(i) == (Long) ids.get(0) && ids.size() > 1) {
				for (int j = ids.size() - 1; j > 0; j--) {
					if (selectedIds.get((Long) ids.get(j)) == null) logId = (Long) ids.get(j);
				}
			}
		}
		if (idList.size() > 0) {
			new DeleteLogsTask(this, progressDialog, idList).execute();
		}
	}

	private void onRowClicked(long id, int pos, View v) {
		// Rows with id -1 ignore clicks.
		if (id != -1) {
			if (logType == 2) {
				// Reads the message text (column 2) at the tapped position, then restores the
				// previous position because the adapter shares this cursor.
				int currentPos = cursor.getPosition();
				cursor.moveToPosition(pos);
				String msg = cursor.getString(2);
				cursor.moveToPosition(currentPos);
				if (StringUtils.isNotBlank(msg)) {
					Dialogs.showMessage(title, msg);
				} else {
					Dialogs.showMessage(title,
							CTApp.getStringRes(R.string.msg_sms_empty));
				}
			} else {
				// Non-SMS rows toggle the checkbox kept in the row view's tag; a view with no tag
				// is left alone.
				ViewHolder vh = (ViewHolder) v.getTag();
				if (vh != null) {
					vh.checkbox.setChecked(!vh.checkbox.isChecked());
				}
			}
		}
	}

	/**
	 * Records the row ids of the given cursor and maintains the display of the
	 * list view, empty view and status text.
	 */
	void bindCursor(Cursor cursor) {
		// update the ids first
		if (cursor != null && cursor.getCount() > 0) {
			// ids is rebuilt only for a non-empty cursor; an empty or null cursor leaves its
			// previous contents in place.
			ids.clear();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				ids.add(cursor.getLong(0));
			}
			infoLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Singular label for one row ("1 item"); any other count uses the plural, e.g. "5
			// items".
			if (cursor.getCount() == 1) {
				countText.setText("1" + " "
						+ CTApp.getStringRes(R.string.item).toLowerCase(
								CTApp.defaultLocale));
			} else {
				countText.setText(cursor.getCount()
						+ " "
						+ CTApp.getStringRes(R.string.items).toLowerCase(
								CTApp.defaultLocale));
			}
		} else {
			infoLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			countText.setText(R.string.no_items);
		}
	}

	/**
	 * Method to handle enabling/disabling menu items.
	 */
	void setMenuItemsEnabled(boolean enable) {
		// Menu items are null until onCreateOptionsMenu has run, so each one is checked before
		// use.
		if (deselectAllItem != null) {
			deselectAllItem.setEnabled(enable);
		}
		if (selectAllItem != null) {
			selectAllItem.setEnabled(enable);
		}
		if (deleteItem != null) {
			deleteItem.setEnabled(enable);
		}
	}

	final void setAllSelected(boolean selected) {
		// Does nothing without a cursor. Selecting all walks every row and stores its _id, leaving
		// the cursor past the last row, while deselecting just empties the map; either way the
		// adapter is told to redraw.
		if (this.cursor != null) {
			if (selected) {
				if (cursor.moveToFirst()) {
					int columnId = cursor.getColumnIndex("_id");
					do {
						selectedIds.put(cursor.getLong(columnId), Boolean.TRUE);
					} while (cursor.moveToNext());
				}
			} else {
				this.selectedIds.clear();
			}
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// The result intent carries no extras; without a change, the caller gets the default
		// result.
		if (resultChanged) {
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_noloading);
		mediumDateFormat = android.text.format.DateFormat
				.getMediumDateFormat(this);
		// Fixed 12-hour clock pattern in the app's default locale.
		timeFormat = new SimpleDateFormat("hh:mm a",
				CTApp.defaultLocale);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// getExtras() must be non-null here, and a missing id extra reads as 0.
		this.logId = getIntent().getExtras().getLong(
				"com.lorrovio.calltoolboxpro.extras.blockerlogs.id");
		this.emptyView = (RelativeLayout) findViewById(R.id.no_contacts);
		this.listView = (ListView) findViewById(R.id.contactsList);
		this.infoLayout = (LinearLayout) findViewById(R.id.contact_info);
		this.countText = (TextView) findViewById(R.id.contact_count);
		((TextView) findViewById(R.id.no_contacts_txt))
				.setText(CTApp.getStringRes(R.string.no_items));
		// Result slots are name, type, date, title and cursor in that order; on null nothing is
		// built, and the list view gets a null adapter.
		Object[] logDetailsResult = CallToolboxDatabase.getInstance(
				CTApp.getInstance()).getBlockerLogDetail(this.logId);
		if (logDetailsResult != null) {
			this.contactName = (String) logDetailsResult[0];
			this.logType = (Integer) logDetailsResult[1];
			this.date = (Long) logDetailsResult[2];
			this.title = (String) logDetailsResult[3];
			this.cursor = (Cursor) logDetailsResult[4];
			// A missing title falls back to the contact name, then to the "unknown" string.
			if (this.title == null) {
				if (this.contactName == null) {
					title = CTApp.getStringRes(R.string.unknown);
				} else {
					title = this.contactName;
				}
			}
			adapter = new LogCursorAdapter(
					this,
					this,
					this.logType == 2 ? R.layout.blockerlog_details_sms_row
							: R.layout.blockerlog_details_row, this.cursor);
			this.bindCursor(this.cursor);
			getSupportActionBar().setTitle(title);
			// The subtitle labels the log date relative to the current day using the medium date
			// format.
			Calendar callDate = Calendar.getInstance();
			Calendar today = Calendar.getInstance();
			callDate.setTimeInMillis(this.date);
			getSupportActionBar().setSubtitle(
					Utils.formatDayLabel(callDate, today, mediumDateFormat));
		}
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		progressDialog = new ProgressDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item is kept in a field so setMenuItemsEnabled can switch it later.
		deleteItem = menu.add(CTApp.getStringRes(R.string.del))
				.setIcon(R.drawable.ic_action_delete)
				.setOnMenuItemClickListener(new DeleteLogItemsListener(this));
		deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		selectAllItem = menu
				.add(CTApp.getStringRes(R.string.select_all))
				.setIcon(R.drawable.abs__ic_cab_done_holo_dark)
				.setOnMenuItemClickListener(
						new SelectAllDetailsListener(this));
		selectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		deselectAllItem = menu
				.add(CTApp.getStringRes(R.string.deselect_all))
				.setIcon(R.drawable.abs__ic_clear_normal)
				.setOnMenuItemClickListener(
						new DeselectAllDetailsListener(this));
		deselectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor stays open for the activity's whole life because the adapter reads from it.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		onRowClicked(id, pos, view);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// A long press acts the same as a tap and consumes the event by returning true.
		onRowClicked(id, pos, view);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dialogs holds static context and icon fields, so each resume points them back at this
		// screen.
		Dialogs.defaultIcon = R.drawable.ic_main_blocker;
		Dialogs.context = this;
		// Re-apply the progress dialog's message while it is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
