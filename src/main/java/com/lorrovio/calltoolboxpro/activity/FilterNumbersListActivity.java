/*
 * Lists the filter numbers of one section from a cursor given by ContactUtils.queryRules and lets
 * the user add, edit, delete, check and select them. Numbers are added from four sources
 * (contacts, call log, SMS log, manual input), each started for a result; any successful result
 * refilters the list with an empty query. Checkbox changes are kept in checkStates and written to
 * the database only in onPause, split into checked and unchecked batches. A long press starts an
 * action mode that keeps its selection in selectedIds. Select-all and check-all run as background
 * tasks with the shared progress dialog when the list has more than 20 rows.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterNumbersListActivity extends CTSherlockActivity implements OnItemClickListener, OnItemLongClickListener, OnQueryTextListener {
	private ListView listView;
	private RelativeLayout noContactsView;
	private LinearLayout contactInfoView;
	private TextView countView;
	private MenuItem searchItem;
	private MenuItem addItem, deleteItem;
	private MenuItem selectAllItem, deselectAllItem;
	private MenuItem overflowItem;
	private int iconResId;
	private ProgressDialog progressDialog;
	
	NumberListAdapter adapter;
	Cursor numberCursor;
	
	String lastQuery;
	
	boolean selectMode;
	ActionMode actionMode;
	FilterNumbersActionModeCallback actionModeCallback;
	int sectType;
	boolean blockerMode;

    // selection states
    android.support.v4.util.LongSparseArray checkStates = new android.support.v4.util.LongSparseArray();
    /**
     * Maps row id to Boolean for rows selected in action mode; deleteSelected does nothing while
     * it is empty.
     */
    android.support.v4.util.LongSparseArray selectedIds = new android.support.v4.util.LongSparseArray();

	Map photoCache = new HashMap();

	/**
	 * Match criteria 0 to 3 mapped to their labels, filled by loadCategoryNames in onCreate.
	 */
	private Map categoryNames = new HashMap(4);
	private String[] addChoices;
	private String[] itemChoices;
	
	/**
	 * The order of addChoices matches the cases of launchAddSource: 0 contacts, 1 call log, 2 SMS
	 * log, 3 manual input.
	 */
	final void showAddDialog() {
		android.content.DialogInterface.OnClickListener addChoicesListener = new AddSourceDialogListener(this);
		Dialogs.showItemList(this.addChoices, addChoicesListener, 
				CTApp.getStringRes(R.string.num_filter_add_number), this.iconResId);		
	}

	/**
	 * Each add source has its own request code, but onActivityResult handles all five codes the
	 * same way.
	 */
	private final int contactsRequest = 1;
	private final int callLogRequest = 2;
	private final int smsRequest = 3;
	private final int inputRequest = 4;
	final int editRequest = 5;
	/**
	 * Lists with more rows than this run select-all or check-all in a background task with the
	 * progress dialog instead of on the UI thread.
	 */
	private final int bulkThreshold = 20;
	void launchAddSource(int which) {
		switch (which) {
		case 0:
			Intent contactsIntent = new Intent(this, ContactListActivity.class);
			contactsIntent.putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", sectType);
			startActivityForResult(contactsIntent, contactsRequest);
			break;
		case 1:
			Intent callLogIntent = new Intent(this, CallogActivity.class);
			callLogIntent.putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", sectType);
			startActivityForResult(callLogIntent, callLogRequest);
			break;
		case 2:
			Intent smsLogIntent = new Intent(this, SMSLogActivity.class);
			smsLogIntent.putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", sectType);
			startActivityForResult(smsLogIntent, smsRequest);
			break;
		case 3:
			// Blocker sections (type 4) use the blocker edit screen; every other type uses
			// EditNumberActivity.
			Intent i = new Intent(this, !blockerMode ? EditNumberActivity.class : BlockerEditNumberActivity.class);
			i.putExtra("com.lorrovio.calltoolboxpro.number_list_extra_title", CTApp.getStringRes(R.string.num_filter_add_from_input));
			i.putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", sectType);
			startActivityForResult(i, inputRequest);
			break;
		}
	}

	/**
	 * Moves the shared cursor to the tapped row and uses column 1 as the dialog title. The item
	 * choices, in order, are edit, delete, send SMS and call.
	 */
	private void showItemMenu(long id, int position) {
		android.content.DialogInterface.OnClickListener itemChoicesListener = new NumberItemActionListener(this, id, position);
		numberCursor.moveToPosition(position);
		String title = numberCursor.getString(1);
		Dialogs.showItemList(this.itemChoices, itemChoicesListener, title, this.iconResId);
	}

	/**
	 * An empty cursor hides the list and the info bar and shows the empty view. One row shows "1"
	 * with the singular word, and 7 rows show "7" with the plural word, both lowercased in the
	 * app's default locale.
	 */
	void updateCountView(Cursor cursor) {
		if (cursor.getCount() <= 0) {
			contactInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noContactsView.setVisibility(View.VISIBLE);
			countView.setText(R.string.no_contacts);
		} else {
			contactInfoView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			noContactsView.setVisibility(View.GONE);
			if (cursor.getCount() == 1) {
				countView.setText("1 " + CTApp.getStringRes(R.string.number).toLowerCase(CTApp.defaultLocale));
			}
			else {
				countView.setText(cursor.getCount() + " " + CTApp.getStringRes(R.string.numbers).toLowerCase(CTApp.defaultLocale));
			}
		}
	}

    /**
     * Walks every cursor row, reading the id from column 0, and stores the value in selectedIds in
     * select mode or in checkStates otherwise. This leaves the cursor on its last row, so later
     * readers must reposition it, as showItemMenu does.
     */
    void setAllChecked(Boolean value, boolean isSelectMode) {
        for (int i=0; i<numberCursor.getCount(); i++) {
            numberCursor.moveToPosition(i);
            long id = numberCursor.getLong(0);
            if (isSelectMode)
                selectedIds.put(id, value);
            else
                checkStates.put(id, value);
        }
    }
    
    /**
     * The items exist only after onCreateOptionsMenu, hence the null checks. The add and overflow
     * items are left unchanged.
     */
    void setMenuItemsEnabled(boolean enabled) {
		if (searchItem != null)
			searchItem.setEnabled(enabled);
		if (deselectAllItem != null)
			deselectAllItem.setEnabled(enabled);
		if (selectAllItem != null)
			selectAllItem.setEnabled(enabled);
		if (deleteItem != null)
			deleteItem.setEnabled(enabled);		
    }
    
	/**
	 * In select mode, select-all with 25 rows starts FilterNumbersSelectAllTask, while with 10
	 * rows it marks every id at once and refreshes the title and list. Deselect clears the
	 * selection and then keeps only id if it is above 0. Outside select mode, selectAll checks or
	 * unchecks every row, and again only lists over 20 rows use a task.
	 */
	void applySelectAll(boolean selectAll, long id) {
		if (selectMode) {
			if (selectAll) {
				if (numberCursor.getCount() > bulkThreshold) {
					FilterNumbersSelectAllTask task = new FilterNumbersSelectAllTask(this, progressDialog);
					task.execute();
				} else {
                    setAllChecked(true, true);
                    actionModeCallback.updateTitle();
					adapter.notifyDataSetChanged();
				}
			} else {
                selectedIds.clear();
                if (id > 0) selectedIds.put(id, Boolean.TRUE);
                actionModeCallback.updateTitle();
				adapter.notifyDataSetChanged();
			}
		} else {
			if (numberCursor.getCount() > bulkThreshold) {
				FilterNumbersCheckAllTask task = new FilterNumbersCheckAllTask(this, progressDialog, selectAll);
				task.execute();
			} else {
                setAllChecked(selectAll, false);
				adapter.notifyDataSetChanged();
			}
		}
	}
    
	private void loadCategoryNames() {
		// Match criteria 0 to 3 each get their label.
		categoryNames.put(0, ContactUtils.getMatchCriteriaLabel(0));
		categoryNames.put(1, ContactUtils.getMatchCriteriaLabel(1));
		categoryNames.put(2, ContactUtils.getMatchCriteriaLabel(2));
		categoryNames.put(3, ContactUtils.getMatchCriteriaLabel(3));
	}
    
	final void applyFilter() {
		// searchItem is created in onCreateOptionsMenu, so this must not run before the menu
		// exists. An expanded search view reapplies lastQuery; otherwise the filter is cleared.
		if (searchItem.isActionViewExpanded()){
			adapter.getFilter().filter(lastQuery);
		} else {
			adapter.getFilter().filter("");
		}		
	}	

	final void deleteSelected() {
		// The delete task starts only when at least one row is selected.
		if (selectedIds.size() > 0) {
			DeleteNumbersTask removeTask = new DeleteNumbersTask(this, progressDialog);
			removeTask.execute();
		}
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are cancelled or come without data are ignored. Any of the five request
		// codes collapses the search view and refilters with an empty query so new or edited
		// numbers appear.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case callLogRequest:
			case contactsRequest:
			case smsRequest:
			case editRequest:
			case inputRequest:
				if (searchItem.isActionViewExpanded()) {
					searchItem.collapseActionView();
				}
				adapter.getFilter().filter("");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_noloading);
		iconResId = getIntent().getIntExtra("com.lorrovio.calltoolboxpro.extras.icon", -1);
		sectType = getIntent().getIntExtra("com.lorrovio.calltoolboxpro.extras.sect_type", -1);
		// Type 4 switches on blocker mode, which changes the row layout, the edit screen and
		// whether onPause may start the background task.
		blockerMode = (sectType == 4);
		if (iconResId != -1)
			this.getSupportActionBar().setIcon(iconResId);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.noContactsView = (RelativeLayout) this
				.findViewById(R.id.no_contacts);
		listView = (ListView) this.findViewById(R.id.contactsList);
		this.contactInfoView = (LinearLayout) this
				.findViewById(R.id.contact_info);
		this.countView = (TextView) this.findViewById(R.id.contact_count);

		// The cursor is kept for the activity's life, read by the adapter and by showItemMenu and
		// setAllChecked, and closed in onDestroy.
		this.numberCursor = ContactUtils.queryRules(null, sectType);
		adapter = new NumberListAdapter(this, this, 
                blockerMode ? R.layout.blocker_filter_contact_row : R.layout.filter_contact_row, numberCursor);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		updateCountView(numberCursor);

		// Add options
		this.addChoices = new String[] {
				CTApp.getStringRes(R.string.num_filter_add_from_contacts),
				CTApp.getStringRes(R.string.num_filter_add_from_call_log),
				CTApp.getStringRes(R.string.num_filter_add_from_sms_log),
				CTApp.getStringRes(R.string.num_filter_add_from_input) };
		// Item menu
		this.itemChoices = new String[] {
				CTApp.getStringRes(R.string.edit_number),
				CTApp.getStringRes(R.string.delete_number),
				CTApp.getStringRes(R.string.send_sms),
				CTApp.getStringRes(R.string.call_num) };
		// One progress dialog is created here and handed to every background task.
		progressDialog = new ProgressDialog(this);

		// Load category names
		this.loadCategoryNames();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addItem = menu.add(CTApp.getStringRes(R.string.add));
		addItem.setOnMenuItemClickListener(new AddNumberMenuListener(this));
        addItem.setIcon(R.drawable.ic_action_add_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Search
		SearchView searchView = new SearchView(this
				.getSupportActionBar().getThemedContext());
		searchView.setQueryHint(CTApp.getStringRes(R.string.search_contact_hint));
		searchView.setOnQueryTextListener(this);
		// The search view is the action view of this item, so its expanded state tells applyFilter
		// and onActivityResult whether a query is active.
		searchItem = menu.add(CTApp.getStringRes(R.string.search)).setIcon(R.drawable.abs__ic_search).setActionView(searchView);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// More action
		SubMenu moreSubMenu = menu.addSubMenu(CTApp.getStringRes(R.string.action_items));
		deleteItem = moreSubMenu.add(CTApp.getStringRes(R.string.del)).setIcon(R.drawable.ic_action_delete)
				.setOnMenuItemClickListener(new StartSelectionMenuListener(this));
		selectAllItem = moreSubMenu.add(CTApp.getStringRes(R.string.select_all)).setIcon(R.drawable.abs__ic_cab_done_holo_dark)
				.setOnMenuItemClickListener(new SelectAllMenuListener(this));
		deselectAllItem = moreSubMenu.add(CTApp.getStringRes(R.string.deselect_all)).setIcon(R.drawable.abs__ic_clear_normal)
				.setOnMenuItemClickListener(new DeselectAllNumbersMenuListener(this));
		// Sub menu item
		overflowItem = moreSubMenu.getItem();
		overflowItem.setIcon(R.drawable.ic_action_overflow);
        overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed only if it is still open.
		if (numberCursor != null && !numberCursor.isClosed())
			numberCursor.close();
	}
	
	/*
	 * List view clicks
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Rows with id -1 ignore clicks.
		if (id != -1) {
			if (!selectMode) {
				showItemMenu(id, position);
			} else {
				// In select mode a tap flips the row's checkbox through the view holder set on the
				// row; rows without a holder are ignored.
				ItemViewHolder holder = (ItemViewHolder) view.getTag();
				if (holder != null) {
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (!selectMode) {
			actionModeCallback = new FilterNumbersActionModeCallback(this, false);
			// Starts the contextual action mode with a new callback. If select mode is on when
			// applySelectAll runs, the selection is reset to just the pressed row.
			actionMode = this.startActionMode(actionModeCallback);
			applySelectAll(false, id);
		} else {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			if (holder != null) {
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
			}
		}
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Splits checkStates into id strings by value; {3: true, 8: false, 9: true} gives checked
		// ["3", "9"] and unchecked ["8"]. Each non-empty list is written in one update with 1 or 0
		// for this section type.
		List<String> checkedIds = new ArrayList<String>();
		List<String> unCheckedIds = new ArrayList<String>();
		for (int index = 0; index < checkStates.size(); index++) {
			long key = checkStates.keyAt(index);
			if ((Boolean) checkStates.get(key)) {
				checkedIds.add(String.valueOf(key));
			} else {
				unCheckedIds.add(String.valueOf(key));
			}
		}
		if (checkedIds.size() > 0) {
			ContactUtils.updateCheckedByIds(checkedIds.toArray(new String[checkedIds.size()]),
					1, sectType);
		}
        if (unCheckedIds.size() > 0) {
            ContactUtils.updateCheckedByIds(unCheckedIds.toArray(new String[unCheckedIds.size()]),
                    0, sectType);
        }
		// In blocker mode the background task starts only when "blocker" is on and at least one of
		// "call_blocker" or "sms_blocker" is on.
		if (blockerMode && CTApp.getBoolean("blocker") 
				&& (CTApp.getBoolean("call_blocker") || CTApp.getBoolean("sms_blocker")))
			Utils.startBackgroundTask();
		super.onPause();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters on every keystroke; a submit applies the same filter.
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
		// Dialogs keeps a static icon and context, so every resume points them back at this
		// activity for later item-list dialogs.
		Dialogs.defaultIcon = iconResId;
		Dialogs.context = this;
		// A dialog still showing from a running task is shown again, non-cancellable, with the
		// processing message.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
