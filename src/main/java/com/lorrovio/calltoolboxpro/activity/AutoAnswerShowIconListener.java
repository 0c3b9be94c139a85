/*
 * Keeps the auto-answer status notification in step with the show-icon preference as it is
 * toggled.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Notifications;

class AutoAnswerShowIconListener implements Preference.OnPreferenceChangeListener {
    final AutoAnswerSettingsFragment fragment;

    AutoAnswerShowIconListener(AutoAnswerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Acts only while auto answer itself is on. Switching this option on shows the running
        // notification; switching it off cancels notification 2.
        if (CTApp.getBoolean("auto_answer")) {
            // newValue carries the switch's new state as a Boolean.
            if ((Boolean) newValue) {
                Notifications.showAutoAnswerNotification(CTApp.getStringRes(R.string.msg_auto_answer_running));
            } else {
                Notifications.cancelNotification(2);
            }
        }
        // Always returns true, so the new value is saved even while auto answer is off and no
        // notification changes.
        return true;
    }
}
