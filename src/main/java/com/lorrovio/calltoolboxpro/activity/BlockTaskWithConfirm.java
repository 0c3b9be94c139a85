/*
 * Runs the blocking step after the user picks delete options. doWork adds each chosen number as an
 * entry in the activity's section, then deletes the chosen kinds of data for those numbers.
 * hideProgress reports the added count, sets the activity result and closes the activity. The
 * activity is reached through ConfirmBlockCallback as parent.parent.activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class BlockTaskWithConfirm extends ProgressTask {
    final ConfirmBlockCallback parent;
    private final Set numbers;
    private final ArrayList items;
    private final boolean deleteContacts;
    private final boolean deleteCallLog;
    private final boolean deleteSms;
    private final Intent intent;

    BlockTaskWithConfirm(ConfirmBlockCallback confirmBlockCallback,
            ProgressDialog progressDialog, Set numbers, ArrayList items,
            boolean deleteContacts, boolean deleteCallLog, boolean deleteSms,
            Intent intent) {

        super(progressDialog);
        parent = confirmBlockCallback;
        this.numbers = numbers;
        this.items = items;
        this.deleteContacts = deleteContacts;
        this.deleteCallLog = deleteCallLog;
        this.deleteSms = deleteSms;
        this.intent = intent;
    }

    @Override
    public void doWork() {
        // The set is copied into a list once, and that same list is handed to both ContactUtils
        // calls.
        List activeNumbers = new ArrayList(numbers);
        // progressValue keeps the count returned here, and hideProgress reads it after the work
        // ends.
        progressValue = ContactUtils.insertAbsentContacts(items,
                activeNumbers, parent.parent.activity.sectionType);
        ContactUtils.deleteEntriesForNumbers(deleteContacts, deleteCallLog,
                deleteSms, activeNumbers);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        Utils.showAddResultToast(progressValue);
        // A count of zero gives RESULT_CANCELED, so the caller sees no change.
        if (progressValue > 0) {
            parent.parent.activity.setResult(Activity.RESULT_OK, intent);
            if (parent.parent.activity.sectionType == 4)
                Utils.startBackgroundTask();
        }
        else
            parent.parent.activity.setResult(Activity.RESULT_CANCELED, intent);
        // The activity finishes in both branches, after its result is set.
        parent.parent.activity.finish();
    }
}
