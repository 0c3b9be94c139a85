/*
 * Hosts the call blocker as three action-bar tabs: settings, logs and a contacts filter. An intent
 * whose boolean extra com.lorrovio.calltoolboxpro.show_blocker_log is true jumps straight to the
 * logs tab. That extra is checked when a new intent reaches a running activity and again on every
 * resume.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

public class BlockerActivity extends CTSherlockFragmentActivity {

	/**
	 * Kept as a field so showLogsTabIfRequested can select this tab after onCreate has finished.
	 */
	private ActionBar.Tab logsTab;
	private ActionBar.Tab settingsTab;
	private ActionBar.Tab contactsTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_main_blocker);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
        
	    settingsTab = actionBar.newTab().setIcon(R.drawable.ic_settings_tab_indicator);
	    settingsTab.setTabListener(new BlockerSettingsFragment());
	    actionBar.addTab(settingsTab);
	    
	    logsTab=actionBar.newTab().setIcon(R.drawable.ic_logs_tab_indicator);
	    logsTab.setTabListener(new BlockerLogsFragment());
	    actionBar.addTab(logsTab);
	    
	    contactsTab = actionBar.newTab().setIcon(R.drawable.ic_contacts_filter_tab_indicator);
	    // The filter gets the blocker label, the integer 4 and the blocker icon.
	    ContactsFilterFragment cFilter=new ContactsFilterFragment(CTApp.getStringRes(R.string.blocker), 4,R.drawable.ic_main_blocker);
	    contactsTab.setTabListener(cFilter);
	    actionBar.addTab(contactsTab);
	    
	}
	
	/**
	 * The logs tab is selected only when the extra is true; a missing extra defaults to false, and
	 * a null action bar skips the selection.
	 */
	private void showLogsTabIfRequested(Intent intent){
		if(intent.getBooleanExtra("com.lorrovio.calltoolboxpro.show_blocker_log", false)
				&& getSupportActionBar()!=null){
			getSupportActionBar().selectTab(logsTab);
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showLogsTabIfRequested(intent);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on each resume with the activity's stored intent, so coming back to the screen
		// while that intent still carries the extra selects the logs tab again.
		showLogsTabIfRequested(getIntent());
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
}
