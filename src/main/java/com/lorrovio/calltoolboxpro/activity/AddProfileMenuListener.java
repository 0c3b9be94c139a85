/*
 * Menu click handler that passes the click to saveCurrentToProfile on the profiles activity and
 * returns true so the click counts as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class AddProfileMenuListener implements MenuItem.OnMenuItemClickListener {
    final ProfilesActivity activity;

    AddProfileMenuListener(ProfilesActivity profilesActivity) {
        this.activity = profilesActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        this.activity.saveCurrentToProfile();
        return true;
    }
}
