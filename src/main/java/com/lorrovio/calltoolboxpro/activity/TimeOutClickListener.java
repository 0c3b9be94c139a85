/*
 * Opens a time picker for the auto-answer time-out. The picker starts at the stored time when the
 * time-out is enabled, or at the current time otherwise. The chosen hour and minute go to an
 * AutoAnswerTimeTask tied to the preference.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.TimePref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

import java.text.SimpleDateFormat;
import java.util.Date;

class TimeOutClickListener implements Preference.OnPreferenceClickListener {
    final AutoAnswerSettingsFragment fragment;
    private final Preference preference;

    TimeOutClickListener(AutoAnswerSettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // HH:mm gives a 24-hour, zero-padded time such as 07:05, the form then parsed by TimePref.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        int hh;
        int mm;
        boolean enabled = CTApp.getBoolean("auto_answer_time_out_enabled");
        String time;
        if (enabled) {
            time = CTApp.getPrefString("auto_answer_time_out");
            hh = TimePref.parseHour(time);
            mm = TimePref.parseMinute(time);
        } else {
            // No stored time-out yet: start the picker at the current time
            time = timeFormat.format(new Date());
        }

        hh = TimePref.parseHour(time);
        mm = TimePref.parseMinute(time);

        // The task receives this.preference, not the clicked argument.
        AutoAnswerTimeTask task = new AutoAnswerTimeTask(this, hh, mm, this.preference);
        Dialogs.showTimeDialog(CTApp.getStringRes(R.string.auto_answer_time_out_title), task, enabled, CTApp.getBoolean("auto_answer"));
        return true;
    }
}
