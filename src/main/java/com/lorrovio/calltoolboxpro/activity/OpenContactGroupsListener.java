/*
 * When the preference is clicked, opens ContactGroupsActivity for a result with request code 2 and
 * returns true to mark the click as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

/**
 * 打开联系人组列表的监听器
 */
class OpenContactGroupsListener implements Preference.OnPreferenceClickListener {

    final ContactsFilterFragment fragment;

    OpenContactGroupsListener(ContactsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.launchActivityForResult(ContactGroupsActivity.class, 2);
        return true;
    }
}
