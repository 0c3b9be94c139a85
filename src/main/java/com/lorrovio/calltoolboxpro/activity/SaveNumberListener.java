/*
 * Validates and saves the number form of EditNumberActivity when the save menu item is clicked. It
 * either updates the entry being edited or inserts a new one into the activity's section. The item
 * is disabled while this runs. Each validation failure re-enables it, shows a toast and focuses
 * the number field. Success returns the ContactDTO built from the form as a RESULT_OK extra and
 * finishes the activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

/**
 * 保存号码菜单点击的监听器
 *
 */
class SaveNumberListener implements MenuItem.OnMenuItemClickListener {

    final EditNumberActivity activity;

    SaveNumberListener(EditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Disabling the item first blocks a second save while this one runs, and every failure
        // path re-enables it.
        menuItem.setEnabled(false);

        String name = activity.nameInput.getText().toString().trim();
        String number = activity.numberInput.getText().toString().trim();
        // 去除分隔符
        number = PhoneNumberUtils.stripSeparators(number);

        int matchCriteria = activity.matchSpinner.getSelectedItemPosition();
        // 没有选择项时使用 0
        matchCriteria = matchCriteria == AdapterView.INVALID_POSITION ? 0 : matchCriteria;

        // Blank numbers are rejected first, and isGlobalPhoneNumber then rejects anything not
        // shaped like a phone number.
        if (StringUtils.isBlank(number)) {
            menuItem.setEnabled(true);
            ToastUtils.showToast(R.string.err_empty_number);
            activity.numberInput.requestFocus();
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            menuItem.setEnabled(true);
            ToastUtils.showToast(R.string.err_invalid_phonenumber);
            activity.numberInput.requestFocus();
        } else {
            ContactDTO contact = new ContactDTO();
            contact.setName(name);
            contact.setNum(number);
            contact.setMatchCriteria(matchCriteria);

            ContactDTO oldContact;
            // A non-null activity.contact means an existing entry is being edited; null means a
            // new entry.
            if (activity.contact != null) {
                // A changed number must not already belong to a different entry in this section,
                // but finding the edited entry itself is allowed.
                if (!number.equals(activity.contact.getNum())) {
                    oldContact = ContactUtils.findRuleByNumber(number, activity.sectType);
                    if ((oldContact != null) && !(oldContact.getId() == activity.contact.getId())) {
                        menuItem.setEnabled(true);
                        ToastUtils.showToast(R.string.err_num_existed);
                        activity.numberInput.requestFocus();
                        return true;
                    }
                } else if (activity.sectType == 2) {
                    if (StringUtils.isNotBlank(name)
                            && !name.equalsIgnoreCase(activity.contact.getName())) {
                        CallToolboxDatabase.getInstance(CTApp.getInstance())
                                .updateRecordingNameByNumber(activity.contact.getNum(),name);
                    }    
                }

                // The edited entry keeps its checked flag, and the update is keyed by its old
                // number, so a changed number replaces the old one.
                contact.setChecked(activity.contact.getChecked());
                ContactUtils.updateContact(activity.contact.getNum(), contact, activity.sectType);
                ToastUtils.showToast(R.string.msg_num_updated);
            } else {
                // New numbers are inserted with checked set to 1, and the returned DTO mirrors
                // that.
                if (!ContactUtils.existsNumberInSect(number, activity.sectType)) {
                    ContactUtils.insertNumber(0, name, number, matchCriteria, 1, activity.sectType);
                    contact.setChecked(1);
                    ToastUtils.showToast(R.string.msg_num_saved);
                } else {
                    menuItem.setEnabled(true);
                    ToastUtils.showToast(R.string.err_num_existed);
                    activity.numberInput.requestFocus();
                    return true;
                }
            }

            // The result extra carries the DTO built from the form, so the caller sees the saved
            // name, number, match criterion and checked flag.
            Intent intent = new Intent();
            intent.putExtra("com.lorrovio.calltoolboxpro.edit.number.result", contact);
            activity.setResult(Activity.RESULT_OK, intent);

            activity.finish();
        }

        // Returns true on every path to mark the click as consumed.
        return true;
    }
}
