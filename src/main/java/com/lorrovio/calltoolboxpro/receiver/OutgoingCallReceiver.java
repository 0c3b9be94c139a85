/*
 * Stores the dialed number from each outgoing-call broadcast in a public static field, but only
 * while the app is enabled.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.CTApp;

public class OutgoingCallReceiver extends BroadcastReceiver {
	public static String outgoingNumber;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (CTApp.isAppEnabled()) {
			outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
	}
}
