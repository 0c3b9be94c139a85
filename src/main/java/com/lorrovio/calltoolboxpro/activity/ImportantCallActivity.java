/*
 * Hosts two action bar tabs for the important call feature, a settings tab and a contacts filter
 * tab. Each tab's fragment is its own tab listener, so it swaps itself into the content area when
 * selected. The Up button closes the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

public class ImportantCallActivity extends CTSherlockFragmentActivity {

	private ActionBar.Tab settingsTab;
	private ActionBar.Tab contactsTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setIcon(R.drawable.ic_main_important_call);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		settingsTab = actionBar
				.newTab()
				.setIcon(R.drawable.ic_settings_tab_indicator);
		settingsTab.setTabListener(new ImportantCallSettingsFragment());
		actionBar.addTab(settingsTab);

		contactsTab = actionBar
				.newTab()
				.setIcon(R.drawable.ic_contacts_filter_tab_indicator);
		// The filter fragment gets the feature's title text, 3 as its second argument and the
		// feature icon.
		ContactsFilterFragment fragment = new ContactsFilterFragment(CTApp.getStringRes(R.string.important_call), 3, R.drawable.ic_main_important_call);
		contactsTab.setTabListener(fragment);
		actionBar.addTab(contactsTab);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean matched = false;
		// Home, the Up arrow, finishes the activity and returns false because matched stays unset.
		// Every other item goes to the superclass, and its answer is returned.
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		
		default:
			matched = super.onOptionsItemSelected(item);
		}
		return matched;
	}
}
