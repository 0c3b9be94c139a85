/*
 * Reschedules the important-call alarm two seconds after a preference changes, but only when
 * AlarmScheduler reports that alarm as already set; the new value is always accepted.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

/**
 * 设置变化后延迟更新定时任务的监听器
 *
 */
class DelayedRefreshListener implements Preference.OnPreferenceChangeListener {

    final ImportantCallSettingsFragment fragment;

    DelayedRefreshListener(ImportantCallSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // 2秒之后再更新定时任务
        if (AlarmScheduler.isImportantCallAlarmSet()) {
            ImportantCallAlarmTask task = new ImportantCallAlarmTask(this);
            task.scheduleAfter(2000);
        }
        // Returning true lets the preference store the new value whether or not a refresh was
        // scheduled.
        return true;
    }

}
