/*
 * Reschedules the spoken SMS announcement alarm when run, but only while SMS announcing is enabled
 * and its repeat count is not 1.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

class AnnouncerSmsAlarmTask extends ScheduledTask {
    final AnnouncerSmsPauseChangeListener owner;

    AnnouncerSmsAlarmTask(AnnouncerSmsPauseChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A times value of 1 skips rescheduling, while any other value, including 0, queues the
        // next alarm.
        if (CTApp.getBoolean("announcer_sms") && CTApp.getPrefInt("announcer_sms_times") != 1) {
            AlarmScheduler.scheduleSpeakSmsAlarm(new Bundle(), SmsAnnouncer.getPauseMillis(), CTApp.getPrefLong("tts_alarm_last_time"));
        }
    }
}
