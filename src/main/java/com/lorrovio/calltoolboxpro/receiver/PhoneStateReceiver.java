/*
 * Reacts to phone call state broadcasts to silence and block callers that match the blocker
 * filter. On ringing it decides whether to block. If so, it mutes the ring stream, turns ringer
 * vibration off after saving the old setting, and applies the chosen blocking method. Off-hook
 * while blocking starts CallBlocker's blocking. Idle restores the audio, may send an SMS
 * auto-reply based on the matched number's stored settings, saves the log, and resets the shared
 * ContactFilter. Ringing that was not hung up, off-hook without blocking, and any unknown state
 * fall through to MainService.start; the idle state always returns first.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.lorrovio.calltoolboxpro.CallBlocker;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.MainService;
import com.lorrovio.calltoolboxpro.ProviderUris;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
	/**
	 * These fields are static so the separate ringing, off-hook and idle broadcasts share them.
	 */
	public static String incomingNumber;
	private static boolean blockingCall = false;
	private static int previousVibrateMode = -1;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!CTApp.isAppEnabled()) {
			return;
		}
		
		// While MainService reports that it is running, this receiver leaves every state alone.
		if (MainService.isRunning()) {
			return;
		}
		
		final String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
			incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// Both preferences must be on before the filter is even consulted.
			blockingCall = CTApp.getBoolean("blocker") && CTApp.getBoolean("call_blocker");
			
			if (blockingCall) {
				blockingCall = ContactFilter.getInstance().matchesFilter(incomingNumber, "blocker", 4, 1, false);

				if (blockingCall) {
					// silence ringing and vibration while the blocked call rings
					CTApp.getAudioManager().setStreamMute(AudioManager.STREAM_RING, true);
					previousVibrateMode = CTApp.getAudioManager().getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
					CTApp.getAudioManager().setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);

					// If applyMode returns true, the receiver returns without starting
					// MainService; otherwise it falls through to MainService.start.
					boolean hangup = CallBlocker.applyMode(CTApp.getPrefInt("call_blocker_method"));

					if (hangup) {
						return;
					}
				}
			}
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(callState)) {
			if (blockingCall) {
				CallBlocker.startBlocking();
				return;
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(callState)) {
			if (blockingCall) {
				CTApp.getAudioManager().setStreamMute(AudioManager.STREAM_RING, false);
				blockingCall = false;
				
				// A value of -1 means no vibrate setting was saved, so none is restored.
				if (previousVibrateMode != -1) {
					CTApp.getAudioManager().setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, previousVibrateMode);
					previousVibrateMode = -1;
				}
				
				boolean reply = false;
				boolean log = true;
				String replyMsg = null; 
				try {
					// A positive cached id means the filter matched a stored number row. Reply
					// types 1 and 3 enable a call reply here, while SMSReceiver accepts 2 and 3.
					// Without a row, the reply is allowed and logging stays on. If the query
					// throws before anything is set, the reply stays off and logging stays on.
					if (ContactFilter.getInstance().getCachedId() > 0) {
						final Uri uri = ContentUris.withAppendedId(ProviderUris.numbersUri, ContactFilter.getInstance().getCachedId());
						Cursor curNumber = CTApp.getResolver().query(uri, new String[] {"blocked_call_message", "reply_type", "log" }, null, null, null);
						
						if (curNumber.moveToFirst()) {
							int replyType = curNumber.getInt(curNumber.getColumnIndex("reply_type"));
							if (replyType == 3 || replyType == 1) {
								reply = true;
								replyMsg = curNumber.getString(curNumber.getColumnIndex("blocked_call_message"));
							} else {
								reply = false;
								replyMsg = null;
							}
							
							log = curNumber.getInt(curNumber.getColumnIndex("log")) == 1;
						}
						
						curNumber.close();
					} else {
						reply = true;
					}
				} catch (Exception e) {
				}
				
				// isGlobalPhoneNumber rejects addresses an SMS reply cannot go to, such as text
				// sender names.
				if (CTApp.getBoolean("call_blocker_reply") && reply && StringUtils.isNotBlank(incomingNumber) && PhoneNumberUtils.isGlobalPhoneNumber(incomingNumber)) {
					String blockerName = CTApp.getBoolean("call_blocker_use_cus_notif") && StringUtils.isNotBlank(CTApp.getPrefString("call_blocker_notif_title")) ? CTApp
							.getPrefString("call_blocker_notif_title") : CTApp.getStringRes(R.string.blocker);
					
					// Covers the case where the string resource itself is blank.
					if (StringUtils.isBlank(blockerName)) {
						blockerName = CTApp.getStringRes(R.string.blocker);
					}
					
					// A non-blank message stored for the number takes precedence over the global
					// reply message; without a matched row, only the global message is used.
					if (ContactFilter.getInstance().getCachedId() > 0) {
						if (StringUtils.isBlank(replyMsg)) {
							replyMsg = CTApp.getPrefString("call_blocker_reply_msg");
						}
					} else {
						replyMsg = CTApp.getPrefString("call_blocker_reply_msg");
					}
						
					if (StringUtils.isNotBlank(replyMsg)) {
						boolean sent = PhoneControl.sendSms(incomingNumber, replyMsg);
						
						// Notifications are on unless the preference was explicitly set to false.
						if (CTApp.getBooleanOrDefault("call_blocker_notify", true)) {
							if (sent) {
								Notifications.showSimpleNotification(blockerName, String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_reply_msg_sent), CallBlocker.getCallerName()),
								                                     5, R.drawable.ic_main_blocker);
							} else {
								Notifications.showSimpleNotification(blockerName, CTApp.getStringRes(R.string.msg_reply_msg_send_failed), 5, R.drawable.ic_main_blocker);
							}
						}
					}
				}
				
				if (log) { 
					CallBlocker.saveBlockedLog();
				}
				
				CallBlocker.stopBlocking();
				// Clears the shared filter so the next call does not reuse this caller's cached
				// id.
				ContactFilter.resetInstance();
			}
			
			return;
		}

		// Reached for ringing that was not hung up, off-hook without blocking, and unrecognized
		// states.
		MainService.start();
	}
}
