/*
 * Lists SMS conversation threads so the user can tick some of them. onCreate builds the list
 * around logItems and starts an SmsLogLoadTask; isLoading reports true until that task has
 * finished, and search input is ignored during that time. loadConversations walks every thread
 * newest first and keeps only threads whose address is a phone number. For each kept thread it
 * looks up the matching contact, adds one SMSLogDTO to both logItems and itemList, and caches the
 * contact's decoded photo by contact id. Tapping a row toggles its check box, and the search view
 * filters the adapter.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.SMSLogDTO;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSLogActivity
	extends CTActivity
	implements AdapterView.OnItemClickListener, ActionBarSherlock.OnCreateOptionsMenuListener, SearchView.OnQueryTextListener
{
	public final String selectedResultsKey = "com.lorrovio.calltoolboxpro.smslog.selected_results";
	private final int maxItems = 60;
	private final int pageSize = 10;
	
	private final String addressColumn = "address";
	private final String snippetColumn = "snippet";
	private final String messageCountColumn = "message_count";
	/**
	 * Per-message columns of a thread; only the address of the first returned row is used.
	 */
	private final String[] threadProjection =
	{
		"_id",
		this.addressColumn
	};

	/**
	 * Columns of the simple conversations query: thread id, last-message snippet and message
	 * count.
	 */
	private final String[] conversationProjection =
	{
		"_id",
		this.snippetColumn,
		this.messageCountColumn
	};
	
	/**
	 * lookupContact returns these four columns as strings, in this order.
	 */
	private final String[] contactProjection =
	{
		ContactsContract.PhoneLookup._ID,
		ContactsContract.PhoneLookup.DISPLAY_NAME,
		ContactsContract.PhoneLookup.PHOTO_ID,
		ContactsContract.PhoneLookup.TYPE
	};
	
	RelativeLayout loadingView;
	LinearLayout contactInfoView;
	RelativeLayout noContactsView;
	ListView contactsList;
	ProgressDialog progressDialog;
	TextView contactCountView;
	List logItems = new ArrayList(); // backs the list adapter
	List<SMSLogDTO> itemList = new ArrayList(); // all retrieved from SMS log
	
	private SearchView searchView;
	private MenuItem searchMenuItem;
	private MenuItem addMenuItem;
	private MenuItem backMenuItem;
	
	/**
	 * Holds decoded contact photos keyed by contact id. It is cleared at each load, so a contact
	 * with several threads has its photo decoded only once per load.
	 */
	android.support.v4.util.LongSparseArray avatarCache = new android.support.v4.util.LongSparseArray();
	int sectionType;
	/**
	 * Replaced with an empty map after each load that completes without an exception.
	 */
	Map selectedConvs = new HashMap();
	ActionBarSherlock actionBarSherlock = ActionBarSherlock.wrap(this);
	private SmsLogLoadTask loadTask;
	SmsLogAdapter listAdapter;

	@Override
	public void onBackPressed() {
		// When the search view is expanded, the first back press only collapses it.
		if (this.searchMenuItem.isActionViewExpanded())
			this.searchMenuItem.collapseActionView();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.actionBarSherlock.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		this.actionBarSherlock.setContentView(R.layout.contacts_list);
		
		loadingView = (RelativeLayout)this.findViewById(R.id.loading_contacts);
		contactInfoView = (LinearLayout)this.findViewById(R.id.contact_info);
		noContactsView = (RelativeLayout)this.findViewById(R.id.no_contacts);
		contactsList = (ListView)this.findViewById(R.id.contactsList);
		contactCountView = (TextView)this.findViewById(R.id.contact_count);
		
		final TextView noNumberHoder = (TextView)this.findViewById(R.id.no_numbers_txt);
		noNumberHoder.setText(CTApp.getStringRes(R.string.no_sms));

		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle; a missing sect_type key yields -1.
		sectionType = this.getIntent().getExtras().getInt("com.lorrovio.calltoolboxpro.extras.sect_type", -1);

		// prepare list
		listAdapter = new SmsLogAdapter(this, this, logItems);
		contactsList.setAdapter(listAdapter);
		contactsList.setItemsCanFocus(false);
		contactsList.setOnItemClickListener(this);

		// load asynchronously
		loadTask = new SmsLogLoadTask(this);
		// loadTask must be assigned before any search callback runs, because isLoading reads its
		// status.
		loadTask.execute();
		progressDialog = new ProgressDialog(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Hands platform menu creation to ActionBarSherlock, which calls back the Sherlock
		// overload below.
		return this.actionBarSherlock.dispatchCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		final ActionBar actionBar = this.actionBarSherlock.getActionBar();
		
		this.backMenuItem = menu.add(CTApp.getStringRes(R.string.back));
		this.backMenuItem.setOnMenuItemClickListener(new MenuFinishListener(this));
		this.backMenuItem.setIcon(R.drawable.ic_action_back).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		this.addMenuItem = menu.add(CTApp.getStringRes(R.string.add));
		this.addMenuItem.setOnMenuItemClickListener(new SmsLogSendClickListener(this));
		this.addMenuItem.setIcon(R.drawable.ic_action_content_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		this.searchView = new SearchView(actionBar.getThemedContext());
		this.searchView.setQueryHint(CTApp.getStringRes(R.string.search_contact_hint));
		this.searchView.setOnQueryTextListener(this);

		this.searchMenuItem = menu.add(CTApp.getStringRes(R.string.search))
			.setIcon(R.drawable.abs__ic_search)
			.setActionView(this.searchView);

		// COLLAPSE_ACTION_VIEW makes the search view collapsible, which onBackPressed relies on.
		this.searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row view keeps its holder in its tag under R.id.holder; a tap on a row without a
		// holder does nothing.
		SmsLogRowHolder holder = (SmsLogRowHolder)view.getTag(R.id.holder);
		if (holder != null) {
			holder.checkBox.setChecked(!holder.checkBox.isChecked());
		}
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// While loading, the lists are being cleared and refilled, so the query is dropped instead
		// of filtering partial data.
		if (!this.isLoading()) {
			this.listAdapter.filter(query);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (!this.isLoading()) {
			this.listAdapter.filter(query);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_sms;
	}
	
	/**
	 * Returns the address of the first SMS row in the thread, or null when the query returns no
	 * rows.
	 */
	private String getThreadAddress(long threadId) {
		String address = null;
		// threadId is a long, so the selection contains only digits.
		String selection = "thread_id = " + threadId;
		Uri uri = Uri.parse("content://sms/");
		ContentResolver cr = CTApp.getResolver(); 
		Cursor cursor = cr.query(uri, this.threadProjection, selection, null, null);

		if (cursor.moveToFirst()) {
			address = cursor.getString(cursor.getColumnIndex(this.addressColumn));
		}
		if (cursor != null) {
			cursor.close();
		}
		return address;
	}
	
	/**
	 * Any exception is logged and swallowed. The lists keep the rows added before the failure, and
	 * selectedConvs is not replaced.
	 */
	final void loadConversations() {
		try {
			String[] contactInfo;
			this.logItems.clear();
			this.itemList.clear();
			this.avatarCache.clear();
			
			// The simple conversations query returns one row per thread, ordered newest first by
			// date.
			Cursor cursor = CTApp.getResolver()
				.query(Uri.parse("content://mms-sms/conversations?simple=true"),
					this.conversationProjection, null, null, "date desc");

			int threadIdIndex = cursor.getColumnIndex(android.provider.BaseColumns._ID);
			int snippetIndex = cursor.getColumnIndex(this.snippetColumn);
			int messageCountIndex = cursor.getColumnIndex(this.messageCountColumn);
			
			// unique phone / contact map
			Map uniqueContacts = new HashMap();
			
			while (cursor.moveToNext()) {
				long threadId = cursor.getLong(threadIdIndex);
				String snippet = cursor.getString(snippetIndex);
				int messageCount = cursor.getInt(messageCountIndex);
				
				String address = this.getThreadAddress(threadId);
				// Threads whose address is not a global phone number are left out of both lists. A
				// kept address has its separators stripped, so "+1 (555) 010-2030" becomes
				// "+15550102030" before the contact lookup.
				if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {
					address = PhoneNumberUtils.stripSeparators(address);
					contactInfo = this.lookupContact(address);
					// A contact id of 0 means no contact matched the number.
					long contactId = contactInfo[0] != null ? Long.valueOf(contactInfo[0]) : 0;

					SMSLogDTO item = new SMSLogDTO(
							threadId,
							contactId,
							contactInfo[1],
							address,
							messageCount,
							snippet);
					
					// The first thread seen for a contact only registers the id. Each later thread
					// for the same contact gets its phone type label, so rows for one contact can
					// be told apart by number type.
					if (contactInfo[0] != null) {
						if (uniqueContacts.containsKey(contactInfo[0])) {
							if (contactInfo[3] != null) {
								int type = Integer.valueOf(contactInfo[3]);
								item.setsType(ContactUtils.getPhoneTypeLabel(type));
							}
						} else {
							uniqueContacts.put(contactInfo[0], 1);
						}
						
						// handle avatar if there is a photo and it is not loaded into the cache
						if (contactInfo[2] != null && this.avatarCache.get(contactId) == null) {
							// The photo id from the lookup selects the photo blob; an empty or
							// null blob leaves the contact without an avatar.
							byte[] avatarBlob = ContactUtils.getContactPhotoBlob(contactInfo[2]);
							if (avatarBlob != null && avatarBlob.length > 0) {
								// A decode failure is ignored, and the row is shown without an
								// avatar.
								try {
									final Bitmap avatar = BitmapFactory.decodeByteArray(avatarBlob, 0, avatarBlob.length);
									if (avatar != null)
										this.avatarCache.put(contactId, avatar);
								} catch (Exception e) {
								}
							}
						}
					}

					// Items are appended in cursor order, so both lists run newest first.
					this.logItems.add(item);
					this.itemList.add(item);
				}
			}

			cursor.close();
			// A fresh selection map, sized to the number of loaded items.
			this.selectedConvs = new HashMap(this.itemList.size());
		}
		catch (Exception ex) {
			AppLog.logException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * All three menu items must already exist, which means onCreateOptionsMenu must have run
	 * before this is called.
	 */
	void setMenuItemsEnabled(boolean isEnabled) {
		this.searchMenuItem.setEnabled(isEnabled);
		this.addMenuItem.setEnabled(isEnabled);
		this.backMenuItem.setEnabled(isEnabled);
	}

	// retrieves contact id, name, photo id and phone type of a phone number, if found
	private String[] lookupContact(String number) {
		// The four slots follow contactProjection; all stay null when no contact matches the
		// number.
		final String[] result = new String[4];
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = CTApp.getResolver().query(contactUri, this.contactProjection, null, null, null);
		if (cursor.moveToFirst()) {
			// The id is read by Contacts._ID, which has the same column name as PhoneLookup._ID in
			// the projection.
			result[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			result[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			result[2] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
			result[3] = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
		}
		cursor.close();
		
		return result;
	}
	
	final boolean isLoading() {
		// Returns true while the task is PENDING or RUNNING.
		return !this.loadTask.getStatus().equals(AsyncTask.Status.FINISHED);
	}
}
