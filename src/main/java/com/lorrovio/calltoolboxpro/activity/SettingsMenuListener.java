/*
 * Menu click handler that starts SettingsActivity from the main activity through an explicit
 * intent, returning true to mark the click as consumed.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

class SettingsMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    SettingsMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = new Intent(this.activity, SettingsActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}
