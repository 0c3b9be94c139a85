/*
 * Runs a schedule entry once the phone is idle, polling every 5 seconds on the receiver's handler.
 * When it runs, it passes along the receiver's stored action.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

class ScheduleTask implements Runnable {
	private final long alarmId;
	final ScheduleAlarmReceiver receiver;
	
	ScheduleTask(ScheduleAlarmReceiver receiver, long alarmId) {
		this.receiver = receiver;
		this.alarmId = alarmId;
	}

	@Override
	public void run() {
		if(PhoneControl.isPhoneBusy()){
			receiver.handler.postDelayed(this, 5000L);
		}else{
			receiver.handleScheduleEntry(alarmId, receiver.action);
		}
	}
}
