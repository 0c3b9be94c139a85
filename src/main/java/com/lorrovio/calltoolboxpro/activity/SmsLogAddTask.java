/*
 * Runs the add step of the SMS log picker as a ProgressTask. doWork calls
 * ContactUtils.insertAbsentContacts with the picked items, the chosen numbers and the section type
 * of the listener's activity. hideProgress then turns the stored result into a toast and an
 * activity result. The intent given to the constructor goes back as result data on both the OK and
 * the cancelled path.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Path without confirmation: inserts the selected items and deletes nothing. It then reports the
 * outcome and closes the SMS log screen.
 */
class SmsLogAddTask extends ProgressTask {
    final SmsLogSendClickListener parent;
    private final ArrayList items;
    private final Set numbers;
    private final Intent intent;

    SmsLogAddTask(SmsLogSendClickListener smsLogSendClickListener,
            ProgressDialog progressDialog, ArrayList items, Set numbers,
            Intent intent) {

        super(progressDialog);
        parent = smsLogSendClickListener;
        this.items = items;
        this.numbers = numbers;
        this.intent = intent;
    }

    @Override
    public void doWork() {
        // The number set is copied into a list for the call, in the set's iteration order. The int
        // result is kept in progressValue, which hideProgress reads.
        progressValue = ContactUtils.insertAbsentContacts(items,
                new ArrayList(numbers), parent.activity.sectionType);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        Utils.showAddResultToast(progressValue);
        // Uses the same result rule as the confirmed path: positive means RESULT_OK, and section
        // type 4 also starts the background task.
        if (progressValue > 0) {
            parent.activity.setResult(Activity.RESULT_OK, intent);
            if (parent.activity.sectionType == 4)
                Utils.startBackgroundTask();
        }
        else
            parent.activity.setResult(Activity.RESULT_CANCELED, intent);

        parent.activity.finish();
    }
}
