/*
 * Arms the repeating important-call alarm for the current incoming caller. It reads the number
 * from PhoneStateReceiver's static field and the label from CallMonitor.callerLabel. It stores
 * both with a zeroed alarm count and the current time under the important_call_alarm keys, then
 * schedules the alarm, using the important_call_notify_rep setting as the interval.
 */
package com.lorrovio.calltoolboxpro;

import android.os.Bundle;

import com.lorrovio.calltoolboxpro.receiver.PhoneStateReceiver;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ImportantCallAlarmArmTask extends ScheduledTask {
    final CallMonitor callService;

    ImportantCallAlarmArmTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // The alarm is armed only when the incoming number has at least one counted call.
        if (Utils.countCallsForNumber(PhoneStateReceiver.incomingNumber) > 0) {
            // The count reset and caller details are committed before the alarm is scheduled.
            CTApp.putInt("important_call_alarm_count", 0);
            // The number is read when the task runs, so it reflects
            // PhoneStateReceiver.incomingNumber at that moment, not when the task was created.
            CTApp.putString("important_call_alarm_number", PhoneStateReceiver.incomingNumber);
            CTApp.putString("important_call_alarm_name", CallMonitor.callerLabel);
            CTApp.putLong("important_call_alarm_time", Utils.currentTimeMillis());
            CTApp.commit();
            Bundle extras = new Bundle();
            // The preference is in minutes: 5 gives 5 × 60 × 1000 = 300000 ms. The extras bundle
            // is empty.
            AlarmScheduler.scheduleImportantCallAlarm(extras, CTApp.getPrefInt("important_call_notify_rep") * 60 * 1000, 0);
        }
    }
}
