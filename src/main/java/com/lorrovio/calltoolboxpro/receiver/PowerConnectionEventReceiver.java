/*
 * Broadcast receiver that creates a new Handler for each broadcast and posts a PowerEventTask with
 * the intent on it. The task reuses that handler to repost itself while the phone is busy.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class PowerConnectionEventReceiver extends BroadcastReceiver {

	final PowerConnectionReceiver receiver;
	Handler handler;

	PowerConnectionEventReceiver(PowerConnectionReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler = new Handler();
		handler.post(new PowerEventTask(this, intent));
	}
}
