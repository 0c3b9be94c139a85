/*
 * Receives the delete options chosen in the block confirmation dialog and starts a
 * BlockTaskWithConfirm with them. It passes on the numbers, SMS log items and result intent that
 * SmsLogSendClickListener gathered.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;

import java.util.ArrayList;
import java.util.Set;

class ConfirmBlockCallback extends DeleteOptionsCallback {
    final SmsLogSendClickListener parent;
    private final Set numbers;
    private final ArrayList items;
    private final Intent intent;

    ConfirmBlockCallback(SmsLogSendClickListener smsLogSendClickListener,
            Set numbers, ArrayList items, Intent intent) {
        parent = smsLogSendClickListener;
        this.numbers = numbers;
        this.items = items;
        this.intent = intent;
    }

    @Override
    public void onDeleteOptions(boolean deleteContacts, boolean deleteCallLog,
            boolean deleteSms) {
        // The progress dialog comes from the SMS log activity reached through parent, so the task
        // shows its progress there.
        BlockTaskWithConfirm task = new BlockTaskWithConfirm(this,
                parent.activity.progressDialog, numbers, items, deleteContacts,
                deleteCallLog, deleteSms, intent);
        task.execute();
    }
}
