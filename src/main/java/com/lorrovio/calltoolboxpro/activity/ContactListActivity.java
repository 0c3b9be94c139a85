/*
 * Lists the phone's contacts from a cursor, so the user can check entries, import their numbers
 * into the app's numbers provider for the given section type, or delete their contacts, call logs
 * or messages. The cursor is opened in onCreate, passed to ContactCursorAdapter and closed in
 * onDestroy. importSelectedContacts and applyContactActions both read the contacts array as the
 * current selection. Row taps only flip a row's checkbox, and search text goes through the
 * adapter's filter.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnCreateOptionsMenuListener;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.ProviderUris;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.SimplePhoneContactDTO;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactListActivity extends CTActivity implements OnItemClickListener,
		OnCreateOptionsMenuListener, SearchView.OnQueryTextListener {

	ActionBarSherlock sherlock = ActionBarSherlock.wrap(this);

	private ListView listView;
	private RelativeLayout noContactsView;
	private LinearLayout contactInfoView;
	private ContactCursorAdapter adapter;

	private SearchView searchView;
	private MenuItem searchItem;
	private MenuItem addItem;
	private MenuItem backItem;

	private TextView contactCountView;
	/**
	 * Keyed by a long id. Both bulk actions walk it with valueAt, which visits entries in
	 * ascending key order.
	 */
	android.support.v4.util.LongSparseArray contacts = new android.support.v4.util.LongSparseArray();
	android.support.v4.util.LongSparseArray contactPhotos = new android.support.v4.util.LongSparseArray();

	ProgressDialog progressDialog;

	int sectType;
	
	/**
	 * Held so onDestroy can close the cursor opened in onCreate.
	 */
	Cursor cursor;


	// 显示联系人的数量
	void refreshContactCount(Cursor countCursor) {
		// A zero count hides the header and list and shows the empty view. A count of 1 shows 1
		// plus the lowercased singular string, and 5 shows 5 plus the lowercased plural string.
		if (countCursor.getCount() <= 0) {
			contactInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noContactsView.setVisibility(View.VISIBLE);
			contactCountView.setText(R.string.no_contacts);
		} else {
			contactInfoView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			noContactsView.setVisibility(View.GONE);

			if (countCursor.getCount() == 1) {
				contactCountView.setText("1 " + CTApp.getStringRes(R.string.contact).toLowerCase(CTApp.defaultLocale));
			} else {
				contactCountView.setText(countCursor.getCount() + " "
						+ CTApp.getStringRes(R.string.contacts).toLowerCase(CTApp.defaultLocale));
			}
		}
	}

	// 将号码表中尚不存在的联系人号码导入，并返回导入成功的数量
	final int importSelectedContacts() {
		// 先提取出所有的电话号码
		List nums = new ArrayList();

		// Blank numbers are dropped here and in the insert loop, so a selected contact without a
		// number is never imported.
		for (int i = 0; i < contacts.size(); i++) {
			SimplePhoneContactDTO data = (SimplePhoneContactDTO) contacts.valueAt(i);
			String num = data.getNum();
			if (StringUtils.isNotBlank(num)) {
				nums.add(num);
			}
		}

		// 没有有效号码时直接返回-1
		if (nums.size() == 0) {
			// -1 means no selection had a number. It is kept apart from 0, which means nothing new
			// was inserted.
			return -1;
		}

		// The selection args hold one entry per number, and createPlaceholders receives that same
		// count. sect_type limits the lookup to rows already stored for this section.
		Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri,
				new String[] { "number" },
				"number IN("
						+ StringUtils.createPlaceholders(nums.size()) + ") AND sect_type=" + sectType,
				(String[]) nums.toArray(new String[nums.size()]), null);

		int numIndex = cursor.getColumnIndex("number");
		int successCounter = 0;

		// 相同的号码仅录入1个
		Set storedNums = new HashSet();

		// storedNums uses exact string equality, so two selected contacts with the same number
		// give at most one insert.
		for (int i = 0; i < contacts.size(); i++) {
			SimplePhoneContactDTO data = (SimplePhoneContactDTO) contacts.valueAt(i);

			if (StringUtils.isNotBlank(data.getNum()) && !storedNums.contains(data.getNum())) {
				boolean exists = false;
				storedNums.add(data.getNum());

				// The cursor is rewound for every candidate. Each returned row is matched with
				// PhoneNumberUtils.compare, which can treat differently formatted numbers as
				// equal.
				if (cursor.moveToFirst()) {
					do {
						if (PhoneNumberUtils.compare(cursor.getString(numIndex), data.getNum())) {
							exists = true;
							break;
						}
					} while (cursor.moveToNext());
				}

				if (!exists) {
					boolean result = false;

					// Section type 4 goes through insertNumberWithBlockRule with a fixed set of
					// extra arguments; every other type uses insertNumber.
					if (sectType == 4) {
						result = ContactUtils.insertNumberWithBlockRule(data.getPhoneContactId(),
								data.getName(), data.getNum(), 0, 1,
								3, 1, 0,
								null, null, 4);
					} else {
						result = ContactUtils.insertNumber(data.getPhoneContactId(), data
								.getName(), data.getNum(), 0, 1, sectType);
					}

					// Only inserts reporting success are counted. For example, selections A, A and
					// B, where B is already stored, yield at most 1.
					successCounter += result ? 1 : 0;
				}
			}
		}

		cursor.close();
		return successCounter;
	}

	// 设置menu item的可用状态
	void setMenuItemsEnabled(boolean enabled) {
		searchItem.setEnabled(enabled);
		addItem.setEnabled(enabled);
		backItem.setEnabled(enabled);
	}

	/**
	 * 对所选号码执行删除操作
	 * @param deleteContacts 是否删除联系人
	 * @param deleteCallLogs 是否删除通话记录
	 * @param deleteSms 是否删除短信
	 */
	final void applyContactActions(boolean deleteContacts, boolean deleteCallLogs, boolean deleteSms) {
		// 是否需要处理联系人
		boolean needProcessContacts = deleteContacts || deleteCallLogs || deleteSms;

		// With all three flags false the method does nothing.
		if (needProcessContacts) {
			List nums = new ArrayList(); // 保存所有的号码
			List contactIds = new ArrayList(); // 所有联系人ID

			// 提取操作中要用到的号码和联系人ID
			for (int i = 0; i < this.contacts.size(); i++) {
				SimplePhoneContactDTO contact = (SimplePhoneContactDTO) this.contacts.valueAt(i); // 当前联系人

				// Numbers and ids are added in pairs, so a contact with no number is also left out
				// of contact deletion.
				if (StringUtils.isNotBlank(contact.getNum())) {
					nums.add(contact.getNum());
					contactIds.add(contact.getPhoneContactId());
				}
			}

			if (nums.size() > 0) {
				// Call logs and then messages are deleted per number before any contact is deleted
				// by id.
				if (deleteCallLogs) { // 处理通话记录
					for (Object num : nums) {
						ContactUtils.deleteCallLogsByNumber((String) num);
					}
				}

				if (deleteSms) { // 处理短信
					for (Object num : nums) {
						ContactUtils.deleteSmsByAddress((String) num);
					}
				}

				if (deleteContacts) { // 删除联系人
					// Each id is cast to Long before being turned into a string for
					// deleteContactsByIds.
					String[] cIds = new String[contactIds.size()];
					int index = 0;
					for (Object id : contactIds) {
						cIds[index] = String.valueOf((Long) id);
						index++;
					}

					ContactUtils.deleteContactsByIds(cIds);
				}
			}
		}
	}

	/**
	 * 返回键按下的事件回调
	 */
	@Override
	public void onBackPressed() {
		// While search is expanded, back only collapses it; the next press leaves.
		if (searchItem.isActionViewExpanded()) {
			searchItem.collapseActionView();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窄屏时拆分ActionBar
		sherlock.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		sherlock.setContentView(R.layout.contacts_list_noloading);

		contactInfoView = (LinearLayout) findViewById(R.id.contact_info);
		noContactsView = (RelativeLayout) findViewById(R.id.no_contacts);
		listView = (ListView) findViewById(R.id.contactsList);
		contactCountView = (TextView) findViewById(R.id.contact_count);
		
		((TextView) findViewById(R.id.no_contacts_txt)).setText(CTApp.getStringRes(R.string.no_contacts));
		// Falls back to -1 when absent. This value goes into the existence query and into every
		// inserted row.
		sectType = getIntent().getExtras().getInt("com.lorrovio.calltoolboxpro.extras.sect_type",  -1);
		// The query runs synchronously here, so refreshContactCount below can read the count at
		// once and no load task is needed.
		cursor = ContactUtils.queryContactData(null);
		
		adapter = new ContactCursorAdapter(this, this, R.layout.contact_row, cursor);
		listView.setAdapter(adapter);
		// Sets the header and empty view from the initial cursor only; filtering does not call
		// this again.
		refreshContactCount(cursor);
		
		
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);

		progressDialog = new ProgressDialog(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return sherlock.dispatchCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.ActionBarSherlock.OnCreateOptionsMenuListener#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		backItem = menu.add(CTApp.getStringRes(R.string.back));
		backItem.setOnMenuItemClickListener(new ContactListFinishMenuListener(this));
		backItem.setIcon(R.drawable.ic_action_back).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		addItem = menu.add(CTApp.getStringRes(R.string.add));
		addItem.setOnMenuItemClickListener(new ContactListAddMenuListener(this));
		addItem.setIcon(R.drawable.ic_action_content_save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		searchView = new SearchView(sherlock.getActionBar().getThemedContext());
		searchView.setQueryHint(CTApp.getStringRes(R.string.search_contact_hint));
		searchView.setOnQueryTextListener(this);

		searchItem = menu.add(CTApp.getStringRes(R.string.search))
				.setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the cursor from onCreate unless it is already closed.
		if (this.cursor != null && ! this.cursor.isClosed()) {
			this.cursor.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the checkbox is toggled, and a row without a holder tag is ignored.
		ContactViewHolder holder	=	(ContactViewHolder)view.getTag();
		
		if (holder != null) {
			holder.checkBox.setChecked(!holder.checkBox.isChecked());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
	 */
	public boolean onQueryTextChange(String input) {
		// Filters on every keystroke through the adapter's filter. Unlike the call-log screen,
		// there is no load task to wait for.
		this.adapter.getFilter().filter(input);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
	 */
	public boolean onQueryTextSubmit(String input) {
		this.adapter.getFilter().filter(input);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared static Dialogs fields at this activity and its icon on every resume.
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_contacts;
		
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}
}
