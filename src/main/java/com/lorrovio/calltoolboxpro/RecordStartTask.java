/*
 * Delayed task that sends the recording service its start action, but only if a call is still in
 * progress when the task runs.
 */
package com.lorrovio.calltoolboxpro;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class RecordStartTask extends ScheduledTask {

    @Override
    public void run() {
        if (PhoneControl.isInCall()){
            Intent recorderIntent = new Intent(CTApp.getInstance(), RecordService.class);
            recorderIntent.setAction("action_start");
            CTApp.getInstance().startService(recorderIntent);
        }
    }
}
