/*
 * Gathers static helpers shared across the app: media and file handling, date and duration
 * formatting, share and clipboard intents, preference export and import, and the logic that keeps
 * alarms, notifications and the blocker service in step with preferences. Most methods read or
 * write preferences through CTApp and schedule or cancel alarms through AlarmScheduler. Schedule
 * rows from CallToolboxDatabase become per-weekday alarms through rescheduleSchedulerAlarms,
 * scheduleWeekdayAlarms, removeAlarms and cancelScheduleAlarms, which must all build action names
 * the same way. The "important_call_repeat_nums" preference is shared state: updateRepeatCalls
 * rewrites it and hasRecentRepeatCall reads it. exportPreferences and importPreferences share one
 * key(Type)=value line format.
 */
package com.lorrovio.calltoolboxpro.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.RecordService;
import com.lorrovio.calltoolboxpro.PreferenceDefaults;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.prefs.TimePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.tools.PreferenceChangeHandler;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.tools.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, and the only state the class holds is the colorValues table.
 */
public class Utils {

	/**
	 * Lookup from a color name to a packed int color, filled once by the static block below; it is
	 * a plain public HashMap, so any caller can change it.
	 */
	public static final Map<String, Integer> colorValues = new HashMap<String, Integer>();

	static {
		// named colors as ARGB values
		Utils.colorValues.put("Green", -16744448);
		Utils.colorValues.put("Blue", -16776961);
		Utils.colorValues.put("Red", -65536);
		Utils.colorValues.put("White", -1);
		Utils.colorValues.put("Yellow", -256);
		Utils.colorValues.put("Lime", -16711936);
		Utils.colorValues.put("Teal", -16744320);
		Utils.colorValues.put("Cyan", -16711681);
		Utils.colorValues.put("Maroon", -8388608);
		Utils.colorValues.put("Magenta", -65281);
		Utils.colorValues.put("Purple", -8388480);
		Utils.colorValues.put("Orange", -23296);
		Utils.colorValues.put("Gray", -2894893);
		Utils.colorValues.put("Pink", -348226);
		Utils.colorValues.put("Brown", -5952982);
	}

	/**
	 * If play is false, only reads the notification sound's length. If true, also plays it on
	 * the alarm stream, and the player is released when playback completes. Returns 0 on any
	 * failure.
	 */
	public static int getRingtoneDuration(boolean play) {
		int duration = 0;
		MediaPlayer mediaPlayer = null;
		MediaMetadataRetriever mr = null;
		try {			
			Uri tone =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			// In the metadata path the duration string is parsed as milliseconds; a missing
			// duration makes parseInt throw, which reaches the catch and leaves 0.
			if (!play) {
				mr = new MediaMetadataRetriever();
				mr.setDataSource(CTApp.getInstance(), tone);
				String time = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			    duration = Integer.parseInt(time);
			    mr.release();
			} else {			
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(CTApp.getInstance(), tone);
				// The stream type is set before prepare, since MediaPlayer needs it chosen before
				// the player is prepared.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);				
				mediaPlayer.prepare();
				duration =  mediaPlayer.getDuration();
				// The listener is attached before start so the player is released when playback
				// ends; the method returns at once with the duration and does not wait for the
				// sound to finish.
				mediaPlayer.setOnCompletionListener(new MediaReleaseListener(mediaPlayer));
				mediaPlayer.start();
			}			
		} catch (Exception e) {
			AppLog.logException(e.getMessage(),e);
			// On failure the player or retriever is released here, because a player that never
			// started will never fire its completion listener.
			if (mediaPlayer != null) mediaPlayer.release();
			try { if (mr != null) mr.release(); } catch (Exception e2) { }
		}
		return duration;
	}
	
	public static final long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Sums the sizes of the directly contained regular files only; subdirectories are neither
	 * counted nor walked, and an empty folder gives 0.
	 */
	public static long getFolderSize(File f) {
	    long size = 0;
	    File[] list = f.listFiles();
	    for(int i = 0; i < list.length; i++) {	    	    	
	        if (list[i].isFile()) {
	        	size += list[i].length();
	        } 
	    }
	    return size;
	}		
	
	/**
	 * Joins the map's values in its key iteration order with ", ", wrapping each one in HTML: bold
	 * if its key, as a decimal string, is among the separator-split parts of highlight, grey
	 * otherwise. For example source {1:"Mon", 2:"Tue"}, highlight "2_5" and separator "_" give a
	 * grey Mon followed by a bold Tue. separator is a regular expression for String.split, so
	 * characters such as "|" must be escaped by the caller.
	 */
	public static Spanned buildHighlightedList(Map<Integer, String> source, String highlight, String separator) {		
		List<String> parts = null;
		// A null highlight leaves parts null, so every entry is rendered grey.
		if (highlight != null) {
			parts = Arrays.asList(highlight.split(separator));
		}
		
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (int i : source.keySet()) {
			if (!first) {
				sb.append(", ");
			} else {
				first = false;
			}
			// highlighted
			if (parts != null && parts.contains(String.valueOf(i))) {
				sb.append(String.format("<b>%s</b>", source.get(i)));
			} else {
				// not highlighted
				sb.append(String.format("<font color='#999999'>%s</font>", source.get(i)));
			}
		}
		
		return Html.fromHtml(sb.toString());
	}
	
	public static String readRawResource(int resourceId) {
		return readRawResourceJoined(resourceId, "\n");
	}

	public static String readRawResourceHtml(int resourceId) {
		return readRawResourceJoined(resourceId, "<br/>");
	}

	/**
	 * Reads the raw resource line by line and appends separator after every line, including the
	 * last, so a two-line resource joined with "\n" gives "a\nb\n". Returns null if reading throws
	 * an IOException.
	 */
	public static String readRawResourceJoined(int resourceId, String separator) {
		String result = null;
		try {
			InputStream inputStream = CTApp.getResourcesHelper().openRawResource(resourceId);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(separator);
			}
			reader.close();
			inputStream.close();
			result = sb.toString();
		} catch (IOException e) {
			// do nothing
		}
		return result;
	}

	/**
	 * Formats as mm:ss with both parts zero-padded; minutes are not capped, so 3,725,000 ms (62
	 * min 5 s) gives "62:05". Negative input gives the empty string.
	 */
	public static String formatDuration(long milliseconds) {
		String retval = "";
		if (milliseconds < 0) {
			retval = "";
		} else {
			long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
			// Whole minutes are subtracted first so only the remainder under a minute becomes
			// seconds; fractions of a second are truncated.
			long seconds = milliseconds - TimeUnit.MINUTES.toMillis(minutes);
			seconds = TimeUnit.MILLISECONDS.toSeconds(seconds);
			StringBuilder sb = new StringBuilder(16);
			if (minutes < 10) {
				sb.append("0");
			}
			sb.append(minutes);
			sb.append(":");
			if (seconds < 10) {
				sb.append("0");
			}
			sb.append(seconds);
			retval = sb.toString();
		}
		return retval;
	}

	/**
	 * Builds the app folder under external storage, plus "/subDir" when given, and creates it if
	 * missing. Returns null when external storage is not writable or mkdirs fails; scanRecordings,
	 * scanProfiles and cleanOldRecordings use the result inside their try blocks, so a null ends
	 * up in their catch or in a path containing "null".
	 */
	public static String getStorageDirectory(String subDir) {
		String path = null;
		File dir = Environment.getExternalStorageDirectory();

		if (!dir.canWrite()) {
			return null;
		}

		String fullPath = dir.getAbsolutePath() + "/" + "Call Toolbox"
				+ (subDir != null ? "/" + subDir : "");
		File f = new File(fullPath);
		if (!f.isDirectory()) {
			if (f.mkdirs()) {
				path = fullPath;
			}
		} else {
			path = fullPath;
		}
		return path;
	}

	public static String formatDate(Calendar cal, DateFormat dateFormat) {
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Compares calendar year, month and day of month only: the same day gives the "today" string,
	 * and "yesterday" is matched only when both share year and month and the day numbers differ by
	 * one, such as day 14 against today's day 15. Every other case falls back to dateFormat.
	 */
	public static String formatDayLabel(Calendar date, Calendar today, DateFormat dateFormat) {
		String label = "";
		int year1 = today.get(Calendar.YEAR);
		int month1 = today.get(Calendar.MONTH);
		int day1 = today.get(Calendar.DATE);
		int year2 = date.get(Calendar.YEAR);
		int month2 = date.get(Calendar.MONTH);
		int day2 = date.get(Calendar.DATE);

		if (year1 == year2 && month1 == month2) {
			if (day1 == day2) {
				label += CTApp.getStringRes(R.string.today);
			} else if (day1 == day2 + 1) {
				label += CTApp.getStringRes(R.string.yesterday);
			} else {
				label += dateFormat.format(date.getTime());
			}
		} else {
			label += dateFormat.format(date.getTime());
		}

		return label;
	}

	/**
	 * CLEAR_TOP makes an existing MainActivity in the task come forward and finishes the
	 * activities above it, rather than stacking a new copy.
	 */
	public static void openMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Sends one existing file through ACTION_SEND as a file URI with a generic binary MIME type; a
	 * path that is not a regular file shows an error toast instead.
	 */
	public static void shareFile(Activity activity, String filename) {
		File file = new File(filename);
		if (file.isFile()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("application/octet-stream");
			activity.startActivity(intent);
		} else {
			ToastUtils.showRes(R.string.err_file_not_exists);
		}
	}

	/**
	 * Only paths that are regular files are attached; if none remain, nothing is sent and the same
	 * error toast as in shareFile is shown.
	 */
	public static void shareFiles(Activity activity, List<String> filenames) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String filename : filenames) {
			File file = new File(filename);
			if (file.isFile()) {
				Uri uri = Uri.fromFile(file);
				uris.add(uri);
			}
		}

		if (uris.size() > 0) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.setType("application/octet-stream");
			activity.startActivity(intent);
		} else {
			ToastUtils.showRes(R.string.err_file_not_exists);
		}
	}

	/**
	 * Looks up the platform's "titleDivider" view by name at run time and paints it in the app
	 * theme color; nothing happens below Honeycomb, for a null dialog, or when no such view is
	 * found.
	 */
	public static void tintTitleDivider(Dialog dialog) {
		if (dialog != null && CTApp.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			View dividerView = dialog.findViewById(CTApp.getResourcesHelper().getIdentifier("titleDivider", "id", "android"));
			if (dividerView != null) {
				dividerView.setBackgroundColor(CTApp.getResourcesHelper().getColor(R.color.apptheme_color));
			}
		}
	}

	/**
	 * Showing sets the processing message and makes the dialog non-cancelable each time, so dlg
	 * must not be null when display is true; hiding accepts null and an already hidden dialog.
	 */
	public static void showProgress(ProgressDialog dlg, boolean display) {
		if (display) {
			dlg.setMessage(CTApp.getStringRes(R.string.processing));
			dlg.setCancelable(false);
			dlg.show();
		} else {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
		}
	}

	/**
	 * Opens the file in whatever app handles ACTION_VIEW for the 3gp audio type; if none exists,
	 * ActivityNotFoundException is swallowed and nothing happens.
	 */
	public static void openAudioFile(final Context context, String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filename), "audio/3gp");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// do nothing
		}
	}

	/**
	 * Starts from today at hourOfDay:minute:00. With dayOfWeek such as "2_4" (Calendar.DAY_OF_WEEK
	 * numbers joined by "_"), one weekly alarm per day is scheduled under intentAction + "_" +
	 * day; with a blank dayOfWeek, one alarm is set for today, or for tomorrow if that time has
	 * passed.
	 */
	public static void scheduleWeekdayAlarms(Bundle bundle, String intentAction, String dayOfWeek, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		Date curr = c.getTime();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);

		// nextWeekCal is the same time one week later, so setting a weekday on it lands in the
		// following week; it is used whenever the weekday in the current week is already past.
		Calendar nextWeekCal = Calendar.getInstance();
		nextWeekCal.setTime(c.getTime());
		nextWeekCal.add(Calendar.WEEK_OF_YEAR, 1);

		if (StringUtils.isNotBlank(dayOfWeek)) {
			String[] items = dayOfWeek.split("_");
			for (String s : items) {
				try {
					// Setting DAY_OF_WEEK moves c within its current week, so the result can be
					// earlier than now; for example on a Wednesday a day of 2 (Monday) falls two
					// days back, and the week-ahead time is used instead.
					c.set(Calendar.DAY_OF_WEEK, Integer.valueOf(s));
					String action = intentAction + "_" + s;
					long alarmTime = c.getTimeInMillis();
					if (c.getTime().before(curr)) {
						nextWeekCal.set(Calendar.DAY_OF_WEEK, Integer.valueOf(s));
						alarmTime = nextWeekCal.getTimeInMillis();
					}
					AlarmScheduler.scheduleWeeklyAlarm(bundle, action, alarmTime);
				} catch (Exception e) {
					AppLog.logException(e.getMessage(), e);
				}
			}
		} else {
			if (c.getTime().before(curr)) {
				c.add(Calendar.DATE, 1);
			}
			AlarmScheduler.scheduleOneTimeAlarm(bundle, intentAction, c.getTimeInMillis());
		}
	}

	public static final void setPreferenceEnabled(Preference pref, boolean enabled) {
		pref.setEnabled(enabled);
	}

	/**
	 * Rewrites "important_call_repeat_nums", a "|"-separated list of number_timeMillis entries.
	 * Old entries and entries that do not split into exactly two parts are dropped; with
	 * removeOnly every entry for phoneNumber is removed as well, otherwise a new entry for
	 * phoneNumber at timeMillis is appended last. An empty result removes the preference.
	 */
	public static void updateRepeatCalls(String phoneNumber, long timeMillis, boolean removeOnly) {
		boolean first = true;
		String repeated = CTApp.getPrefString("important_call_repeat_nums");
		StringBuilder newValue = new StringBuilder();

		if (StringUtils.isNotBlank(repeated)) {
			String[] items = repeated.split("\\|");
			Calendar currCal = Calendar.getInstance();
			for (String s : items) {
				if (s == null) {
					continue;
				}
				String[] data = s.split("_");
				if (data.length == 2) {
					try {
						if (removeOnly && data[0].equals(phoneNumber)) {
							continue;
						}

						long callTimeMillis = Long.valueOf(data[1]);
						long timeDiffMillis = currCal.getTimeInMillis() - callTimeMillis;
						// TimeUnit.convert truncates, so an entry kept here is under two hours
						// old: at 119 minutes hours is 1 and it stays, at 120 minutes hours is 2
						// and it is dropped. Future timestamps give negative values and are kept.
						long hours = TimeUnit.HOURS.convert(timeDiffMillis, TimeUnit.MILLISECONDS);
						if (hours <= 1) {
							if (!first) {
								newValue.append("|");
							} else {
								first = false;
							}
							newValue.append(data[0]).append("_").append(data[1]);
						}
					} catch (NumberFormatException e) {
						// do nothing
					}
				}
			}
		}

		if (!removeOnly) {
			// first is still true only when nothing was kept, which avoids a leading "|".
			if (!first) {
				newValue.append("|");
			}
			newValue.append(phoneNumber).append("_").append(timeMillis);
		}

		if (StringUtils.isNotBlank(newValue.toString())) {
			CTApp.putStringAndCommit("important_call_repeat_nums", newValue.toString());
		} else {
			CTApp.removeAndCommit("important_call_repeat_nums");
		}
	}

	/**
	 * Replaces an existing parenthesised suffix by keeping the text before the first "(" minus the
	 * one character just before it, then appending " (suffix)", or nothing for a null suffix. For
	 * example "Ring 3 times (loud)" with "soft" becomes "Ring 3 times (soft)". A "(" at index 0 is
	 * not treated as a suffix.
	 */
	public static void appendSummarySuffix(String suffix, Preference pref) {
		String summary = pref.getSummary().toString();
		String baseSummary = summary;
		if (summary.indexOf("(") > 0) {
			baseSummary = summary.substring(0, summary.indexOf("(") - 1);
		}
		suffix = suffix == null ? "" : " (" + suffix + ")";
		pref.setSummary(baseSummary + suffix);
	}

	/**
	 * The key must exist on prefActivity, since its preference is used without a null check.
	 */
	public static final void bindPreferenceChange(String key, PreferenceChangeHandler handler, PreferenceActivity prefActivity) {
		Preference pref = prefActivity.findPreference(key);
		pref.setOnPreferenceChangeListener(handler);
	}

	/**
	 * Uses the Honeycomb-and-later clipboard API; copyTextLegacy is the older text-only variant.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyTextToClipboard(String label, String value) {
		ClipboardManager cm = (ClipboardManager) CTApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(label, value);
		cm.setPrimaryClip(clip);
	}

	/**
	 * Takes the feature flags as they stood before a settings change and compares them with the
	 * current preferences, starting or stopping only what changed. When the app is disabled,
	 * notification 2 is cancelled if auto-answer was on, and the alarms of schedules queried with
	 * status 1 are cancelled.
	 */
	public static void applyServiceState(boolean originalAutoAnswer, boolean originalReminder, boolean originalRecorder, boolean originalScheduler) {
		if (CTApp.isAppEnabled()) {

			if (!originalRecorder && CTApp.getBoolean("recorder")) {
				RecordService.scheduleAutoClean();
			}

			// originalAutoAnswer is compared against this combined flag, so callers must pass
			// auto_answer and auto_answer_show_icon combined the same way as they stood before.
			boolean showAutoAnswerIcon = CTApp.getBoolean("auto_answer") && CTApp.getBoolean("auto_answer_show_icon");

			if (!originalAutoAnswer && showAutoAnswerIcon) {
				Notifications.showAutoAnswerNotification(CTApp.getStringRes(R.string.msg_auto_answer_running));
				Utils.scheduleAutoAnswerTimeout();
			} else if (originalAutoAnswer && !showAutoAnswerIcon) {
				Notifications.cancelNotification(2);
				AlarmScheduler.cancelAutoAnswerTimeout();
			}

			boolean reminderEnabled = CTApp.getBoolean("reminder") && (CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms"));
			// Only a reminder turning on calls refreshReminderAlarm; a reminder turning off
			// cancels nothing here.
			if (!originalReminder && reminderEnabled) {
				Utils.refreshReminderAlarm(false);
			}

			boolean currentScheduler = CTApp.getBoolean("scheduler");
			if (originalScheduler != currentScheduler) {
				// originalScheduler false, currentScheduler true
				if (!originalScheduler && currentScheduler) {
					Utils.rescheduleSchedulerAlarms();
				} else if (!currentScheduler && originalScheduler) {
					Utils.cancelScheduleAlarms(1);
				}
			}
		} else {
			if (originalAutoAnswer) {
				Notifications.cancelNotification(2);
			}
			Utils.cancelScheduleAlarms(1);
		}
	}

	/**
	 * Same transitions as applyServiceState, plus rescheduling alarms that are already set when
	 * their interval preference differs from the value passed in, each based on its stored
	 * last-fired time.
	 */
	public static void applyServiceStateDetailed(boolean originalAutoAnswer, boolean originalReminder, boolean originalRecorder, boolean originalScheduler, int originalReminderInterval, int originalImpCallRep, int originalAnnounceInterval) {
		if (CTApp.isAppEnabled()) {

			if (!originalRecorder && CTApp.getBoolean("recorder")) {
				RecordService.scheduleAutoClean();
			}

			boolean showAutoAnswerIcon = CTApp.getBoolean("auto_answer") && CTApp.getBoolean("auto_answer_show_icon");

			if (showAutoAnswerIcon != originalAutoAnswer) {
				if (!originalAutoAnswer && showAutoAnswerIcon) {
					Notifications.showAutoAnswerNotification(CTApp.getStringRes(R.string.msg_auto_answer_running));
					Utils.scheduleAutoAnswerTimeout();
				} else if (originalAutoAnswer && !showAutoAnswerIcon) {
					Notifications.cancelNotification(2);
					AlarmScheduler.cancelAutoAnswerTimeout();
				}
			}

			if (AlarmScheduler.isImportantCallAlarmSet() && CTApp.getBoolean("important_call") && CTApp.getBoolean("important_call_notify")) {
				int currentImportantCallRep = CTApp.getPrefInt("important_call_notify_rep");
				if (originalImpCallRep != currentImportantCallRep) {
					// The repeat preference is in minutes; 5 becomes 300,000 ms.
					AlarmScheduler.scheduleImportantCallAlarm(new Bundle(), currentImportantCallRep * 60 * 1000, CTApp.getPrefLong("important_call_alarm_last_time"));
				}
			}

			// The announcement alarm is rescheduled only while SMS announcing is on with more than
			// one repetition and the pause value has changed.
			if (AlarmScheduler.isSpeakSmsAlarmSet() && CTApp.getBoolean("announcer_sms") && CTApp.getPrefInt("announcer_sms_times") > 1) {
				int currentAnnounceInterval = CTApp.getPrefInt("announcer_sms_pause");
				if (originalAnnounceInterval != currentAnnounceInterval) {
					AlarmScheduler.scheduleSpeakSmsAlarm(new Bundle(), SmsAnnouncer.getPauseMillis(), CTApp.getPrefLong("tts_alarm_last_time"));
				}
			}

			boolean reminderEnabled = CTApp.getBoolean("reminder") && (CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms"));
			if (!originalReminder && reminderEnabled) {
				Utils.refreshReminderAlarm(false);
			} else if (reminderEnabled && originalReminderInterval != CTApp.getPrefInt("reminder_interval") && AlarmScheduler.isReminderAlarmSet()) {
				AlarmScheduler.scheduleReminderAlarm(Utils.getReminderIntervalMillis(), false, CTApp.getPrefLong("reminder_alarm_last_time"));
			}

			boolean currentScheduler = CTApp.getBoolean("scheduler");
			if (originalScheduler != currentScheduler) {
				// originalScheduler false, currentScheduler true
				if (!originalScheduler && currentScheduler) {
					Utils.rescheduleSchedulerAlarms();
				} else if (!currentScheduler && originalScheduler) {
					Utils.cancelScheduleAlarms(1);
				}
			}
		} else {
			if (originalAutoAnswer) {
				Notifications.cancelNotification(2);
			}
			Utils.cancelScheduleAlarms(1);
		}
	}

	/**
	 * Numbers that PhoneNumberUtils does not accept as global phone numbers are counted with
	 * countUnknownMissedCalls, all others with countNewMissedCalls.
	 */
	public static int countCallsForNumber(String phoneNumber) {
		if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			return ContactUtils.countUnknownMissedCalls(phoneNumber);
		} else {
			return ContactUtils.countNewMissedCalls(phoneNumber);
		}
	}

	public static void startBackgroundTask() {
		// The reset task is scheduled with no delay.
		BlockerResetTask t = new BlockerResetTask();
		t.scheduleAfter(0);
	}

	public static void shareApp(Activity activity) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, CTApp.getStringRes(R.string.share_app_content));
		sendIntent.setType("text/plain");
		// The chooser makes the user pick the target app on every share.
		activity.startActivity(Intent.createChooser(sendIntent, CTApp.getStringRes(R.string.share_via)));
	}

	/**
	 * Cancels alarms named the way scheduleWeekdayAlarms names them: one per "_"-separated day, or
	 * the bare action when dayOfWeek is null.
	 */
	public static void removeAlarms(String intentAction, String dayOfWeek) {
		if (dayOfWeek != null) {
			String[] items = dayOfWeek.split("_");
			for (String s : items) {
				String action = intentAction + "_" + s;
				AlarmScheduler.cancelScheduleAlarm(action);
			}
		} else {
			AlarmScheduler.cancelScheduleAlarm(intentAction);
		}
	}

	/**
	 * Schedules the reminder only if it is enabled, not already set, and an enabled call or SMS
	 * reminder has something pending; lastSet picks whether the alarm is based on the stored
	 * reminder_alarm_last_time or on 0. It is synchronized with the other reminder methods, so a
	 * check and the scheduling that follows do not interleave.
	 */
	public static synchronized void refreshReminderAlarm(boolean lastSet) {
		if (CTApp.getBoolean("reminder") && !AlarmScheduler.isReminderAlarmSet()) {
			int smsCnt = ContactUtils.countUnreadSms(null);
			int callCnt = ContactUtils.countNewMissedCalls(null);

			boolean fireAlarm = false;
			if (CTApp.getBoolean("reminder_call") && callCnt > 0) {
				fireAlarm = true;
			}
			if (!fireAlarm && CTApp.getBoolean("reminder_sms") && smsCnt > 0) {
				fireAlarm = true;
			}

			if (fireAlarm) {
				if (!lastSet) {
					AlarmScheduler.scheduleReminderAlarm(Utils.getReminderIntervalMillis(), false, 0L);
				} else {
					AlarmScheduler.scheduleReminderAlarm(Utils.getReminderIntervalMillis(), false, CTApp.getPrefLong("reminder_alarm_last_time"));
				}
			}
		}
	}

	public static long getReminderIntervalMillis() {
		// reminder_interval is in minutes; 15 gives 900,000 ms.
		return CTApp.getPrefInt("reminder_interval") * 60 * 1000;
	}

	/**
	 * Any failure, including no app handling message/rfc822, is swallowed, so the caller simply
	 * sees nothing happen.
	 */
	public static void sendFeedbackEmail(Activity activity) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("message/rfc822");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { CTApp.getStringRes(R.string.contact_dev_email) });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, CTApp.getStringRes(R.string.contact_dev_sub));
			sendIntent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo());

			activity.startActivity(sendIntent);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * The service should run only when enabled is true, blocker is on and call or SMS blocking is
	 * on. If it is already running, its blocked numbers are reloaded with argument -1 instead of a
	 * restart; in every other case a running service is stopped.
	 */
	public static void updateBlockerService(boolean enabled) {
		if (enabled && CTApp.getBoolean("blocker") && (CTApp.getBoolean("call_blocker") || CTApp.getBoolean("sms_blocker"))) {
			if (BlockerService.isRunning()) {
				BlockerService.loadBlockedNumbers(-1);
			} else {
				BlockerService.start();
			}
		} else {
			if (BlockerService.isRunning()) {
				BlockerService.stop();
			}
		}
	}

	/**
	 * Returns true only when the path is a regular file and the delete succeeds; directories and
	 * missing paths give false.
	 */
	public static boolean deleteFile(String absPath) {
		boolean deleted = false;
		try {
			File f = new File(absPath);
			if (f.isFile()) {
				deleted = f.delete();
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return deleted;
	}

	/**
	 * Times are "HH:mm" strings. The start is taken at second 0 and the end runs to second 59, so
	 * the whole end minute counts. If the end is not before the start, the range lies within one
	 * day and both ends are inclusive; otherwise it wraps past midnight, so 22:00 to 06:00 is true
	 * at 23:30 or 05:00 and false at 12:00.
	 */
	public static boolean isInTimeRange(String timeS, String timeE) {
		boolean inRange = false;

		String[] itemsS = timeS.split(":");
		String[] itemsE = timeE.split(":");

		// current time
		Date currentDate = Calendar.getInstance().getTime();

		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(itemsS[0]));
		startCal.set(Calendar.MINUTE, Integer.valueOf(itemsS[1]));
		startCal.set(Calendar.SECOND, 0);
		Date startDate = startCal.getTime();

		Calendar endCal = Calendar.getInstance();
		endCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(itemsE[0]));
		endCal.set(Calendar.MINUTE, Integer.valueOf(itemsE[1]));
		endCal.set(Calendar.SECOND, 59);
		endCal.set(Calendar.MILLISECOND, 998);
		Date endDate = endCal.getTime();

		if (endDate.compareTo(startDate) >= 0) {
			// two scheduled times are in the same day
			if (currentDate.compareTo(startDate) >= 0 && currentDate.compareTo(endDate) <= 0) {
				inRange = true;
			}
		} else {
			// two scheduled times in two continuous days
			if (currentDate.compareTo(endDate) < 0 || currentDate.compareTo(startDate) > 0) {
				inRange = true;
			}
		}

		return inRange;
	}

	/**
	 * Zero shows the message that the numbers already existed, a positive count is formatted into
	 * the added message, and a negative value shows the nothing-to-save message.
	 */
	public static void showAddResultToast(int addedCount) {
		if (addedCount == 0) {
			ToastUtils.show(CTApp.getStringRes(R.string.msg_existed_numbers));
		} else if (addedCount > 0) {
			ToastUtils.show(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_added_numbers), addedCount));
		} else {
			ToastUtils.show(CTApp.getStringRes(R.string.msg_no_num_to_save));
		}
	}

	public static boolean hasReadLogsPermission() {
		// Asks the package manager whether this app's own package holds READ_LOGS.
		return PackageManager.PERMISSION_GRANTED == CTApp.getInstance().getPackageManager().checkPermission(android.Manifest.permission.READ_LOGS, CTApp.getInstance().getPackageName());
	}

	public static void copyTextLegacy(String value) {
		android.text.ClipboardManager cm = (android.text.ClipboardManager) CTApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(value);
	}

	/**
	 * For each schedule row with the given status, cancels alarms under the same action name that
	 * rescheduleSchedulerAlarms builds from the row id (column 0) and day list (column 2). A
	 * failing row is logged and the loop goes on, and the cursor is closed afterwards.
	 */
	public static synchronized void cancelScheduleAlarms(int scheduleStatus) {
		Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).querySchedules(scheduleStatus);
		while (cursor.moveToNext()) {
			try {
				long id = cursor.getLong(0);
				String dayOfWeek = cursor.getString(2);
				String intentAction = "com.lorrovio.calltoolboxpro.scheduleTask_" + id;
				Utils.removeAlarms(intentAction, dayOfWeek);
			} catch (Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
		cursor.close();
	}

	/**
	 * Drops every '+' and joins the remaining characters, separated by "_" on KitKat and later or
	 * by a space before that. For example "+12" gives "1_2" on KitKat and "1 2" earlier; null
	 * gives the empty string.
	 */
	public static String encodeSearchTerm(String term) {
		if (term != null) {
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			for (char c : term.toCharArray()) {
				if (c != '+') {
					if (isFirst) {
						sb.append(c);
						isFirst = false;
					} else {
						if (CTApp.sdkVersion >= Build.VERSION_CODES.KITKAT) {
							sb.append("_").append(c);
						} else {
							sb.append(" ").append(c);
						}
					}
				}
			}

			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Zero-pads to at least two digits: 7 gives "07" and 123 stays "123".
	 */
	public static String twoDigits(int i) {
		return String.format("%02d", i);
	}

	public static void showTtsFailedToast() {
		ToastUtils.show(CTApp.getStringRes(R.string.err_tts_failed));
	}

	public static String buildDeviceInfo() {
		// Four blank lines come first, leaving room above the block for the user's message; the
		// app version line is left out if the package lookup fails.
		StringBuilder sb = new StringBuilder("\n\n\n\n");
		sb.append("****************************");
		sb.append("\n").append("Android version: ").append(Build.VERSION.RELEASE);
		sb.append("\n").append("Device model: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);

		try {
			PackageInfo pInfo = CTApp.getInstance().getPackageManager().getPackageInfo(CTApp.getInstance().getPackageName(), 0);
			sb.append("\n").append("Call Toolbox version: ").append(pInfo.versionName).append("-").append(pInfo.versionCode);
		} catch (Exception e) {
			// do nothing
		}

		sb.append("\n").append("****************************");

		return sb.toString();
	}

	/**
	 * Writes one "key(Type)=value" line per preference, with Type taken from the value's simple
	 * class name. Keys in createExcludedPrefsMap (ExcludedPrefsMap) are skipped.
	 */
	public static final boolean exportPreferences(String filePath) {
		BufferedWriter writer = null;
		try {
			// append is false, so an existing file is overwritten.
			writer = new BufferedWriter(new FileWriter(filePath, false));

			Map<String, Object> excluded = createExcludedPrefsMap();
			Map<String, ?> all = CTApp.getPrefs().getAll();
			for (String key : all.keySet()) {
				if (excluded.containsKey(key)) {
					continue;
				}

				Object value = all.get(key);
				// This simple class name becomes the tag that importPreferences matches: String,
				// Boolean, Integer, Float or Long.
				String valueType = value.getClass().getSimpleName();
				StringBuilder sb = new StringBuilder(key);
				sb.append("(").append(valueType).append(")");
				sb.append('=');
				sb.append(value);
				sb.append('\n');
				writer.write(sb.toString());
			}
			writer.close();
			return true;
		} catch (IOException e) {
			// do nothing
		}

		return false;
	}

	/**
	 * Rebuilds recording rows from files in the recorder folder that end in .3gp, .wav or .amr and
	 * whose base name splits on "_" into more than seven parts: year, month, day, hour, minute,
	 * second, phone and direction, with an optional ninth part "Lock". The duration comes from
	 * media metadata; a direction of "Out" gives 0 and anything else 1, and the phone "hidden" is
	 * stored as null with no contact lookup. Files that fail to parse are skipped silently.
	 */
	public static void scanRecordings() {
		try {
			String currentRecordDir = Utils.getStorageDirectory("recorder");
			File appFolder = new File(currentRecordDir);
			if (appFolder.isDirectory()) {
				File[] files = appFolder.listFiles(new FileOnlyFilter());
				// One retriever is reused for every file and released once after the loop.
				MediaMetadataRetriever mr = new MediaMetadataRetriever();
				Calendar calender = Calendar.getInstance();

				for (File file : files) {
					String filename = file.getName();
					try {
						int pos = filename.lastIndexOf(".");
						if (pos != -1) {
							String name = filename.substring(0, pos);
							String ext = filename.substring(pos, filename.length());

							if (ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".wav") || ext.equalsIgnoreCase(".amr")) {
								String[] items = name.split("_");
								if (items.length > 7) {
									mr.setDataSource(CTApp.getInstance(), Uri.fromFile(file));
									int duration = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

									int year = Integer.parseInt(items[0]);
									int month = Integer.parseInt(items[1]);
									int day = Integer.parseInt(items[2]);
									int hour = Integer.parseInt(items[3]);
									int min = Integer.parseInt(items[4]);
									int sec = Integer.parseInt(items[5]);
									String phone = items[6];
									String inOutCall = items[7];
									int direction = 1;

									if (StringUtils.isNotBlank(inOutCall)) {
										direction = inOutCall.equalsIgnoreCase("Out") ? 0 : 1;
									}

									calender.set(Calendar.YEAR, year);
									calender.set(Calendar.MONTH, month);
									calender.set(Calendar.DATE, day);
									calender.set(Calendar.HOUR_OF_DAY, hour);
									calender.set(Calendar.MINUTE, min);
									calender.set(Calendar.SECOND, sec);

									boolean isProtected = false;
									// Only a name with exactly nine parts can carry the "Lock"
									// marker.
									if (items.length == 9) {
										isProtected = items[8].equalsIgnoreCase("Lock") ? true : false;
									}

									if (phone.equalsIgnoreCase("hidden")) {
										phone = null;
									}

									String contactName = null;
									if (StringUtils.isNotBlank(phone)) {
										contactName = ContactUtils.getContactName(phone);
									}

									// The row's time is the file's last-modified time.
									CallToolboxDatabase.getInstance(CTApp.getInstance()).insertRecording(contactName, phone, direction, filename, duration, isProtected ? 1 : 0, file.lastModified(), 1);
								}
							}
						}
					} catch (Exception e) {
						// do nothing
					}
				}
				mr.release();
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	/**
	 * Reads lines in the key(Type)=value format that exportPreferences writes: the value is
	 * everything after the first "=", the key is the text before the first "(", and the type lies
	 * between that "(" and the first ")". For example "ringer(Integer)=3" stores int 3 under
	 * "ringer". Types other than String, Boolean, Integer, Float and Long are not written but
	 * still count as imported. A bad line is logged and skipped, and commit runs once at the end
	 * only if some line was accepted.
	 */
	public static final boolean importPreferences(String filePath) {
		boolean imported = false;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filePath));
			String line = null;

			while ((line = reader.readLine()) != null) {
				try {
					if (line.length() > 0) {
						// key(Type)=value
						int pos = line.indexOf("=");
						if (pos > 0) {
							String value = line.substring(pos + 1);
							int pos2 = line.indexOf("(");
							String key = line.substring(0, pos2).trim();
							if (key.isEmpty()) {
								continue;
							}

							int pos3 = line.indexOf(")");
							String valueType = line.substring(pos2 + 1, pos3);
							if (valueType.isEmpty()) {
								continue;
							}

							if (valueType.equals("String")) {
								CTApp.putString(key, value);
							} else if (valueType.equals("Boolean")) {
								CTApp.putBoolean(key, Boolean.parseBoolean(value));
							} else if (valueType.equals("Integer")) {
								CTApp.putInt(key, Integer.parseInt(value));
							} else if (valueType.equals("Float")) {
								CTApp.putFloat(key, Float.parseFloat(value));
							} else if (valueType.equals("Long")) {
								CTApp.putLong(key, Long.parseLong(value));
							}
							imported = true;
						}
					}
				} catch (Exception e) {
					AppLog.logErrorMessage("ERROR read profile backup line " + line);
				}
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}

		// When no line was accepted, nothing is committed.
		if (imported) {
			CTApp.commit();
		}

		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				// do nothing
			}
		}

		return imported;
	}

	/**
	 * Adds a profile row for every .prof file in the profiles folder. A trailing "_<number>" on
	 * the base name becomes the modified time and the rest becomes the profile name, so
	 * "work_12345.prof" gives name "work" and time 12345. With no "_" the current time is used; if
	 * the number does not parse, the current time is used and the suffix is still cut off.
	 */
	public static void scanProfiles() {
		try {
			String profilesDir = Utils.getStorageDirectory("profiles");
			File appFolder = new File(profilesDir);
			if (appFolder.isDirectory()) {
				File[] files = appFolder.listFiles(new RegularFileFilter());
				Calendar calender = Calendar.getInstance();

				for (File file : files) {
					String filename = file.getName();
					try {
						int pos = filename.lastIndexOf(".");
						if (pos != -1) {
							String name = filename.substring(0, pos);
							String ext = filename.substring(pos, filename.length());

							if (ext.equalsIgnoreCase(".prof")) {
								long modifiedOn = 0;
								pos = name.lastIndexOf("_");
								if (pos > 0) {
									try {
										modifiedOn = Long.parseLong(name.substring(pos + "_".length()));
									} catch (NumberFormatException e) {
										modifiedOn = calender.getTimeInMillis();
									}
									name = name.substring(0, pos);
								} else {
									modifiedOn = calender.getTimeInMillis();
								}
								CallToolboxDatabase.getInstance(CTApp.getInstance()).insertProfileWithDate(name, filename, 0, 0, modifiedOn);
							}
						}
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	/**
	 * True when the repeat list holds at least two entries for exactly this number that pass the
	 * same truncated-hours age test as updateRepeatCalls, and some entry, in stored order, comes
	 * at most 120 seconds after the one before it. For example entries at t and t + 90,000 ms give
	 * 90 seconds and return true. Numbers that are not global phone numbers never count.
	 */
	public static boolean hasRecentRepeatCall(String phone) {
		boolean repeated = false;
		if (!PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
			return repeated;
		}

		String repeatedNums = CTApp.getPrefString("important_call_repeat_nums");
		if (StringUtils.isBlank(repeatedNums)) {
			return repeated;
		}

		String[] items = repeatedNums.split("\\|");
		Calendar currCal = Calendar.getInstance();
		List<Long> list = new ArrayList<Long>();

		for (String s : items) {
			if (s == null) {
				continue;
			}
			String[] data = s.split("_");
			if (data.length == 2 && data[0].equals(phone)) {
				try {
					long callTimeMillis = Long.valueOf(data[1]);
					long timeDiffMillis = currCal.getTimeInMillis() - callTimeMillis;
					long hours = TimeUnit.HOURS.convert(timeDiffMillis, TimeUnit.MILLISECONDS);
					if (hours <= 1) {
						list.add(callTimeMillis);
					}
				} catch (NumberFormatException e) {
					// do nothing
				}
			}
		}

		if (list.size() > 1) {
			for (int i = 0; i < list.size() - 1; i++) {
				long currTime = list.get(i);
				long nextTime = list.get(i + 1);

				long timeDiffMillis = nextTime - currTime;
				long seconds = TimeUnit.SECONDS.convert(timeDiffMillis, TimeUnit.MILLISECONDS);
				if (seconds <= 120) {
					repeated = true;
					break;
				}
			}
		}

		return repeated;
	}

	/**
	 * Applies two separate limits from preferences, each skipped when 0: a maximum count
	 * (recorder_size) and a maximum age in days (recorder_autoclean). Rows whose column 7 equals 1
	 * are never removed. Returns the number of rows deleted over both passes; a failure is logged
	 * and stops cleaning, returning the count so far.
	 */
	public static int cleanOldRecordings() {
		int deleted = 0;

		try {
			int limitSize = CTApp.getPrefInt("recorder_size");
			int daysToStore = CTApp.getPrefInt("recorder_autoclean");
			if (limitSize != 0 || daysToStore != 0) {
				String currentRecordDir = Utils.getStorageDirectory("recorder");

				if (limitSize != 0) {
					Cursor cursor = CallToolboxDatabase.getInstance(
							CTApp.getInstance()).queryRecordingsOrdered("DESC");
					// The cursor is newest first, so positions from limitSize to the end hold the
					// oldest rows, and walking backwards handles the oldest first. For example
					// with a limit of 50 and 53 rows, positions 52, 51 and 50 are checked.
					if (cursor.getCount() > limitSize) {
						for (int i = cursor.getCount() - 1; i >= limitSize; i--) {
							cursor.moveToPosition(i);
							if (cursor.getInt(7) != 1) {
								String filename = cursor.getString(6);
								// The file is deleted only if it exists, but the row is deleted
								// either way.
								File file = new File(currentRecordDir + "/" + filename);
								if (file.isFile()) {
									file.delete();
								}
								long recordingId = cursor.getLong(0);
								CallToolboxDatabase.getInstance(CTApp.getInstance()).deleteRecording(recordingId);
								deleted++;
							}
						}
					}
					cursor.close();
				}

				if (daysToStore != 0) {
					Calendar limitDate = Calendar.getInstance();
					// The cutoff is now minus daysToStore days, and a recording time from column 5
					// that is strictly before it is removed.
					limitDate.add(Calendar.DATE, daysToStore * -1);
					Date oldestDate = limitDate.getTime();
					Calendar dbRecordingCal = Calendar.getInstance();

					Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryRecordingsOrdered("ASC");

					while (cursor.moveToNext()) {
						if (cursor.getInt(7) != 1) {
							dbRecordingCal.setTimeInMillis(cursor.getLong(5));
							Date dbDate = dbRecordingCal.getTime();

							if (dbDate.before(oldestDate)) {
								String filename = cursor.getString(6);
								File file = new File(currentRecordDir + "/" + filename);
								if (file.isFile()) {
									file.delete();
								}
								long recordingId = cursor.getLong(0);
								CallToolboxDatabase.getInstance(CTApp.getInstance()).deleteRecording(recordingId);
								deleted++;
							}
						}
					}
					cursor.close();
				}
			}
		} catch (Exception e2) {
			AppLog.logException(e2.getMessage(), e2);
		}

		return deleted;
	}

	/**
	 * Returns a fresh ExcludedPrefsMap on each call; exportPreferences only checks keys against it
	 * with containsKey.
	 */
	public static final Map createExcludedPrefsMap() {
		return new ExcludedPrefsMap();
	}

	/**
	 * Cancels an already set reminder alarm, and only once neither an enabled call reminder nor an
	 * enabled SMS reminder has anything pending.
	 */
	synchronized public static void cancelReminderIfNothingPending() {
		boolean nothingPending = false;
		if (AlarmScheduler.isReminderAlarmSet()) {
			nothingPending = true;

			int smsCnt = ContactUtils.countUnreadSms(null);
			// Both counts are read up front, but each matters only when its reminder type is
			// enabled.
			int callCnt = ContactUtils.countNewMissedCalls(null);

			if (CTApp.getBoolean("reminder_call") && callCnt > 0) {
				nothingPending = false;
			}

			if (nothingPending && CTApp.getBoolean("reminder_sms") && smsCnt > 0) {
				nothingPending = false;
			}

			if (nothingPending) {
				AlarmScheduler.cancelReminderAlarm();
			}
		}
	}

	/**
	 * If an enabled call or SMS reminder has something pending, resets the reminder alarm to the
	 * end of the quiet period: the "HH:mm" in reminder_quiet_end at 59.999 seconds today, or
	 * tomorrow if that moment has passed. For example at 23:00 with end "07:00" the alarm lands at
	 * 07:00:59.999 the next day.
	 */
	synchronized public static void scheduleQuietEndReminder() {
		int smsCnt = ContactUtils.countUnreadSms(null);
		int callCnt = ContactUtils.countNewMissedCalls(null);

		boolean startNewAlarm = false;
		if (CTApp.getBoolean("reminder_call") && callCnt > 0) {
			startNewAlarm = true;
		}
		if (!startNewAlarm && CTApp.getBoolean("reminder_sms") && smsCnt > 0) {
			startNewAlarm = true;
		}

		if (startNewAlarm) {
			String endTime = CTApp.getPrefString("reminder_quiet_end");
			String[] timeItems = endTime.split(":");

			Calendar c = Calendar.getInstance();
			Date curr = c.getTime();
			c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeItems[0]));
			c.set(Calendar.MINUTE, Integer.valueOf(timeItems[1]));
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);

			if (curr.after(c.getTime())) {
				c.add(Calendar.DATE, 1);
			}

			AlarmScheduler.resetReminderAlarm(c.getTimeInMillis());
		}
	}

	/**
	 * Schedules alarms for every schedule row queried with status 1, reading the id (column 0),
	 * day list (column 2) and "HH:mm" time (column 3). The action is a fixed prefix plus the id,
	 * the same as in cancelScheduleAlarms, and the id also goes into the bundle as an extra. A bad
	 * row is logged and skipped.
	 */
	synchronized public static void rescheduleSchedulerAlarms() {
		Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).querySchedules(1);
		while (cursor.moveToNext()) {
			try {
				long id = cursor.getLong(0);
				String scheduledTime = cursor.getString(3);
				String dayOfWeek = cursor.getString(2);
				String intentAction = "com.lorrovio.calltoolboxpro.scheduleTask_" + id;

				Bundle b = new Bundle();
				b.putLong("com.lorrovio.calltoolboxpro.extra_schedule_id", id);

				String[] timeItems = scheduledTime.split(":");
				scheduleWeekdayAlarms(b, intentAction, dayOfWeek, Integer.valueOf(timeItems[0]), Integer.valueOf(timeItems[1]));
			} catch (Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
		cursor.close();
	}

	/**
	 * NEW_TASK is needed because the dialer is started from the application context rather than an
	 * activity; if that throws, ACTION_CALL with no number is tried next.
	 */
	public static void dialPhone() {
		try {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CTApp.getInstance().startActivity(dialIntent);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			try {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CTApp.getInstance().startActivity(intent);
			} catch (Exception e2) {
				AppLog.logException(e.getMessage(), e2);
			}
		}
	}

	/**
	 * Writes every default value, then removes each key that getPreferenceKeys lists, and commits
	 * once at the end. An exception is logged and ends the method before the commit.
	 */
	public static final void restoreDefaultSettings() {
		try {
			Map<String, Object> defaults = PreferenceDefaults.getDefaults();
			for (String key : defaults.keySet()) {
				CTApp.putValue(key, defaults.get(key));
			}
			String[] keys = PreferenceDefaults.getPreferenceKeys();
			for (String key : keys) {
				CTApp.removePref(key);
			}
			CTApp.commit();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	/**
	 * If the database reports a default profile with a positive id, it is activated; only when
	 * activation succeeds is curr_profile_id updated and numbers moved into the new profile. The
	 * old id is read before the preference is overwritten, so the move starts from the previous
	 * profile.
	 */
	public static void updateCurrentProfile() {
		long autoProfileId = CallToolboxDatabase.getInstance(CTApp.getInstance()).getDefaultProfileId();
		if (autoProfileId > 0) {
			// remember previous profile id
			long currentMainProfileId = CTApp.getPrefLong("curr_profile_id");
			if (CallToolboxDatabase.getInstance(CTApp.getInstance()).activateProfile(autoProfileId)) {
				CTApp.putLongAndCommit("curr_profile_id", autoProfileId);

				CallToolboxDatabase.getInstance(CTApp.getInstance()).moveNumbersToProfile(currentMainProfileId, autoProfileId);
			}
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK numbers to labels from the comma-separated week_days string, which
	 * must list Monday first and Sunday last: items 0 to 5 go to keys 2 to 7 and the final item to
	 * key 1. The LinkedHashMap keeps Monday first when iterated.
	 */
	public static Map buildWeekDayLabels() {
		Map weekDays = new LinkedHashMap();
		String str = CTApp.getStringRes(R.string.week_days);
		String[] items = str.split(",");

		for (int i = 2; i <= 7; i++) {
			weekDays.put(i, items[i - 2].trim());
		}

		weekDays.put(1, items[items.length - 1].trim());
		return weekDays;
	}

	/**
	 * The window flag is cleared and committed before the reminder alarm is cancelled.
	 */
	public static void resetAlarmWindow() {
		CTApp.putBooleanAndCommit("reminder_alarm_show_win", false);
		AlarmScheduler.cancelReminderAlarm();
	}

	/**
	 * When enabled, sets the timeout alarm for today at the time in auto_answer_time_out as parsed
	 * by TimePref. If that time is not after now, no alarm is set and it does not roll over to
	 * tomorrow. Parse errors are swallowed.
	 */
	public static void scheduleAutoAnswerTimeout() {
		if (CTApp.getBoolean("auto_answer_time_out_enabled")) {
			try {
				Calendar c = Calendar.getInstance();
				long currTimeMillis = c.getTimeInMillis();

				String timeString = CTApp.getPrefString("auto_answer_time_out");
				c.set(Calendar.HOUR_OF_DAY, TimePref.parseHour(timeString));
				c.set(Calendar.MINUTE, TimePref.parseMinute(timeString));
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);

				if (c.getTimeInMillis() > currTimeMillis) {
					AlarmScheduler.scheduleAutoAnswerTimeout(c.getTimeInMillis());
				}
			} catch (Exception e) {
				// do nothing
			}
		}
	}
}
