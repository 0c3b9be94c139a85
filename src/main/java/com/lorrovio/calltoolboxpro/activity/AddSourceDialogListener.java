/*
 * Passes the item chosen in FilterNumbersListActivity's add dialog on to its launchAddSource
 * method; the listener keeps no other state.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;

/**
 * 号码管理器添加号码对话框的监听器
 */
class AddSourceDialogListener implements DialogInterface.OnClickListener {

    final FilterNumbersListActivity activity;

    AddSourceDialogListener(FilterNumbersListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item in the add dialog, passed on to launchAddSource
        // unchanged.
        activity.launchAddSource(which);
    }
}
