/*
 * Hosts the call recorder as three action bar tabs: settings, recordings and a contacts filter.
 * Each fragment is its own tab listener. On creation a non-cancelable legal warning appears unless
 * the "recorder_legal_warn" flag is already true; disagreeing goes to FinishActivityCallback. An
 * intent extra can switch to the recordings tab, and it is checked on each new intent and on every
 * resume.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

public class RecorderActivity extends CTSherlockFragmentActivity  {
    
  private ActionBar.Tab contactsTab;
  private ActionBar.Tab recordingsTab;
  private ActionBar.Tab settingsTab;
    
  
  private void showLegalWarning() {
    // Once the flag is true the warning is skipped entirely.
    if (!CTApp.getBoolean("recorder_legal_warn")) {
      AlertDialog.Builder recordLegalWarningDialog = new AlertDialog.Builder(this);
      
      recordLegalWarningDialog.setIcon(R.drawable.ic_main_recorder);
      recordLegalWarningDialog.setTitle(R.string.warn);
      recordLegalWarningDialog.setMessage(R.string.msg_rec_legal_warn);
      recordLegalWarningDialog.setCancelable(false);
      recordLegalWarningDialog.setPositiveButton(R.string.agree, new RecorderLegalConfirmCallback(this));
      recordLegalWarningDialog.setNegativeButton(R.string.disagree, new FinishActivityCallback(this));
      
      recordLegalWarningDialog.show();
    }    
  }    
  
  
  private void selectTabFromIntent(Intent intent) {
    // A missing extra defaults to false and leaves the current tab, which after onCreate is the
    // settings tab, since the first tab added is selected.
    if (intent.getBooleanExtra("com.lorrovio.calltoolboxpro.show_recording_files", false)) {      
      getSupportActionBar().selectTab(recordingsTab);
    }
  }
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {    
    super.onCreate(savedInstanceState);
    
    getSupportActionBar().setIcon(R.drawable.ic_main_recorder);
    
    ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    actionBar.setDisplayHomeAsUpEnabled(true);
            
    settingsTab = actionBar.newTab().setIcon(R.drawable.ic_settings_tab_indicator);
    settingsTab.setTabListener(new RecorderSettingsFragment());        
    // Added first, so this is the tab selected when the screen opens.
    actionBar.addTab(settingsTab);
    
    recordingsTab = actionBar.newTab().setIcon(R.drawable.ic_logs_tab_indicator);
    recordingsTab.setTabListener(new RecordingsFragment());    
    actionBar.addTab(recordingsTab);

    contactsTab = actionBar.newTab().setIcon(R.drawable.ic_contacts_filter_tab_indicator);
    // Takes the recorder title, the value 2 and the recorder icon, and serves as both fragment and
    // tab listener.
    ContactsFilterFragment contactsFragment = new ContactsFilterFragment(CTApp.getStringRes(R.string.call_recorder), 2, R.drawable.ic_main_recorder);
    contactsTab.setTabListener(contactsFragment);    
    actionBar.addTab(contactsTab);
    
    showLegalWarning();
  }
  
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    selectTabFromIntent(intent);
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {                
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();                
        
        return false;
      }       
    }    
    
    return super.onOptionsItemSelected(item);
  }
  
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // onNewIntent does not call setIntent, so getIntent here still returns the intent that started
    // the activity.
    selectTabFromIntent(getIntent());
  }  
}
