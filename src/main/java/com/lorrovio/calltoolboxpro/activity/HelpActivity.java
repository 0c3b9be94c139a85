/*
 * Shows help and about content as two action bar tabs, with the title and home icon hidden and no
 * Up button. Each tab's listener is a new fragment, which handles the swapping when its tab is
 * selected.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.lorrovio.calltoolboxpro.R;

public class HelpActivity extends CTSherlockFragmentActivity {
    private Tab aboutTab, helpTab;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getSupportActionBar().setIcon(R.drawable.ic_action_help);
      ActionBar bar = getSupportActionBar();
      bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
      bar.setDisplayHomeAsUpEnabled(false);
      bar.setDisplayShowTitleEnabled(false);
      bar.setDisplayShowHomeEnabled(false);
      // Help tab
      helpTab = bar.newTab().setText(R.string.help);
      // Tabs show in the order they are added: help first, then about.
      helpTab.setTabListener(new HelpFragment());
      bar.addTab(helpTab);
      // About tab
      aboutTab = bar.newTab().setText(R.string.about);
      aboutTab.setTabListener(new AboutFragment());
      bar.addTab(aboutTab);
    }
    
}
