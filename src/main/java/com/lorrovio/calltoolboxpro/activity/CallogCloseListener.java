/*
 * Finishes the call log activity when its menu item is clicked, returning true to mark the click
 * consumed.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class CallogCloseListener implements MenuItem.OnMenuItemClickListener {
  final CallogActivity activity;
  CallogCloseListener(CallogActivity parent)
  {
    activity=parent;
  }
  @Override
  public boolean onMenuItemClick(MenuItem arg0) {
    activity.finish();
    return true;
  }
}
