/*
 * Menu listener on the main screen that hands the share item to Utils.shareApp, with the main
 * activity as the context for whatever it starts.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ShareAppMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    ShareAppMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // This item starts app sharing; returning true consumes the menu click.
        Utils.shareApp(this.activity);
        return true;
    }
}
