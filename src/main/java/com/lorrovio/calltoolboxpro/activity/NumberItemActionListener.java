/*
 * Handles the choice made in a dialog for one entry, identified by its number id and cursor
 * position in FilterNumbersListActivity. Choice 0 opens the editor, 1 deletes the entry, 2
 * composes an SMS and 3 dials the number; any other index does nothing.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

/**
 * 打开编辑号码列表项如拨打、发短信、删除、编辑等的监听器
 */
class NumberItemActionListener implements  android.content.DialogInterface.OnClickListener {

    final FilterNumbersListActivity activity;

    /**
     * numberId drives edit and delete, while position is used to read the phone number from the
     * activity's cursor.
     */
    private final long numberId;
    private final int position;

    NumberItemActionListener(FilterNumbersListActivity activity, long numberId, int position) {
        this.activity = activity;
        this.numberId = numberId;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The editor class depends on blockerMode. The editRequest code marks this result when it
            // comes back.
            Intent intent = new Intent(activity, activity.blockerMode ? BlockerEditNumberActivity.class : EditNumberActivity.class);
            // The editor receives the id, a title and the section type as extras, so it edits the
            // entry within the same section.
            intent.putExtra("com.lorrovio.calltoolboxpro.number_list_extra_edit_num_id", numberId);
            intent.putExtra("com.lorrovio.calltoolboxpro.number_list_extra_title", CTApp.getStringRes(R.string.edit_number));
            intent.putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", activity.sectType);

            activity.startActivityForResult(intent, activity.editRequest);
        } else if (which == 1) {
            // The list is refiltered and a toast is shown only when the delete reports success;
            // otherwise nothing on screen changes.
            boolean result = ContactUtils.deleteEntryByIdAndSect(numberId, activity.sectType);
            if (result) {
                activity.applyFilter();
                ToastUtils.showToastText(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_item_deleted), CTApp.getStringRes(R.string.number)));
            }
        } else if (which == 2) {
            // The cursor is moved to the saved position first, because column 2 of the current row
            // holds the number, as in NumberListAdapter.bindView.
            activity.numberCursor.moveToPosition(position);
            String number = activity.numberCursor.getString(2);
            PhoneControl.openSmsComposer(number);
        } else if (which == 3) {
            // This is the same number lookup as the SMS branch, followed by dialing.
            activity.numberCursor.moveToPosition(position);
            String number = activity.numberCursor.getString(2);
            PhoneControl.dialNumber(number);
        }
    }

}
