/*
 * Run for the ServiceContentObserver owner: it reads the number that ImportantCallAlarmArmTask
 * saved and stops the important-call alarm once that number has no new missed calls.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

/**
 * When the configured number has no new missed calls, cancels notification 3 and stops
 * ImportantCallService.
 */
class ImportantCallAlarmClearTask extends ScheduledTask {

    final ServiceContentObserver owner;

    ImportantCallAlarmClearTask(ServiceContentObserver paramContentObserver){
        this.owner = paramContentObserver;
    }

    @Override
    public void run() {
        String phoneNumber = CTApp.getPrefString("important_call_alarm_number");
        // A blank or missing number skips the check, so the notification and the service are left
        // as they are.
        if (StringUtils.isNotBlank(phoneNumber)) {
            //check new missed calls
            int count = ContactUtils.countNewMissedCalls(phoneNumber);
            // Any positive count keeps the notification and the service running until a later
            // check.
            if (count == 0) {
                Notifications.cancelNotification(3);
                ImportantCallService.stop();
            }
        }
        // Always runs, with or without a number, so the observer can schedule another check.
        owner.pending = false;
    }
}
