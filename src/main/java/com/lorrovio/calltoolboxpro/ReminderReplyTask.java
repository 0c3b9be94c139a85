/*
 * Scheduled task that, when Utils.countCallsForNumber finds any calls for callerNumber, makes sure
 * the reminder alarm is set and may send the configured SMS reply.
 */
package com.lorrovio.calltoolboxpro;

import android.telephony.PhoneNumberUtils;

import com.lorrovio.calltoolboxpro.receiver.PhoneStateReceiver;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderReplyTask extends ScheduledTask {
    final CallMonitor callService;

    ReminderReplyTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        if (Utils.countCallsForNumber(callService.callerNumber) > 0) {
            // The alarm is scheduled only when none is set, so repeated runs do not schedule it
            // again.
            if (!AlarmScheduler.isReminderAlarmSet()) {
                AlarmScheduler.scheduleReminderAlarm(Utils.getReminderIntervalMillis(), false, 0);
            }
            // The SMS needs four things: the option on, at least 20000 ms since callStartTime, a
            // non-blank message, and a number PhoneNumberUtils accepts as global.
            if (CTApp.getBoolean("reminder_call_reply") && Utils.currentTimeMillis() - callService.callStartTime >= 20000 && StringUtils.isNotBlank(CTApp.getPrefString("reminder_call_reply_msg")) && PhoneNumberUtils.isGlobalPhoneNumber(PhoneStateReceiver.incomingNumber)) {
                // The count above uses callerNumber, but the SMS checks use
                // PhoneStateReceiver.incomingNumber, and the reply goes out only if that number
                // has new missed calls.
                if (ContactUtils.countNewMissedCalls(PhoneStateReceiver.incomingNumber) > 0) {
                    PhoneControl.sendSms(PhoneStateReceiver.incomingNumber, CTApp.getPrefString("reminder_call_reply_msg"));
                }
            }
        }
    }
}
