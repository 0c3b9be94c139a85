/*
 * Lists the device's contact groups with checkboxes and keeps each group's checked state as a
 * stored setting per section. onCreate reads the section key and starts a GroupLoadTask.
 * loadGroups fills groups and seeds checkedStates from the saved values, using buildFilterKey.
 * onPause writes every state back under the same keys, stores the number checked, then commits.
 * The section key therefore ties loading and saving to the same settings.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnCreateOptionsMenuListener;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.PhoneGroupDTO;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//联系人组选择界面，勾选状态保存为过滤配置
public class ContactGroupsActivity extends CTActivity implements OnCreateOptionsMenuListener {
	ActionBarSherlock sherlock = ActionBarSherlock.wrap(this);

	ListView listView;
	RelativeLayout loadingView;
	RelativeLayout noContactsView;
	LinearLayout contactInfoView;
	TextView contactCountView;
	GroupAdapter adapter;

	private MenuItem selectAllItem;
	private MenuItem deselectAllItem;
	private MenuItem backItem;

	// 用来存放联系人组
	List groups = new ArrayList();
	/**
	 * LinkedHashMap keeps groups in load order. Keys are group ids, and values are the flags that
	 * onPause persists.
	 */
	Map<String, Boolean> checkedStates = new LinkedHashMap();
	private GroupLoadTask loadTask;
	private String sectionKey;

	// 全选或全取消
	void setAllChecked(boolean checkAll) {
		// Builds a fresh row for each index with no convertView or parent and sets its checkbox.
		// These views are never attached to the list; notifyDataSetChanged below makes the visible
		// rows rebind.
		for (int index = this.groups.size() - 1; index >= 0; index--) {
			View v = adapter.getView(index, null, null);

			GroupViewHolder holder = (GroupViewHolder) v.getTag();
			holder.checkBox.setChecked(checkAll);
		}
		adapter.notifyDataSetChanged();
	}

	// 过滤器key的生产规则，用来保存配置参数
	private String buildFilterKey(String groupId) {
		// With sectionKey s1 and group id 7 the key is filter_contact_group_s1_7. A null
		// sectionKey appears as the text null in the key.
		return "filter_contact_group_" + this.sectionKey + "_" + groupId;
	}

	// 加载任务是否正在运行
	final boolean isTaskRunning() {
		// Any status other than FINISHED counts as running. This is valid only after onCreate has
		// assigned loadTask.
		return !this.loadTask.getStatus().equals(AsyncTask.Status.FINISHED);
	}

	// 加载联系人组
	final void loadGroups() {
		try {
			groups.clear();
			// Each row carries the group id, title and member count at positions 0, 1 and 2.
			String[][] contactGroups = ContactUtils.getContactGroups();

			if (contactGroups.length > 0) {
				for (String[] contactGroup : contactGroups) {

					String id = contactGroup[0];
					String groupTitle = contactGroup[1];
					String count = contactGroup[2];
					
					PhoneGroupDTO storedData = new PhoneGroupDTO(id, groupTitle, count);
					this.groups.add(storedData);

					// Seeds the check state from the value saved for this section and group, so
					// reopening shows the last saved choice.
					checkedStates.put(contactGroup[0], CTApp.getBoolean(buildFilterKey(contactGroup[0])));
				}
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	// 设置menu item的可用状态
	final void setMenuItemsEnabled(boolean enabled) {
		// The items stay null until the menu is built, so each one is checked first; backItem is
		// never disabled here.
		if (selectAllItem != null) {
			selectAllItem.setEnabled(enabled);
		}

		if (deselectAllItem != null) {
			deselectAllItem.setEnabled(enabled);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 窄屏时拆分ActionBar
		sherlock.setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		
		sherlock.setContentView(R.layout.contacts_list);
		loadingView = (RelativeLayout) findViewById(R.id.loading_contacts);
		listView = (ListView) findViewById(R.id.contactsList);
		contactInfoView = (LinearLayout) findViewById(R.id.contact_info);
		noContactsView = (RelativeLayout) findViewById(R.id.no_contacts);
		contactCountView = (TextView) findViewById(R.id.contact_count);

		((TextView) findViewById(R.id.no_numbers_txt)).setText(CTApp.getStringRes(R.string.no_groups));
		
		// Decides which stored settings are read and written; it is null when the extra is absent.
		this.sectionKey = getIntent().getStringExtra("com.lorrovio.calltoolboxpro.extras.sect");
		adapter = new GroupAdapter(this, this, groups);
		listView.setAdapter(adapter);

		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new GroupItemClickListener(
				this));
		
		this.loadTask = new GroupLoadTask(
				this);
		this.loadTask.execute();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return sherlock.dispatchCreateOptionsMenu(menu);
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.ActionBarSherlock.OnCreateOptionsMenuListener#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		backItem = menu.add(CTApp.getStringRes(R.string.back));
		backItem.setOnMenuItemClickListener(new GroupFinishMenuListener(this));
		backItem.setIcon(R.drawable.ic_action_back).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		selectAllItem = menu.add(CTApp.getStringRes(R.string.select_all));
		selectAllItem.setOnMenuItemClickListener(new GroupSelectAllMenuListener(this));
		selectAllItem.setIcon(R.drawable.abs__ic_cab_done_holo_dark).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		deselectAllItem = menu.add(CTApp.getStringRes(R.string.deselect_all));
		deselectAllItem.setIcon(R.drawable.abs__ic_clear_normal).setOnMenuItemClickListener(new GroupDeselectAllMenuListener(
				this));
		deselectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Every group's flag is written, unchecked ones included, so deselecting a group
		// overwrites an earlier true.
		Set keys = checkedStates.keySet();
		String key = null;
		int selectedCount = 0;
		for (Object o : keys) {
			key = (String) o;
			CTApp.putBoolean(buildFilterKey(key), checkedStates.get(key));

			if (checkedStates.get(key)) {
				selectedCount++;
			}
		}

		// Stores the checked total under the section's group-count key; for example, three checked
		// groups store 3.
		CTApp.putInt(ContactUtils.getGroupCountKey(this.sectionKey), selectedCount);
		CTApp.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
