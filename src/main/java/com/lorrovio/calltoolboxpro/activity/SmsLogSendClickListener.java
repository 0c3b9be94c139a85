/*
 * Handles the SMS log send menu action by collecting the selected conversations into one item per
 * distinct number. For section type 4 it asks for block confirmation with delete options;
 * otherwise it starts an SmsLogAddTask right away. Menu items are disabled while the action
 * starts.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.SMSLogDTO;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class SmsLogSendClickListener extends
        Object implements MenuItem.OnMenuItemClickListener {
    final SMSLogActivity activity;

    SmsLogSendClickListener(SMSLogActivity smsLogActivity) {
        activity = smsLogActivity;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // A click while loading is consumed without disabling the menu or starting anything.
        if (activity.isLoading())
            return true;

        activity.setMenuItemsEnabled(false);
        // With nothing selected, a toast asks for one message and setMenuItemsEnabled(true) runs before
        // returning, so no task starts.
        if (activity.selectedConvs.isEmpty()) {
            ToastUtils.showToast(String.format(CTApp.defaultLocale,
                    CTApp.getStringRes(R.string.msg_pls_select_one), CTApp
                            .getStringRes(R.string.message).toLowerCase(CTApp.defaultLocale)));
            activity.setMenuItemsEnabled(true);
            return true;
        }

        Set numberSet = new HashSet();
        ArrayList items = new ArrayList();
        // Items are walked in itemList order, and a number already in numberSet is skipped, so two
        // selected conversations with the same number add only the first.
        for (SMSLogDTO i : activity.itemList) {
            if (activity.selectedConvs.get(i.getConvId()) != null
                    && !numberSet.contains(i.getNum())) {
                items.add(i);
                numberSet.add(i.getNum());
            }
        }

        Intent intent = new Intent();
        if (activity.sectionType == 4) {

            ConfirmBlockCallback callback = new ConfirmBlockCallback(this,
                    numberSet, items, intent);

            Dialogs.showBlockerConfirm(CTApp
                    .getStringRes(R.string.blocker_add_confirm_title), callback);
            // Menu items come back as soon as the dialog is shown, before the user answers it.
            activity.setMenuItemsEnabled(true);
            return true;
        }

        SmsLogAddTask task = new SmsLogAddTask(this,
                activity.progressDialog, items, numberSet, intent);

        task.execute();

        return true;
    }
}
