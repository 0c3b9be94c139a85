/*
 * Presents the distinct, valid numbers from the system call log as a checkable list. onCreate
 * builds a CallogAdapter over the shared callLogs list and starts a CallogLoadTask. loadCallLogs
 * refills callLogs, recentCalls, checkedStates and photos in place. Search text reaches the
 * adapter's filter only after the task has finished. The menu items exist only after
 * onCreateOptionsMenu has run.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnCreateOptionsMenuListener;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.CallogDTO;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//从通话记录中选择号码的界面
public class CallogActivity extends CTActivity implements OnCreateOptionsMenuListener, SearchView.OnQueryTextListener {
	/**
	 * Routes the content view, split bar and menu through ActionBarSherlock. Because this class
	 * implements its listener, the wrapper calls back the Sherlock onCreateOptionsMenu overload.
	 */
	ActionBarSherlock sherlock = ActionBarSherlock.wrap(this);

	ListView listView;
	RelativeLayout loadingView;
	RelativeLayout noContactsView;
	LinearLayout contactInfoView;
	CallogAdapter adapter;

	private SearchView searchView;
	private MenuItem searchItem;
	private MenuItem addItem;
	private MenuItem backItem;

	TextView contactCountView;
	/**
	 * CallogAdapter is given this same list object in onCreate, and loadCallLogs only clears and
	 * refills it, so the field must keep pointing at this instance.
	 */
	List callLogs = new ArrayList();
	List<CallogDTO> recentCalls = new ArrayList();
	/**
	 * Keyed by the separator-stripped number. loadCallLogs seeds every kept number with false and
	 * never removes keys.
	 */
	Map<String, Boolean> checkedStates = new HashMap();
	/**
	 * Only numbers whose photo lookup returned a bitmap get an entry, keyed by the stripped
	 * number.
	 */
	Map photos = new HashMap();

	private CallogLoadTask loadTask;

	ProgressDialog progressDialog;

	private DateFormat dateFormat; // 日期显示格式
	private DateFormat timeFormat; // 时间显示格式

	int sectType;

	// 设置menu item的可用状态
	final void setMenuItemsEnabled(boolean enabled) {
		searchItem.setEnabled(enabled);
		addItem.setEnabled(enabled);
		backItem.setEnabled(enabled);
	}

	// 加载任务是否正在运行
	final boolean isTaskRunning() {
		// Any status other than FINISHED counts as running, including a task still pending. This
		// is valid only after onCreate has assigned loadTask.
		return !loadTask.getStatus().equals(AsyncTask.Status.FINISHED);
	}

	/**
	 * 返回键按下的事件回调
	 */
	@Override
	public void onBackPressed() {
		// While the search field is expanded, back only collapses it; a second press leaves the
		// activity.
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

		sherlock.setContentView(R.layout.contacts_list);
		loadingView = (RelativeLayout) findViewById(R.id.loading_contacts);
		contactInfoView = (LinearLayout) findViewById(R.id.contact_info);
		noContactsView = (RelativeLayout) findViewById(R.id.no_contacts);
		listView = (ListView) findViewById(R.id.contactsList);
		contactCountView = (TextView) findViewById(R.id.contact_count);

		((TextView) findViewById(R.id.no_numbers_txt)).setText(CTApp.getStringRes(R.string.no_items));

		// Falls back to -1 when the key is missing, but getExtras() itself must not be null.
		sectType = getIntent().getExtras().getInt("com.lorrovio.calltoolboxpro.extras.sect_type", -1);

		adapter = new CallogAdapter(this, this, callLogs);
		listView.setAdapter(adapter);

		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new CallogItemClickListener(
				this));

		// loadCallLogs formats every row with both of these formatters, so they are created before
		// the load task is started below.
		dateFormat = android.text.format.DateFormat.getMediumDateFormat(this); // 初始化日期格式器
		timeFormat = new SimpleDateFormat("hh:mm a", CTApp.defaultLocale); // 初始化时间格式器

		this.loadTask = new CallogLoadTask(
				this);
		this.loadTask.execute();

		// Only created here. onResume re-applies its message and non-cancelable state when it is
		// already showing.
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
		backItem.setOnMenuItemClickListener(new CallogCloseListener(
				this));
		backItem.setIcon(R.drawable.ic_action_back).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		addItem = menu.add(CTApp.getStringRes(R.string.add));
		addItem.setOnMenuItemClickListener(new CallogAddMenuListener(
				this));
		addItem.setIcon(R.drawable.ic_action_content_save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		searchView = new SearchView(sherlock.getActionBar().getThemedContext());
		searchView.setQueryHint(CTApp.getStringRes(R.string.search_contact_hint));
		searchView.setOnQueryTextListener(this);

		searchItem = menu.add(CTApp.getStringRes(R.string.search))
				.setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView);
		// COLLAPSE_ACTION_VIEW keeps the search field folded into its icon until tapped;
		// onBackPressed checks this expanded state.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/**
	 * 从系统数据库中中提取通话记录
	 */
	final void loadCallLogs() {

		try {
			// Only these two lists are cleared. checkedStates and photos keep entries from earlier
			// loads, and a reload overwrites entries for the same number.
			callLogs.clear();
			recentCalls.clear();
			final ContentResolver resolver = CTApp.getResolver();
			// DEFAULT_SORT_ORDER lists newest calls first, so the row kept for a number is its
			// most recent call and later rows for it are dropped as duplicates.
			final Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE,
							CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.NEW }, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

			// 用于号码去重
			Map checkDuplicateMap = new HashMap();
			int numCounter = 0;
			Calendar callDayInfo = Calendar.getInstance();
			Calendar today = Calendar.getInstance();

			if (cursor.moveToFirst()) {
				int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
				int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
				int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);

				while (true) {
					String num = cursor.getString(numberColumn);
					// Rows failing the global-number check, such as blank numbers, are skipped.
					// Duplicates are matched after stripping separators, so 555-1234 and 5551234
					// count as one number.
					if (PhoneNumberUtils.isGlobalPhoneNumber(num) && !checkDuplicateMap.containsKey(PhoneNumberUtils.stripSeparators(num))) { // 合法号码且未重复
						String phoneNum = PhoneNumberUtils.stripSeparators(num); // 去掉电话号码中的分隔符
						String cachedName = cursor.getString(nameColumn);
						int callType = cursor.getInt(typeColumn);

						Bitmap photo = ContactUtils.getContactPhoto(phoneNum);
						if (photo != null) {
							photos.put(phoneNum, photo);
						}

						// The one Calendar is reused for every row. The DTO only receives strings
						// already formatted from it.
						callDayInfo.setTimeInMillis(cursor.getLong(dateColumn));

						CallogDTO callogItem = new CallogDTO(cachedName, phoneNum, callType,
								Utils.formatDayLabel(callDayInfo, today, this.dateFormat),
								Utils.formatDate(callDayInfo, timeFormat));

						callogItem.setFormatedNum(PhoneNumberUtils.formatNumber(phoneNum));
						callLogs.add(callogItem);
						recentCalls.add(callogItem);

						checkedStates.put(phoneNum, false);
						checkDuplicateMap.put(phoneNum, 1); // 将已经过验证的号码保存下来
						numCounter++;

						// 超过100条号码时停止
						if (numCounter > 100) {
							break;
						}
					}
					
					// Advances after kept and skipped rows alike and ends the loop after the last
					// row.
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}

			cursor.close();

		} catch (Exception e) {
			// Any failure, including a null cursor, is logged and not rethrown. Entries added
			// before the failure stay in the lists.
			AppLog.logException(e.getMessage(), e); // 记录异常信息
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
	 */
	public boolean onQueryTextChange(String input) {
		// Input is dropped while the list is still being loaded. Returning true marks the query as
		// handled.
		if (!isTaskRunning()) {
			this.adapter.filterCallogs(input);
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
	 */
	public boolean onQueryTextSubmit(String input) {
		if (!isTaskRunning()) {
			this.adapter.filterCallogs(input);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static Dialogs fields are shared across screens, so they are pointed back at this
		// activity on every resume.
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_action_content_email;

		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.setMessage(CTApp.getStringRes(R.string.processing)); // 正在处理中
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}

}
