/*
 * Announces an incoming SMS by voice, possibly several times with a pause between. On engine init
 * it applies the SMS volume and builds the text from announcer_sms_text or a default, with %s
 * replaced by the name. It counts this repeat and schedules an SmsSpeakTask near the end of the
 * tone. When speech ends it may schedule a ContentSpeakTask for the message body, saves state and
 * sets an alarm for the next repeat, or clears that state after the last one.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class SmsAnnouncer extends BaseAnnouncer implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	protected boolean isFollowUp;
	protected String smsText;
	protected int currentRepeat = 0;
	protected String content;

	public SmsAnnouncer(String number, String name, String content, boolean isNumber) {
		this.phoneNumber = number;
		this.name = name;
		this.content = content;
		this.isNumber = isNumber;

		isFollowUp = false;

		tts = new TextToSpeech(CTApp.getInstance(), this);
	}

	public SmsAnnouncer(String phoneNumber, String name, String content, boolean isNumber, int repeat, boolean isTest, boolean isFollowUp) {
		this.phoneNumber = phoneNumber;
		this.name = name;
		this.content = content;
		this.isNumber = isNumber;
		this.currentRepeat = repeat;

		this.isFollowUp = isFollowUp;

		tts = new TextToSpeech(CTApp.getInstance(), this);
	}

	public static void clearAlarmPrefs() {
		CTApp.removeKeys(
				"tts_alarm_num",
				"tts_alarm_isnum",
				"tts_alarm_name",
				"tts_alarm_content",

				"tts_alarm_count",
				"tts_alarm_last_time"
		);
	}

	/**
	 * The pause is stored in minutes; the default of 5 gives 300000 ms.
	 */
	public static long getPauseMillis() {
		return CTApp.getInt("announcer_sms_pause", 5) * 60 * 1000;
	}

	public void finish() {
		release();
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			Utils.showTtsFailedToast();
			release();
		} else {
			long startTime = Utils.currentTimeMillis();

			applyVolume(true);

			repeatCount = CTApp.getInt("announcer_sms_times", 1);
			// A stored count of zero means repeat without limit.
			if (repeatCount == 0)
				repeatCount = Integer.MAX_VALUE;

			smsText = CTApp.getPrefString("announcer_sms_text");
			if (StringUtils.isBlank(smsText))
				smsText = CTApp.getStringRes(R.string.announcer_sms_def_text);

			smsText = smsText.replace("%s", name);

			initParams();

			tts.setOnUtteranceCompletedListener(this);

			// A follow-up continues from the repeat it was given, so one built with repeat 1
			// becomes the second announcement.
			if (isFollowUp) {
				currentRepeat += 1;
			} else {
				currentRepeat = 1;
			}

			if (currentRepeat <= repeatCount) {
				// The tone length requested depends on this flag. A zero length falls back to 1500
				// ms, which gives a 1300 ms delay before subtracting elapsed time.
				final boolean notif = (isFollowUp && CTApp.getBoolean("announcer_notif"));

				int toneMillis = Utils.getRingtoneDuration(notif);
				if (toneMillis == 0)
					toneMillis = 1500;

				SmsSpeakTask smsTask = new SmsSpeakTask(this);
				long actualDelay = toneMillis - 200;

			// we must take into account the effective running time between now and the beginning of this method
				actualDelay -= Utils.currentTimeMillis() - startTime;

				smsTask.scheduleAfter((int) actualDelay);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// While the content is pending, finish is left to ContentSpeakListener, since releasing
		// now would shut the engine down before the content task runs 300 ms later.
		boolean readContent = false;
		if (CTApp.getBoolean("announcer_readcontent")) {
			if (StringUtils.isNotBlank(content)) {
				new ContentSpeakTask(this)
						.scheduleAfter(300);

				readContent = true;
			}
		}

		if (currentRepeat < repeatCount) {
			// With announcer_sms_times at 3, the first announcement saves count 1 and sets the
			// alarm, while the third reaches the else branch and clears the saved state.
			boolean scheduleAnotherAlarm = CTApp.getBoolean("announcer") && CTApp.getBoolean("announcer_sms");
			if (scheduleAnotherAlarm) {
				CTApp.putString("tts_alarm_num", phoneNumber);
				CTApp.putBoolean("tts_alarm_isnum", isNumber);
				CTApp.putString("tts_alarm_name", name);
				CTApp.putString("tts_alarm_content", content);
				CTApp.putInt("tts_alarm_count", currentRepeat);
				CTApp.commit();

				AlarmScheduler.scheduleSpeakSmsAlarm(new Bundle(), getPauseMillis(), 0);
			}

			if (!readContent)
				finish();
		} else {
			if (!readContent) {
				finish();
			}

			clearAlarmPrefs();
		}
	}
}
