/*
 * Menu click handler that opens HelpActivity from the main activity through an explicit intent and
 * returns true so the click counts as consumed.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

class HelpMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    HelpMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = new Intent(this.activity, HelpActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}
