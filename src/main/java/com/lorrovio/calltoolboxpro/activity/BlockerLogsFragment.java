/*
 * Shows the grouped blocker log as a searchable list inside an action bar tab, and lets the user
 * open a menu for one entry or select entries for deletion. onCreateView loads a count and a
 * cursor from CallToolboxDatabase, wraps the cursor in BlockerLogsAdapter, sets the empty or count
 * views, cancels notification 5 and runs MarkBlockerLogsReadTask. A tap opens a dialog menu whose
 * items depend on the row's status and type. A long press starts a BlockerLogsActionModeCallback
 * action mode and puts that row in selectedIds. The delete menu item starts the same kind of
 * selection through StartActionModeListener. The selection maps log id to row type and is shared
 * with the helper tasks that select all or delete using the one progressDialog; cursor columns are
 * read by index (0 id, 1 name, 2 number, 3 status, 5 type).
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class BlockerLogsFragment extends SherlockFragment implements OnItemClickListener,
		OnItemLongClickListener, OnQueryTextListener, TabListener {
	
	/**
	 * Select-all on more rows than this runs in a BlockerLogsSelectAllTask with the progress dialog
	 * instead of looping here on the UI thread.
	 */
	private final int asyncThreshold = 20;
	private ListView logsList;
	private RelativeLayout emptyView;
	
	private TextView countText;
	/**
	 * Set in onCreateView to the device's medium date format; timeFormat is a fixed 12-hour
	 * pattern in CTApp.defaultLocale, giving for example 09:05 PM.
	 */
	DateFormat dateFormat;
	DateFormat timeFormat;
	BlockerLogsAdapter adapter;
	/**
	 * Rebuilt on each showItemMenu, so it always matches the row last tapped.
	 */
	String[] dialogItems;
	private ProgressDialog progressDialog;
	private MenuItem searchItem;
	private MenuItem deleteItem;
	
	private LinearLayout infoLayout;
	/**
	 * onActivityResult reacts only to results that carry this code.
	 */
	private final int requestCode = 1;
	int queryType = 3;
	/**
	 * Owned by this fragment: closed when the view is built again and in onDestroy.
	 */
	Cursor cursor;
	/**
	 * Taken from index 0 of the database result; updateEmptyState reads it to choose between the
	 * list and the empty view.
	 */
	int logCount;
	String queryText;
	/**
	 * Keys are log ids and values are the row's type column as Integer; a single selection clears
	 * it first, so it then holds at most one entry.
	 */
	android.support.v4.util.LongSparseArray selectedIds = 
			new android.support.v4.util.LongSparseArray();
	BlockerLogsActionModeCallback actionModeCallback;
	ActionMode actionMode;
	/**
	 * While true, taps and long presses toggle the row's checkbox instead of opening the item menu
	 * or starting action mode.
	 */
	boolean selectionMode;
	
	/**
	 * Filters with the typed text only while the search view is expanded, and with empty text
	 * otherwise, so the list matches what the search box shows; searchItem must already exist from
	 * onCreateOptionsMenu.
	 */
	final void applyFilter() {
		if (searchItem.isActionViewExpanded()) {
			adapter.getFilter().filter(queryText);
		}
		else {
			adapter.getFilter().filter("");
		}
	}
	
	
	
	private void showItemMenu(long id, int position) {
		// The list position is mapped to a cursor row before any column is read.
		int cursorPosition = adapter.toCursorPosition(position);
    	cursor.moveToPosition(cursorPosition);
        String number = cursor.getString(2);
        String name = cursor.getString(1);
        int status = cursor.getInt(3);
        int type = cursor.getInt(5);
        
        // Type 1 with status 1 gets a three-item menu with no view entry, so delete is item 0;
        // every other row gets four items with a view entry first.
        if (type == 1 && status == 1) {
        	dialogItems = new String[] { CTApp.getStringRes(R.string.del),
        			CTApp.getStringRes(R.string.send_sms),
        			CTApp.getStringRes(R.string.call_num)
        			};
        	
        }
        else {
        	int viewLabel = R.string.view_details;
        	// For example, type 1 with status 2 gives view message, delete, send SMS, call; type 1
        	// with status 3 gives view details in that first slot.
        	if (status == 2
        			&& type == 1) viewLabel = R.string.view_msg;
        	
        	dialogItems = new String[] { CTApp.getStringRes(viewLabel),
        			CTApp.getStringRes(R.string.del),
        			CTApp.getStringRes(R.string.send_sms),
        			CTApp.getStringRes(R.string.call_num)
        			};
        }
        // The title falls back to the number, then to the unknown string when the number is blank.
        if (name == null) {
        	if (StringUtils.isNotBlank(number)) name = number;
        	else name = CTApp.getStringRes(R.string.unknown);
        }
        
		// Item indexes shift by one between the two menu layouts, and the listener receives type
		// and status along with the id, which are what decide the layout.
		LogItemClickListener clickListener = new LogItemClickListener(this, id, type, status, name, number);
		
		Dialogs.showItemList(dialogItems, clickListener, name, -1);
	}
	
	/**
	 * With all true every cursor row is selected; otherwise the selection is replaced by the one
	 * given id.
	 */
	final void selectItems(boolean all, long id, int type) {
		if (all) {
			// With more than 20 rows the work goes to a background task that is handed the
			// progress dialog; the inline branch updates the action mode title and redraws the
			// rows itself.
			if (cursor.getCount() > asyncThreshold) {
				BlockerLogsSelectAllTask task = new BlockerLogsSelectAllTask(this, progressDialog);
				task.execute();
			}
			else {
				selectAllItems();
				
				actionModeCallback.updateTitle();
				adapter.notifyDataSetChanged();	
			}
		}
		else {
			selectedIds.clear();
			// An id of 0 or less leaves the selection empty after the clear.
			if (id > 0) {
				selectedIds.put(id, Integer.valueOf(type));
				
			}
			actionModeCallback.updateTitle();
			adapter.notifyDataSetChanged();
		}
	}
	
	final void deleteSelectedLogs() {
		// Nothing starts when the selection is empty.
		if (selectedIds.size() > 0) {
			DeleteSelectedLogsTask task = new DeleteSelectedLogsTask(this, progressDialog);
			task.execute();
		}
	}
	
	final void confirmDelete(long id, int type) {
		// Any type above 1 picks the plural message: type 1 asks about one item, type 2 about
		// items.
		boolean multi = type > 1;
		StringBuilder msgBuilder = new StringBuilder();
		if (!multi) {
			msgBuilder.append(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_del_one_item_confirm),
					CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale)));
		}
		else {
			msgBuilder.append(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_del_items_confirm),
					CTApp.getStringRes(R.string.items).toLowerCase(CTApp.defaultLocale)));
		}
		
		// DeleteItemTask is passed as the confirm listener, so deletion only starts when the user
		// accepts the dialog.
		DeleteItemTask deleteItemTask = new DeleteItemTask(this, id);

		Dialogs.showMessageWithListenersAndIcon(CTApp.getStringRes(R.string.confirm_del),
				msgBuilder.toString(), 
				deleteItemTask, null, 1, -1);
	}
	
	/**
	 * Walks every row of the cursor, not only the rows the adapter shows, and leaves the cursor on
	 * the last row; other methods call moveToPosition before reading. Putting an id that is
	 * already present just overwrites its type.
	 */
	final void selectAllItems() {
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			long id = cursor.getLong(0);
			int type = cursor.getInt(5);
			selectedIds.put(id, Integer.valueOf(type));
		}
	}
	
	final void updateEmptyState() {
		// A count of 0 or below hides both the list and the count bar and shows the empty view.
		if (logCount <= 0) {
			logsList.setVisibility(View.GONE);
			
			infoLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			countText.setText(R.string.no_items);
		}
		else {
			infoLayout.setVisibility(View.VISIBLE);
			logsList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Exactly one gives singular wording; for example 3 gives the count, a space and the
			// items string lowercased in CTApp.defaultLocale.
			if (logCount == 1) {
				countText.setText("1 " + CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale));
			}
			else {
				countText.setText(logCount + " " + CTApp.getStringRes(R.string.items).toLowerCase(CTApp.defaultLocale));
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this onCreateOptionsMenu would not run, and searchItem, which applyFilter and
		// onActivityResult use, would stay null.
		setHasOptionsMenu(true);
		// One dialog shared by the select-all and delete tasks and shown again in onResume.
		progressDialog = new ProgressDialog(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the OK result and the matching request code are needed; the search view is then
		// collapsed and the filter cleared so the full list shows.
		if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
			if (searchItem.isActionViewExpanded()) {
				searchItem.collapseActionView();
			}
			adapter.getFilter().filter("");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by the activity or other fragments, so only search and delete remain.
		menu.clear();
		
		// Built with the action bar's themed context so the view matches the action bar style.
		final SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
		searchView.setQueryHint(CTApp.getStringRes(R.string.search_contact_hint));
		searchView.setOnQueryTextListener(this);
		
		searchItem = menu.add(CTApp.getStringRes(R.string.search));
		searchItem.setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView);
		// COLLAPSE_ACTION_VIEW keeps search collapsed to an icon until tapped;
		// isActionViewExpanded reports that state.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
	               | MenuItem.SHOW_AS_ACTION_WITH_TEXT
	               | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		deleteItem = menu.add(CTApp.getStringRes(R.string.del));
		deleteItem.setOnMenuItemClickListener(new StartActionModeListener(this));
		deleteItem.setIcon(R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contacts_list_noloading, container, false);
		
		dateFormat = android.text.format.DateFormat.getMediumDateFormat(getSherlockActivity());
		timeFormat = new SimpleDateFormat("hh:mm a", CTApp.defaultLocale);

    	emptyView = (RelativeLayout) rootView.findViewById(R.id.no_contacts);
		logsList = (ListView) rootView.findViewById(R.id.contactsList);
		
		infoLayout = (LinearLayout) rootView.findViewById(R.id.contact_info);
		countText = (TextView) rootView.findViewById(R.id.contact_count);
		TextView noItemsTextView = (TextView) rootView.findViewById(R.id.no_contacts_txt);
		noItemsTextView.setText(R.string.no_items);
		
		CallToolboxDatabase db = CallToolboxDatabase.getInstance(CTApp.getInstance());
		// The result array holds the count at index 0 and the cursor at index 1. A null text means
		// unfiltered. The cursor of a view made before (the tab shown again) is closed.
		Object[] logsObj = db.getGroupedBlockerLogs(null, 3);
		logCount = (Integer) logsObj[0];
		if (cursor != null) cursor.close();
		cursor = (Cursor) logsObj[1];
		
		adapter = new BlockerLogsAdapter(BlockerLogsFragment.this, getSherlockActivity(), cursor);
		logsList.setAdapter(adapter);
		// Keeps focusable row content from taking focus, so taps still reach the list's item click
		// listeners.
		logsList.setItemsCanFocus(false);
		logsList.setOnItemClickListener(this);
		logsList.setOnItemLongClickListener(this);
		logsList.setFastScrollEnabled(false);
		
		updateEmptyState();
		
		Notifications.cancelNotification(5);
		
		// runNow is called directly on this task, unlike the execute calls used for the other
		// tasks here.
		new MarkBlockerLogsReadTask(BlockerLogsFragment.this).runNow();
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is closed only if it is still open, after the superclass has run.
		if (this.cursor != null) {
			if (!this.cursor.isClosed()) this.cursor.close();
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// Rows without a positive id are ignored.
		if (id > 0) {
			if (!this.selectionMode) {
				showItemMenu(id, pos);
			}
			else {
				// Only the checkbox in the view holder is toggled here.
				BlockerLogViewHolder holder = (BlockerLogViewHolder) v.getTag();
				if (holder != null) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
				}
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
		if (!this.selectionMode) {
			SherlockFragmentActivity activity = getSherlockActivity();
        	actionModeCallback = new BlockerLogsActionModeCallback(this, false);
            actionMode = activity.startActionMode(actionModeCallback);
            
            // The cursor is moved to the pressed row so the type in column 5 is stored with the
            // id.
            cursor.moveToPosition(adapter.toCursorPosition(pos));
            selectItems(false, id, cursor.getInt(5));
		}
		else {
			BlockerLogViewHolder holder = (BlockerLogViewHolder) v.getTag();
			if (holder != null) holder.checkBox.setChecked(!holder.checkBox.isChecked());
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	@Override
    public void onPause() {
		super.onPause(); 
		// Ends any selection when the fragment leaves the screen.
		if (actionMode != null) actionMode.finish();
    }
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters on every keystroke; submit does the same, so pressing enter adds nothing.
		adapter.getFilter().filter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.getFilter().filter(query);
		return true;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.logs));
		
		// Dialogs keeps its context and icon in static fields, so they are reset on each resume
		// for dialogs opened from this screen.
		Dialogs.defaultIcon = R.drawable.ic_main_blocker;
		Dialogs.context = getSherlockActivity();
		
		// A progress dialog still showing from a task gets its message and non-cancelable state
		// set again, then is shown.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Selecting the tab puts this fragment in the content area under the tag logs; unselecting
		// only detaches it, so onCreateView runs again each time the tab comes back.
		ft.replace(android.R.id.content, this, "logs");
		ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		ft.detach(this);
	}
}
