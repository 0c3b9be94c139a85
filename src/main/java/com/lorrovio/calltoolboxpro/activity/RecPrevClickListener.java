/*
 * Previous button handler for recording details: it queries the recording before the current date
 * within the current search string, shows it with direction flag 0, or shows a toast when none
 * exists.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.database.Cursor;
import android.view.View;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class RecPrevClickListener implements View.OnClickListener {
    final RecDetailsActivity activity;

    RecPrevClickListener(RecDetailsActivity recordingDetailsActivity) {
        this.activity = recordingDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        Cursor c = CallToolboxDatabase.getInstance(CTApp.getInstance()).getAdjacentRecording(this.activity.recDate, false, this.activity.searchString);
        if (c.moveToFirst()) {
            this.activity.showRecording(c, Integer.valueOf(0));
        } else {
            ToastUtils.showToast(R.string.msg_no_prev_rec);
        }
        // Closed on both branches, and only after showRecording has used the row.
        c.close();
    }
}
