/*
 * Main-screen menu handler that passes the main activity to Utils.sendFeedbackEmail.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.utils.Utils;

class FeedbackMenuListener implements MenuItem.OnMenuItemClickListener {
    /**
     * This is kept only to pass to sendFeedbackEmail on each click.
     */
    final MainActivity activity;

    FeedbackMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // This item opens a feedback email; returning true consumes the menu click.
        Utils.sendFeedbackEmail(this.activity);
        return true;
    }
}
