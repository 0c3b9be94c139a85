/*
 * Handles the add action on the recent-calls screen. It checks that some number is checked,
 * gathers the matching calls and their numbers, and then either shows a delete-options confirm
 * dialog (section type 4) or starts CallogAddTask directly. Both paths share one new Intent that
 * later becomes the activity's result.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.CallogDTO;
import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adds the checked numbers from the recent-calls list. The menu is disabled while work is underway
 * and re-enabled on every path that starts no task.
 */
class CallogAddMenuListener implements MenuItem.OnMenuItemClickListener {
  final CallogActivity activity;

  CallogAddMenuListener(CallogActivity parent) {
    activity =parent;
  }
  @Override
  public boolean onMenuItemClick(MenuItem arg0) {
    // Clicks are ignored while a task is running, so work cannot be submitted twice.
    if (!activity.isTaskRunning()) {
      // The items are disabled before any check so a second tap cannot start another add. The
      // CallogAddTask path does not re-enable them here.
      activity.setMenuItemsEnabled(false);

      boolean atleastOne = false;
      // checkedStates maps a number to its checked flag; at least one must be true to continue.
      Iterator it = activity.checkedStates.keySet().iterator();

      while (it.hasNext()) {
        String num = (String) it.next();
        if (activity.checkedStates.get(num)) {
          atleastOne = true;
          break;
        }
      }

      if (!atleastOne) {
        ToastUtils.show(String.format(CTApp.defaultLocale,
            CTApp.getStringRes(R.string.msg_pls_select_one),
            CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale)));
        activity.setMenuItemsEnabled(true);
      } else {
        // calls and numbers stay index-aligned: the i-th number belongs to the i-th call.
        List numbers = new ArrayList();
        List calls = new ArrayList();

        // Every call whose number is checked is collected, along with its number.
        it = activity.recentCalls.iterator();
        while (it.hasNext()) {
          CallogDTO dto = (CallogDTO) it.next();
          // Every number in recentCalls needs an entry in checkedStates because the Boolean result
          // is unboxed. Two calls from the same checked number add two call entries and the number
          // twice, so numbers can hold duplicates.
          if (activity.checkedStates.get(dto.getNum())) {
            calls.add(dto);
            numbers.add(dto.getNum());
          }
        }

        // This empty intent is handed unchanged to whichever path runs next, the confirm callback
        // or the task.
        final Intent intent = new Intent();
        // Section type 4 first asks which related data to delete; the menu is re-enabled as soon
        // as the dialog is shown.
        if (activity.sectType == 4) {
          DeleteOptionsCallback cb = new BlockerAddConfirmCallback(this, calls, numbers, intent);
          Dialogs.showBlockerConfirm(CTApp.getStringRes(R.string.blocker_add_confirm_title), cb);
          activity.setMenuItemsEnabled(true);
        } else {
          // The menu stays disabled on this path, and CallogAddTask finishes the activity in
          // hideProgress.
          new CallogAddTask(this, activity.progressDialog, calls, numbers, intent).execute();
        }
      }
    }
    // Returns true even when the click is ignored because a task is running.
    return true;
  }
}
