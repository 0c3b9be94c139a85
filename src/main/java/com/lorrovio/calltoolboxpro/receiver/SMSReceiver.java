/*
 * Handles incoming SMS: rebuilds the message parts from the broadcast and takes the sender from
 * the first part. A sender that matches the SMS blocker filter has the broadcast aborted, the
 * message logged, an optional auto-reply sent and a notification shown, and nothing else happens.
 * Otherwise, in normal ringer mode the message is announced, or only its sender is handed to
 * MainService when the service is running. A reminder alarm is scheduled if none is set.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.lorrovio.calltoolboxpro.CallBlocker;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.MainService;
import com.lorrovio.calltoolboxpro.ProviderUris;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SMSReceiver extends BroadcastReceiver {
	
	/**
	 * Returns null for a blank address, so no contact lookup is made.
	 */
	private String resolveName(final String address, final ContactFilter filter) {
		return StringUtils.isNotBlank(address) ? filter.getContactName(address) : null;
	}

	/**
	 * Joins multipart bodies in arrival order. For example, parts "Hel" and "lo" give "Hello".
	 */
	private String joinMessages(final List<SmsMessage> messages) {
		final StringBuilder builder = new StringBuilder();

		for (final SmsMessage message : messages) {
			builder.append(message.getMessageBody());
		}

		return builder.toString();
	}

	/**
	 * Works like the call blocker's idle handling, but reply types 2 and 3 enable an SMS reply.
	 * The log entry is written before any reply is sent, so it is kept even when sending fails.
	 */
	private void logAndReply(final ContactFilter filter, final String smsMessage, final String address, final String name) {
		boolean reply = false;
		boolean log = true;
		String replyMsg = null;

		try {
			if (filter.getCachedId() > 0) {
				final Uri uri = ContentUris.withAppendedId(ProviderUris.numbersUri, filter.getCachedId());
				final Cursor curNumber = CTApp.getResolver().query(uri, new String[] {"blocked_sms_message", "reply_type", "log" }, null, null, null);

				if (curNumber.moveToFirst()) {
					final int type = curNumber.getInt(curNumber.getColumnIndex("reply_type"));
					if (type == 3 || type == 2) {
						reply = true;
						replyMsg = curNumber.getString(curNumber.getColumnIndex("blocked_sms_message"));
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
		} catch (final Exception e) {
		}

		if (log) {
			ContactUtils.insertEntryWithMessage(name, address, smsMessage);
		}

		if (CTApp.getBoolean("sms_blocker_reply") && reply && StringUtils.isNotBlank(address) && PhoneNumberUtils.isGlobalPhoneNumber(address)) {
			if (filter.getCachedId() > 0) {
				if (StringUtils.isBlank(replyMsg)) {
					replyMsg = CTApp.getPrefString("sms_blocker_reply_msg");
				}
			} else {
				replyMsg = CTApp.getPrefString("sms_blocker_reply_msg");
			}

			if (StringUtils.isNotBlank(replyMsg)) {
				PhoneControl.sendSms(address, replyMsg);
			}
		}
	}

	/**
	 * Uses notification id 5, the same id as the call blocker's reply notices, so each replaces
	 * the other. Sound, lights and vibration follow the call blocker preferences.
	 */
	public static final void showBlockerNotification(final String caller) {
		final String title = CTApp.getBoolean("sms_blocker_use_cus_notif") && StringUtils.isNotBlank(CTApp.getPrefString("sms_blocker_notif_title")) ? CTApp
				.getPrefString("sms_blocker_notif_title") : CallBlocker.buildNotifTitle(CTApp.getStringRes(R.string.sms_blocker));
		final String message = buildNotificationContent(caller);
		final Intent intent = new Intent(CTApp.getInstance(), MainActivity.class);
		intent.putExtra("com.lorrovio.calltoolboxpro.blocker.notif", true);
		// NEW_TASK lets the activity start from outside an activity, and CLEAR_TOP reuses an
		// existing MainActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("show_blocker");

		final Notification notification = new Notification(R.drawable.ic_main_blocker,
				message, Utils.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (CTApp.getBoolean("call_blocker_notif_sound")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}

		if (CTApp.getBoolean("call_blocker_notif_vibr")) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// CANCEL_CURRENT replaces any earlier pending intent so the current extras are delivered.
		final PendingIntent pendingIntent = PendingIntent.getActivity(CTApp.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(CTApp.getInstance(), title, message, pendingIntent);
		CTApp.getNotificationManager().notify(5, notification);
	}

	/**
	 * resolveAnnouncerName yields a name followed by a Boolean. A null or blank name ends the call
	 * before the pending speak-SMS alarm is cancelled.
	 */
	public static void handleSms(final String smsMessage, final String senderNo) {
		final Object[] nameAndLanguage = ContactUtils.resolveAnnouncerName(senderNo);
		// The shared filter keeps this sender's name cached; cleared as at the end of a call.
		ContactFilter.resetInstance();

		if (nameAndLanguage == null || nameAndLanguage[0] == null || !StringUtils.isNotBlank((String) nameAndLanguage[0])) {
			return;
		}

		AlarmScheduler.cancelSpeakSmsAlarm();

		new SmsAnnouncer(senderNo, nameAndLanguage[0].toString(), smsMessage, ((Boolean) nameAndLanguage[1]).booleanValue());
	}

	private static String buildNotificationContent(final String caller) {
		if (CTApp.getBoolean("sms_blocker_use_cus_notif") && StringUtils.isNotBlank(CTApp.getPrefString("sms_blocker_notif_content"))) {
			// Replaces every "%s" literally. For example, "Blocked: %s" with "555" becomes
			// "Blocked: 555".
			return CTApp.getPrefString("sms_blocker_notif_content").replace("%s", caller);
		}

		return String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_sms_from_blocked), caller);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!CTApp.isAppEnabled()) {
			return;
		}

		final boolean smsBlockerEnabled = CTApp.getBoolean("blocker") && CTApp.getBoolean("sms_blocker");
		final boolean smsAnnouncerEnabled = CTApp.getBoolean("announcer") && CTApp.getBoolean("announcer_sms");
		final boolean smsReminderEnabled = CTApp.getBoolean("reminder") && CTApp.getBoolean("reminder_sms");
		String senderNo = null;

		// Returns unless at least one of the announcer, reminder or blocker features is on.
		if (intent == null || !CTApp.isAppEnabled() || (!smsAnnouncerEnabled && !smsReminderEnabled && !smsBlockerEnabled)) {
			return;
		}

		final Bundle extras = intent.getExtras();

		if (extras == null) {
			return;
		}

		// Each element is the raw bytes of one message part.
		final Object[] pdus = (Object[]) extras.get("pdus");

		if (pdus == null || pdus.length <= 0) {
			return;
		}

		final List<SmsMessage> messages = new ArrayList<SmsMessage>();

		for (int i = 0; i < pdus.length; i++) {
			messages.add(SmsMessage.createFromPdu((byte[]) pdus[i]));
		}

		// The sender can be null; the blocker check receives it as is.
		senderNo = messages.get(0).getOriginatingAddress();
		String smsMessage = null;

		final ContactFilter filter = new ContactFilter();

		if (smsBlockerEnabled && filter.matchesFilter(senderNo, "blocker", 4, 2, false)) {
			// This takes effect only on an ordered broadcast and keeps lower-priority receivers
			// from seeing the message.
			this.abortBroadcast();
			smsMessage = joinMessages(messages);
			final String name = resolveName(senderNo, filter);
			logAndReply(filter, smsMessage, senderNo, name);
			if (CTApp.getBooleanOrDefault("sms_blocker_notify", true))
				showBlockerNotification(StringUtils.isBlank(name) ? StringUtils.isNotBlank(senderNo) ? senderNo : CTApp.getStringRes(R.string.unknown) : name);
			filter.reset();
			return;
		}

		// Announcing and reminders both need a sender.
		if (senderNo == null) {
			return;
		}
		
		final int ringerMode = CTApp.getAudioManager().getRingerMode();

		if (smsAnnouncerEnabled && ringerMode == AudioManager.RINGER_MODE_NORMAL && StringUtils.isNotBlank(senderNo)) {
			if (!MainService.isRunning()) {
				handleSms(joinMessages(messages), senderNo);
			} else {
				// Only the sender is handed over; the message body is not kept.
				MainService.pendingSender = senderNo;
			}
		}

		// Scheduled once; further messages do not reschedule while a reminder alarm is set.
		if (smsReminderEnabled && !AlarmScheduler.isReminderAlarmSet()) {
			AlarmScheduler.scheduleReminderAlarm(Utils.getReminderIntervalMillis(), false, 0);
		}
	}
}
