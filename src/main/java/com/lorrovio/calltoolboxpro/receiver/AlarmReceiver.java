/*
 * Handles the app's scheduled alarm broadcasts, dispatching on the intent action to speak an
 * unread SMS, purge old call recordings, build the missed-call and unread-SMS reminder, note that
 * the reminder notification was dismissed, or end auto-answer. The reminder path goes from
 * showReminder, which checks quiet hours and posts an AlarmRetryTask on a lazily created Handler,
 * to updateReminder. That method reads the SMS inbox and call log, picks the newest item and its
 * sender, splits the counts between that sender and others, stores them in preferences and posts
 * notification 4. ReminderService.running is shared state: it is set when the notification is
 * posted and cleared when the user dismisses it or a refresh finds nothing, and refreshReminder
 * only acts while it is set.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.RecordService;
import com.lorrovio.calltoolboxpro.ReminderService;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.tools.Vibration;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Created on first use by announceSms or showReminder, so it is bound to the looper of the
	 * thread that delivers the broadcast, and then reused for later posts.
	 */
	Handler handler;

	/**
	 * Recomputes the reminder only while its notification is live. Passing true replaces the
	 * notification silently and skips the popup. Any exception is logged and not passed to the
	 * caller.
	 */
	public static void refreshReminder() {
		if (ReminderService.running) {
			try {
				updateReminder(true);
			} catch (Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
	}

	/**
	 * For sound and vibration, an absent preference means the system default, while a present one
	 * sets an explicit value: a blank sound string or a negative vibration type leaves that alert
	 * off. The LED is set only when the stored name is non-blank, is not the localized "disabled"
	 * text, and has an entry in Utils.colorValues. It then blinks 350 ms on and 1500 ms off.
	 */
	private static void applyNotificationAlerts(Notification notif,
			String defaultOrSoundPref, String ledColorPref, String vibratePref) {
		if (CTApp.hasPref(defaultOrSoundPref)) {
			String sound = CTApp.getPrefString(defaultOrSoundPref);
			if (StringUtils.isNotBlank(sound)) {
				notif.sound = Uri.parse(sound);
			}
		} else {
			notif.defaults |= Notification.DEFAULT_SOUND;
		}

		String led = CTApp.getPrefString(ledColorPref);
		if (StringUtils.isNotBlank(led)
				&& !led.equals(CTApp.getStringRes(R.string.disabled))) {
			Integer ledColor = Utils.colorValues.get(led);
			if (ledColor != null) {
				notif.ledARGB = ledColor;
				notif.flags |= Notification.FLAG_SHOW_LIGHTS;
				notif.ledOnMS = 350;
				notif.ledOffMS = 1500;
			}
		}

		if (CTApp.hasPref(vibratePref)) {
			int vibrateType = CTApp.getPrefInt(vibratePref);
			if (vibrateType >= 0) {
				notif.vibrate = Vibration.buildPattern(vibrateType);
			}
		} else {
			notif.defaults |= Notification.DEFAULT_VIBRATE;
		}
	}

	private static void showReminderNotification(String name, String number,
			long date, boolean sms, int smsCount, int missedCount,
			int otherMissedCount, int otherSmsCount, boolean refresh) {
		// The text is built as name(own counts), followed by others(counts) only when there are
		// other items. For example, missedCount 2, smsCount 1 and otherSmsCount 3 give name(2
		// <missed calls>, 1 <sms>), <others>(3 <sms>), with the wording taken from resources.
		StringBuilder text = new StringBuilder(name);
		text.append("(");
		// A count above 1 takes the plural resource, otherwise the singular, lowercased in the
		// app's default locale. The same rule is repeated for other senders below.
		if (missedCount > 0) {
			text.append(missedCount)
					.append(" ")
					.append(missedCount > 1 ? CTApp
							.getStringRes(R.string.missed_calls).toLowerCase(
									CTApp.defaultLocale)
							: CTApp.getStringRes(R.string.missed_call)
									.toLowerCase(CTApp.defaultLocale));
		}
		if (smsCount > 0) {
			if (missedCount > 0) {
				text.append(", ");
			}
			text.append(smsCount).append(" ")
					.append(CTApp.getStringRes(R.string.sms));
		}
		text.append(")");
		if ((otherMissedCount > 0) || (otherSmsCount > 0)) {
			text.append(", ")
					.append(CTApp.getStringRes(R.string.others).toLowerCase(
							CTApp.defaultLocale)).append("(");
		}
		if (otherMissedCount > 0) {
			text.append(otherMissedCount)
					.append(" ")
					.append(otherMissedCount > 1 ? CTApp
							.getStringRes(R.string.missed_calls).toLowerCase(
									CTApp.defaultLocale)
							: CTApp.getStringRes(R.string.missed_call)
									.toLowerCase(CTApp.defaultLocale));
		}
		if (otherSmsCount > 0) {
			if (otherMissedCount > 0) {
				text.append(", ");
			}
			text.append(otherSmsCount).append(" ")
					.append(CTApp.getStringRes(R.string.sms));
		}
		if ((otherMissedCount > 0) || (otherSmsCount > 0)) {
			text.append(")");
		}

		// On a refresh the ticker is null and no alerts are applied, so only the text changes
		// without a new announcement in the status bar.
		Notification notif = new Notification(R.drawable.ic_main_reminder,
				refresh ? null : text.toString(), date);
		notif.flags |= Notification.FLAG_AUTO_CANCEL;

		if (!refresh) {
			if (sms) {
				applyNotificationAlerts(notif, "reminder_sms_tone", "reminder_sms_led", "reminder_sms_vibr");
			} else {
				applyNotificationAlerts(notif, "reminder_call_tone", "reminder_call_led", "reminder_call_vibr");
			}			
		}
		Intent intent = new Intent(CTApp.getInstance(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra is 1 for an SMS reminder and 2 for a call, so MainActivity can tell them
		// apart. The sender's number is added only for SMS.
		intent.putExtra("com.lorrovio.calltoolboxpro.Reminder.notif", sms ? 1 : 2);
		intent.setAction("show_reminder");
		if (sms) {
			intent.putExtra("com.lorrovio.calltoolboxpro.Reminder.num.notif", number);
		}
		// Request code 0 makes every reminder share one PendingIntent. FLAG_UPDATE_CURRENT keeps
		// it and swaps in the new extras, while FLAG_CANCEL_CURRENT replaces it, so holders of the
		// old one can no longer send it.
		PendingIntent pending = PendingIntent.getActivity(CTApp.getInstance(),
				0, intent,
				refresh ? PendingIntent.FLAG_UPDATE_CURRENT
						: PendingIntent.FLAG_CANCEL_CURRENT);

		notif.setLatestEventInfo(CTApp.getInstance(),
				CTApp.getStringRes(R.string.reminder), text.toString(),
				pending);

		// Dismissing the notification broadcasts reminderNotifCanceled back to this receiver, and
		// onReceive then clears ReminderService.running.
		intent = new Intent(CTApp.getInstance(), AlarmReceiver.class);
		intent.setAction("com.lorrovio.calltoolboxpro.alarmre.reminderNotifCanceled");
		notif.deleteIntent = PendingIntent.getBroadcast(CTApp.getInstance(), 0,
				intent, 0);

		// The fixed id 4 makes each call replace the same notification. updateReminder removes it
		// with the same id.
		CTApp.getNotificationManager().notify(4,
				notif);

		ReminderService.running = true;
	}

	/**
	 * With clear set, all six reminder_alarm_* keys are removed; otherwise each is written. The
	 * single commit at the end covers both branches.
	 */
	private static void saveReminderState(boolean clear, String name,
			String number, int smsCount, int missedCount, int otherSmsCount,
			int otherMissedCount) {
		if (clear) {
			CTApp.removePref("reminder_alarm_name");
			CTApp.removePref("reminder_alarm_num");
			CTApp.removePref("reminder_alarm_missedcount");
			CTApp.removePref("reminder_alarm_smscount");
			CTApp.removePref("reminder_alarm_other_missedcount");
			CTApp.removePref("reminder_alarm_other_smscount");
		} else {
			CTApp.putString("reminder_alarm_name", name);
			CTApp.putString("reminder_alarm_num", number);
			CTApp.putInt("reminder_alarm_missedcount", missedCount);
			CTApp.putInt("reminder_alarm_smscount", smsCount);
			CTApp.putInt("reminder_alarm_other_missedcount",
					otherMissedCount);
			CTApp.putInt("reminder_alarm_other_smscount", otherSmsCount);
		}
		CTApp.commit();
	}

	/**
	 * Synchronized on the class, so an alarm-driven update and a refresh cannot interleave their
	 * queries and preference writes. The contact-filter preference chooses between two ways of
	 * finding the newest item and its counts.
	 */
	static synchronized void updateReminder(boolean refreshNotif) {
		Uri smsInbox = Uri.parse("content://sms/inbox/");
		long date = 0;
		String number = null;
		String name = null;
		int smsCount = 0;
		int missedCount = 0;
		int otherMissedCount = 0;
		int otherSmsCount = 0;
		boolean sms = true;

		// With reminder_maxtime 30 at 12:00, mintime is 11:30 in milliseconds, and items at or
		// before it are ignored. A setting of 0 leaves mintime at 0, so every real date passes.
		long mintime = 0;
		if (CTApp.getPrefInt("reminder_maxtime") > 0) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, -CTApp.getPrefInt("reminder_maxtime"));
			mintime = c.getTimeInMillis();
		}

		// Without the contact filter, only the newest unread SMS and the newest new missed call
		// are read, through LIMIT 1 on a descending date sort.
		if (!CTApp.getBoolean(ContactFilter.prefKey("filter_contacts_enabled",
				"reminder"))) {
			Cursor smscur = CTApp.getResolver().query(smsInbox,
					new String[] { "address", "date" },
					"read = 0", null, "date desc LIMIT 1");
			if (smscur.moveToFirst()) {
				date = smscur.getLong(1);
				if (date <= mintime) {
					// if sms date is before min time cutoff
					date = 0;
				}
			}
			Cursor callcur = CTApp.getResolver().query(
					Calls.CONTENT_URI,
					new String[] { Calls.NUMBER, Calls.DATE,
							Calls.CACHED_NAME, },
					Calls.NEW + " =  1 AND " + Calls.TYPE + "="
							+ Calls.MISSED_TYPE, null,
					Calls.DATE + " DESC LIMIT 1");
			if (callcur.moveToFirst()) {
				long calldate = callcur.getLong(1);
				// A call wins a tie with the SMS (>=) but must be newer than the cutoff. Its
				// number and cached name are used, and sms becomes false.
				if (calldate >= date) {
					if (calldate > mintime) {
						date = calldate;
						number = callcur.getString(0);
						name = callcur.getString(2);
						sms = false;
					}
				}
			}
			// If date is set and sms is still true, the SMS won. Its cursor is still on the first
			// row, so the address is read here, before both cursors close, and the name is looked
			// up in contacts.
			if (date > 0) {
				if (sms) {
					number = smscur.getString(0);
					if (StringUtils.isNotBlank(number)) {
						name = ContactUtils.getContactName(number);
					}
				}
			}
			smscur.close();
			callcur.close();
			// A blank number, or one that is not a global phone number, is counted with the
			// unknown-sender helpers; any other number is counted per number.
			if (StringUtils.isBlank(number) || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
				missedCount = ContactUtils.countUnknownMissedCalls(number);
				smsCount = ContactUtils.countUnreadSmsUnknown(number);
			} else {
				missedCount = ContactUtils.countNewMissedCalls(number);
				smsCount = ContactUtils.countUnreadSms(number);				
			}
			// Passing null gives the totals, so the others are the totals minus this sender's
			// counts. For example, 5 new missed calls with 2 from the sender leaves 3 others.
			otherMissedCount = ContactUtils.countNewMissedCalls(null)
					- missedCount;
			otherSmsCount = ContactUtils.countUnreadSms(null) - smsCount;
		} else {
			// With the filter on, every unread SMS is scanned newest first while its type is
			// enabled. latestsmsdate stays 0 until the first match inside the window.
			long latestsmsdate = 0;
			String latestsmsnum = null;
			String latestsmsname = null;
			ContactFilter filter = ContactFilter.getInstance();
			if (CTApp.getBoolean("reminder_sms")) {
				Cursor smscur = CTApp.getResolver().query(smsInbox,
						new String[] { "address", "date" },
						"read = 0", null, "date desc");
				while (smscur.moveToNext()) {
					String smsnum = smscur.getString(0);
					long smsdate = smscur.getLong(1);
					// the first matching sms inside the time window becomes the latest one
					if (latestsmsdate <= 0 && smsdate > mintime) {
						// Unread messages in the window that do not match the filter before the
						// first match count as others. A matched sender with no contact name shows
						// its number.
						if (filter.matchesFilter(smsnum, "reminder",
								6, 0, true)) {
							if (StringUtils.isNotBlank(smsnum)) {
								latestsmsname = filter
										.getContactName(smsnum);
								if (StringUtils.isBlank(latestsmsname)) {
									latestsmsname = smsnum;
								}
							} 
							smsCount++;
							latestsmsdate = smsdate;
							latestsmsnum = smsnum;
						} else {
							otherSmsCount++;
						}
					} else {
						// After a latest message is chosen, and for messages at or before the
						// cutoff, a message counts toward the chosen sender when its number is
						// equal or PhoneNumberUtils.compare matches. Blank numbers always count as
						// others.
						if (StringUtils.isNotBlank(smsnum)) {
							if (StringUtils.isNotBlank(latestsmsnum) &&
									(latestsmsnum.equals(smsnum) || 
									PhoneNumberUtils.compare(latestsmsnum, smsnum))) {
								smsCount++;
							} else {
								otherSmsCount++;
							}
						} else {
							otherSmsCount++;
						}
					}
				}
				smscur.close();
			}
			String latestcallnum = null;
			String latestcallname = null;
			if (CTApp.getBoolean("reminder_call")) {
				Cursor callcur = CTApp.getResolver().query(
						Calls.CONTENT_URI,
						new String[] { Calls.NUMBER, Calls.DATE,
								Calls.CACHED_NAME, },
						Calls.NEW + " =  1 AND " + Calls.TYPE + "="
								+ Calls.MISSED_TYPE, null,
						Calls.DATE + " DESC");
				// The call scan follows the same rules but uses the shared date as its "latest
				// chosen" marker, and it takes the cached name from the call log.
				while (callcur.moveToNext()) {	
					String callnum = callcur.getString(0);
					long calldate = callcur.getLong(1);
					if (date <= 0 && calldate > mintime) {
						if (filter.matchesFilter(callnum, "reminder",
								6, 0, true)) {
							latestcallname = callcur.getString(2);
							missedCount++;
							date = calldate;
							latestcallnum = callnum;
						} else {
							otherMissedCount++;
						}
					} else {
						if (StringUtils.isNotBlank(callnum)) {
							if (StringUtils.isNotBlank(latestcallnum) &&
									(latestcallnum.equals(callnum) || 
									PhoneNumberUtils.compare(latestcallnum, callnum))) {
								missedCount++;
							} else {
								otherMissedCount++;
							}
						} else {
							otherMissedCount++;
						}
					}
				}
				callcur.close();
			}

			// When both types are enabled, the call wins ties. With only SMS enabled its date is
			// used, and in the remaining case the call result stands.
			if (CTApp.getBoolean("reminder_sms") && CTApp.getBoolean("reminder_call")) {
				if (date >= latestsmsdate) {
					sms = false;
				} else {
					sms = true;
					date = latestsmsdate;
				}
			} else if (CTApp.getBoolean("reminder_sms")) {
				sms = true;
				date = latestsmsdate;
			} else {
				sms = false;
			}
			// The scan counts only the enabled type, so the other type's counts for the chosen
			// sender are recomputed through ContactUtils, as in the unfiltered branch. The scanned
			// counts for the chosen type are kept.
			if (date > 0) {
				if (sms) {
					if (StringUtils.isBlank(latestsmsnum) 
							|| !PhoneNumberUtils.isGlobalPhoneNumber(latestsmsnum)) {
						missedCount = ContactUtils.countUnknownMissedCalls(latestsmsnum);
					} else {
						missedCount = ContactUtils.countNewMissedCalls(latestsmsnum);						
					}
					otherMissedCount = ContactUtils.countNewMissedCalls(null)
							- missedCount;
					name = latestsmsname;
					number = latestsmsnum;
				} else {
					name = latestcallname;
					number = latestcallnum;
					if (StringUtils.isBlank(number) || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
						smsCount = ContactUtils.countUnreadSmsUnknown(number);
					} else {
						smsCount = ContactUtils.countUnreadSms(number);						
					}
					otherSmsCount = ContactUtils.countUnreadSms(null) - smsCount;
				}
			} else {
				// When nothing falls inside the window, all four counts are reset to zero.
				otherMissedCount = 0;
				otherSmsCount = 0;
				missedCount = 0;
				smsCount = 0;
			}
		}

		if (date > 0) {
			// The display name falls back to the number, and then to the lowercased "hidden"
			// string.
			if (!StringUtils.isNotBlank(name)) {
				if (StringUtils.isNotBlank(number)) {
					name = number;
				} else {
					name = CTApp.getStringRes(R.string.hidden)
							.toLowerCase(CTApp.defaultLocale);
				}
			}

			saveReminderState(false, name, number, smsCount, missedCount,
					otherSmsCount, otherMissedCount);

			// The popup is considered only for alarm-driven updates. It is shown at once when the
			// screen is on and unlocked and no call is active; otherwise the
			// reminder_alarm_show_win flag is stored instead.
			if (!refreshNotif && CTApp.getBoolean("reminder_popup")) {
				if (PhoneControl.isScreenOnUnlocked()
						&& !PhoneControl.isPhoneBusy()) {
					ScreenOnReceiver.showReminderPopup();
				} else {
					CTApp.putBooleanAndCommit(
							"reminder_alarm_show_win", true);
				}
			}

			showReminderNotification(name, number, date, sms, smsCount,
					missedCount, otherMissedCount, otherSmsCount, refreshNotif);

			// The wake lock is acquired only if it is not already held, and a release task is
			// scheduled after 9000 ms, so repeated reminders do not stack acquisitions.
			if (CTApp.getBoolean("reminder_screen")) {
				if (!PhoneControl.getWakeUpWakeLock().isHeld()) {
					PhoneControl.getWakeUpWakeLock().acquire();
					new WakeLockReleaseTask().scheduleAfter(9000);
				}
			}

			// The service is started and the next reminder alarm is scheduled at the configured
			// interval, so the reminder repeats while items are still pending.
			ReminderService.start();

			AlarmScheduler.scheduleReminderAlarm(
					Utils.getReminderIntervalMillis(), false, 0);
		} else {
			// When nothing is pending, a refresh removes notification 4, clears the running flag,
			// stops the service and clears the popup flag. In both cases the last alarm time and
			// the saved reminder state are cleared.
			if (refreshNotif) {
				Notifications.cancelNotification(4);
				ReminderService.running = false;
				ReminderService.stop();
				CTApp.putBooleanAndCommit(
						"reminder_alarm_show_win",
						false);
			}

			CTApp.removeAndCommit("reminder_alarm_last_time");
			saveReminderState(true, null, null, 0, 0, 0, 0);
		}
	}

	/**
	 * Runs only while the app, the announcer and SMS announcing are on and announcer_sms_times is
	 * not 1; otherwise the stored alarm data is cleared. During a call, AlarmWaitTask is posted to
	 * run again after 4000 ms. Speech happens only in normal ringer mode, and other modes leave
	 * the stored data in place.
	 */
	final void announceSms() {
		if (CTApp.isAppEnabled() && CTApp.getBoolean("announcer")
				&& CTApp.getBoolean("announcer_sms")
				&& CTApp.getPrefInt("announcer_sms_times") != 1) {
			if (PhoneControl.isPhoneBusy()) {
				if (handler == null) {
					handler = new Handler();
				}

				AlarmWaitTask waitTask = new AlarmWaitTask(this);
				handler.postDelayed(waitTask, 4000);
			} else if (CTApp.getAudioManager().getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				String number = CTApp.getPrefString("tts_alarm_num");
				String name = CTApp.getPrefString("tts_alarm_name");
				String content = CTApp.getPrefString("tts_alarm_content");
				// When no count has been stored, Integer.MAX_VALUE - 1 is passed on to
				// SmsAnnouncer.
				Integer count = CTApp.getInt("tts_alarm_count",
						Integer.MAX_VALUE - 1);
				boolean isNumber = CTApp.getBooleanOrDefault(
						"tts_alarm_isnum", false);

				if (number != null && name != null) {
					// The message is spoken only if it is still unread; once it has been read, the
					// stored alarm data is cleared instead.
					if (!ContactUtils.isSmsRead(number, true)) {
						new SmsAnnouncer(number, name, content, isNumber,
								count, false, true);
					} else {
						SmsAnnouncer.clearAlarmPrefs();
					}
				}
			}
		} else {
			SmsAnnouncer.clearAlarmPrefs();
		}
	}

	public void cleanRecordings(Context c) {
		if (CTApp.isAppEnabled() && CTApp.getBoolean("recorder")) {
			// During a call the cleanup is put off by 15 minutes. Otherwise old recordings are
			// deleted and the next automatic cleanup is scheduled.
			if (PhoneControl.isPhoneBusy()) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MINUTE, 15);
				AlarmScheduler.scheduleCleanRecording(calendar
						.getTimeInMillis());
			} else {
				Utils.cleanOldRecordings();
				RecordService.scheduleAutoClean();
			}
		}
	}

	/**
	 * Inside quiet hours, which need both bounds set, a reminder is scheduled for the end of the
	 * quiet period and nothing is shown now. When the feature is off, or both types are off, the
	 * repeating reminder alarm is cancelled.
	 */
	public void showReminder(Context c) {
		if (CTApp.isAppEnabled() && CTApp.getBoolean("reminder")
				&& (CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms"))) {
			if (CTApp.getBoolean("reminder_quiet")) {
				String quietStart = CTApp
						.getPrefString("reminder_quiet_start");
				String quietEnd = CTApp.getPrefString("reminder_quiet_end");
				if (StringUtils.isNotBlank(quietStart)
						&& StringUtils.isNotBlank(quietEnd)) {
					if (Utils.isInTimeRange(quietStart, quietEnd)) {
						Utils.scheduleQuietEndReminder();
						return;
					}
				}
			}

			if (handler == null) {
				handler = new Handler();
			}

			AlarmRetryTask retryTask = new AlarmRetryTask(this);
			handler.post(retryTask);
		} else {
			AlarmScheduler.cancelReminderAlarm();
		}
	}

	/**
	 * Removes notification 2 and turns off the auto_answer setting, so the timeout ends
	 * auto-answer.
	 */
	public void autoAnswerTimeout(Context c) {
		Notifications
				.cancelNotification(2);
		CTApp.putBooleanAndCommit("auto_answer", false);
	}

	/**
	 * A null intent, a null action and any unknown action are all ignored. reminderNotifCanceled
	 * comes from the notification's delete intent.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.lorrovio.calltoolboxpro.alarmre.speakSMS")) {
					announceSms();
				} else if (action.equals("com.lorrovio.calltoolboxpro.alarmre.cleanRec")) {
					cleanRecordings(c);
				} else if (action.equals("com.lorrovio.calltoolboxpro.alarmre.reminderNotif")) {
					showReminder(c);
				} else if (action
						.equals("com.lorrovio.calltoolboxpro.alarmre.reminderNotifCanceled")) {
					ReminderService.running = false;
				} else if (action.equals("com.lorrovio.calltoolboxpro.alarmre.autoAnswerTimeout")) {
					autoAnswerTimeout(c);
				}
			}
		}
	}
}
