/*
 * Preference screen inflated from pref_bt, with the bluetooth icon and up navigation. Leaving it,
 * through up or otherwise, triggers onPause, which calls Vibration.applyConfiguredMode, so changed
 * settings are applied then. onResume points the static Dialogs context and icon at this screen.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.Vibration;

public class BtActivity extends CTSherlockPreferenceActivity {
	@Override
	@SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setIcon(R.drawable.ic_main_bluetooth);
        addPreferencesFromResource(R.layout.pref_bt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	// The up button finishes the screen and returns false instead of true.
	        	return false;
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Vibration.applyConfiguredMode();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_main_bluetooth;
	}
}
