/*
 * Hosts the auto-answer feature as two action-bar tabs, settings first and a contacts filter
 * second. Each tab is driven by a fragment that is also its own tab listener. The first tab added
 * is selected when the screen opens, and the home icon finishes the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

public class AutoAnswerActivity extends CTSherlockFragmentActivity{
	
	private ActionBar.Tab settingsTab;
	private ActionBar.Tab contactsTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_main_auto_answer);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
	    settingsTab = actionBar.newTab().setIcon(R.drawable.ic_settings_tab_indicator);
	    settingsTab.setTabListener(new AutoAnswerSettingsFragment());
	    actionBar.addTab(settingsTab);
	    
	    contactsTab = actionBar.newTab().setIcon(R.drawable.ic_contacts_filter_tab_indicator);
	    // The contacts filter gets the auto-answer label, the integer 1 and the auto-answer icon,
	    // the same constructor shape the announcer and blocker screens use with their own values.
	    ContactsFilterFragment cFilter=new ContactsFilterFragment(CTApp.getStringRes(R.string.auto_answer), 1,R.drawable.ic_main_auto_answer);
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
