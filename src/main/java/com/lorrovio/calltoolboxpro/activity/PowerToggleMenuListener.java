/*
 * Power menu handler that flips the app_enabled preference, sets the button icon to match the new
 * state, has the main activity swap its toggle backups for that state and shows a matching toast.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class PowerToggleMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final MenuItem item;

    PowerToggleMenuListener(MainActivity mainActivity, MenuItem powerTypeButton) {
        this.activity = mainActivity;
        this.item = powerTypeButton;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean toBeEnabled = false;
        // The new state is the inverse of the current one: if the app is on, the icon turns off
        // and toBeEnabled stays false.
        if (CTApp.isAppEnabled()) {
            this.item.setIcon(R.drawable.ic_action_power_off);
        } else {
            this.item.setIcon(R.drawable.ic_action_power_on);
            toBeEnabled = true;
        }
        CTApp.putBooleanAndCommit("app_enabled", toBeEnabled);
        this.activity.swapToggleBackups(toBeEnabled);
        ToastUtils.showToast(this.activity, toBeEnabled ? R.string.app_enabled : R.string.app_disabled);
        return true;
    }
}
