/*
 * Hosts the announcer feature as four action-bar tabs: general settings, call settings, SMS
 * settings and a contacts filter. Each tab is driven by a new fragment that is also its own
 * listener and swaps itself into the content area. Tabs appear in the order they are added, so
 * settings, added first, is the tab selected when the screen opens. Tapping the home icon closes
 * the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

public class AnnouncerActivity extends CTSherlockFragmentActivity{
	
	private ActionBar.Tab callTab;
	private ActionBar.Tab smsTab;
	private ActionBar.Tab settingsTab;
	private ActionBar.Tab contactsTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_main_announcement);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
	    settingsTab = actionBar.newTab().setIcon(R.drawable.ic_settings_tab_indicator);
	    settingsTab.setTabListener(new AnnouncerSettingsFragment());
	    actionBar.addTab(settingsTab);
	    
	    callTab = actionBar.newTab().setIcon(R.drawable.ic_incoming_call_tab_indicator);
	    callTab.setTabListener(new AnnouncerCallSettingsFragment());
	    actionBar.addTab(callTab);
	    
	    smsTab = actionBar.newTab().setIcon(R.drawable.ic_sms_tab_indicator);
	    smsTab.setTabListener(new AnnouncerSmsSettingsFragment());
	    actionBar.addTab(smsTab);
	    
	    contactsTab = actionBar.newTab().setIcon(R.drawable.ic_contacts_filter_tab_indicator);
	    // The filter fragment receives the announcement label, the integer 5 and the announcer
	    // icon; the auto-answer and blocker screens pass their own label, number and icon to the
	    // same constructor.
	    ContactsFilterFragment cFilter=new ContactsFilterFragment(CTApp.getStringRes(R.string.announcement), 5,R.drawable.ic_main_announcement);
	    contactsTab.setTabListener(cFilter);
	    actionBar.addTab(contactsTab);
	    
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
