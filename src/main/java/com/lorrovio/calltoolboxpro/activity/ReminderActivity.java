/*
 * Builds an action bar with four icon tabs, and the activity closes when the Up button is pressed.
 * The tabs are general reminder settings, missed-call settings, SMS settings and a contact filter.
 * Each tab's listener is the fragment itself, which puts itself into the content area when its tab
 * is selected and detaches when the tab is left.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

public class ReminderActivity
  extends CTSherlockFragmentActivity
{
  private ActionBar.Tab settingsTab;
  private ActionBar.Tab contactsTab;
  private ActionBar.Tab missedTab;
  private ActionBar.Tab smsTab;
  
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    getSupportActionBar().setIcon(R.drawable.ic_main_reminder);
    ActionBar localActionBar = getSupportActionBar();
    localActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    localActionBar.setDisplayHomeAsUpEnabled(true);
    settingsTab = localActionBar.newTab().setIcon(R.drawable.ic_settings_tab_indicator);
    settingsTab.setTabListener(new ReminderSettingsFragment());
    localActionBar.addTab(settingsTab);
    missedTab = localActionBar.newTab().setIcon(R.drawable.ic_missed_tab_indicator);
    missedTab.setTabListener(new ReminderCallSettingsFragment());
    localActionBar.addTab(missedTab);
    smsTab = localActionBar.newTab().setIcon(R.drawable.ic_sms_tab_indicator);
    smsTab.setTabListener(new ReminderSMSSettingsFragment());
    localActionBar.addTab(smsTab);
    contactsTab = localActionBar.newTab().setIcon(R.drawable.ic_contacts_filter_tab_indicator);
    // The filter fragment is built with the reminder title, the number 6 and the reminder icon.
    ContactsFilterFragment filterFragment = new ContactsFilterFragment(CTApp.getStringRes(R.string.reminder), 6, R.drawable.ic_main_reminder);
    contactsTab.setTabListener(filterFragment);
    localActionBar.addTab(contactsTab);
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Home closes the activity and then falls out of the switch to return false. Any other item
    // goes to the superclass.
    switch (paramMenuItem.getItemId()) {
    default:
      return super.onOptionsItemSelected(paramMenuItem);
    case android.R.id.home:
      finish();
    }
    return false;
  }
}
