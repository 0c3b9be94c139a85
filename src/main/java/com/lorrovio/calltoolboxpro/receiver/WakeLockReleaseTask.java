/*
 * Scheduled task that releases the shared wake-up wake lock, checking isHeld first so release is
 * called only on a held lock.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class WakeLockReleaseTask extends ScheduledTask {

	@Override
	public void run() {
		if(PhoneControl.getWakeUpWakeLock().isHeld()){
			PhoneControl.getWakeUpWakeLock().release();
		}
	}
	
}
