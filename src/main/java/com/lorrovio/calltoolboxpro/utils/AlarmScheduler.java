package com.lorrovio.calltoolboxpro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.receiver.AlarmReceiver;
import com.lorrovio.calltoolboxpro.receiver.ImportantCallAlarmReceiver;
import com.lorrovio.calltoolboxpro.receiver.ScheduleAlarmReceiver;

/**
 * Static class used to schedule alarms for the app
 */
public class AlarmScheduler {

  private static PendingIntent createPendingIntent(Class<?> cls, String action, Bundle bundle, boolean replace) {
    // All alarms use request code 0, so PendingIntents differ only by receiver class and action,
    // never by extras.
    Intent intent = new Intent(CTApp.getInstance(), cls);
    intent.setAction(action);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    // replace cancels any existing PendingIntent so new extras take effect. Otherwise the existing
    // one keeps its identity and only its extras are updated. Both are one-shot, except for the
    // schedule alarms: they repeat weekly, so their PendingIntent must outlive a fire.
    int flags = replace? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT :
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
    if (cls == ScheduleAlarmReceiver.class) flags &= ~PendingIntent.FLAG_ONE_SHOT;
    return PendingIntent.getBroadcast(CTApp.getInstance(), 0, intent, flags);
  }

  /** Cancels the speak SMS alarm */
  public static void cancelSpeakSmsAlarm() {
    // An equal PendingIntent matches the scheduled alarm for cancel. Cancelling the PendingIntent
    // too makes isSpeakSmsAlarmSet report false.
    PendingIntent intent = createPendingIntent(AlarmReceiver.class, "com.lorrovio.calltoolboxpro.alarmre.speakSMS", null, true);
    CTApp.getAlarmManager().cancel(intent);
    intent.cancel();
  }

  /**
   * Schedules the delete recordings alarm
   * @param clock the clock time to schedule it for
   */
  public static void scheduleCleanRecording(long clock) {
    PendingIntent intent = createPendingIntent(AlarmReceiver.class, "com.lorrovio.calltoolboxpro.alarmre.cleanRec", null, true);
    AlarmManager am = CTApp.getAlarmManager();
    // Cancelling first leaves at most one cleanup alarm pending.
    am.cancel(intent);
    am.set(AlarmManager.RTC_WAKEUP, clock, intent);
  }

  /**
   * Schedules the reminder notification alarm
   * @param numMillisec the number of milliseconds from now to schedule the alarm for
   * @param replace should this alarm replace the already scheduled one
   */
  public static synchronized void scheduleReminderAlarm (long numMillisec, boolean replace, long lastTime) {
    Intent intent = new Intent(CTApp.getInstance(), AlarmReceiver.class);
    intent.setAction("com.lorrovio.calltoolboxpro.alarmre.reminderNotif");
    // Built directly without FLAG_ONE_SHOT, unlike createPendingIntent.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(CTApp.getInstance(), 0, intent,
        replace? PendingIntent.FLAG_CANCEL_CURRENT :
            PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = CTApp.getAlarmManager();
    if (replace) {
      alarmManager.cancel(pendingIntent);
    }
    // A positive lastTime anchors the delay to it instead of now, and both paths add 2000 ms. For
    // example, lastTime 1,000,000 with numMillisec 60,000 fires at 1,062,000.
    if (lastTime > 0) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, lastTime + numMillisec + 2000, pendingIntent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, Utils.currentTimeMillis() + numMillisec + 2000,
          pendingIntent);
    }
    // Stores the time of scheduling, not the time the alarm will fire.
    CTApp.putLongAndCommit("reminder_alarm_last_time", Utils.currentTimeMillis());
  }

  /**
   * Schedules the speak SMS alarm
   * @param args alarm arguments
   * @param numMillisec the number of milliseconds from now to schedule the alarm for
   * @param lastTime the last time the alarm has been scheduled
   */
  public static void scheduleSpeakSmsAlarm(Bundle args, long numMillisec, long lastTime) {
    PendingIntent intent = createPendingIntent(AlarmReceiver.class, "com.lorrovio.calltoolboxpro.alarmre.speakSMS", args, true);
    AlarmManager alarmManager = CTApp.getAlarmManager();
    alarmManager.cancel(intent);
    if (lastTime > 0) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, lastTime + numMillisec + 2000, intent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, Utils.currentTimeMillis() + numMillisec + 2000, intent);
    }
    // As with the reminder, the stored value is the scheduling time.
    CTApp.putLongAndCommit("tts_alarm_last_time", Utils.currentTimeMillis());
  }

  /**
   * Schedules an alarm which should fire once a week on the weekday of clock
   * @param args the bundle to add to the intent
   * @param action the action to set for the alarm
   * @param clock the clock time at which to schedule the alarm
   */
  public static void scheduleWeeklyAlarm(Bundle args, String action, long clock) {
    PendingIntent intent = createPendingIntent(ScheduleAlarmReceiver.class, action, args, true);
    // The first run is at clock, then every week. No cancel is needed first, because setting an
    // equal PendingIntent replaces its earlier alarm.
    CTApp.getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, clock,
        AlarmManager.INTERVAL_DAY * 7, intent);
  }

  /**
   * Cancels the alarm for the schedule to perform an action
   * @param action the action being performed
   */
  public static void cancelScheduleAlarm(String action) {
    PendingIntent intent = createPendingIntent(ScheduleAlarmReceiver.class, action, null, true);
    CTApp.getAlarmManager().cancel(intent);
    intent.cancel();
  }

  /**
   * Checks if a given alarm is set
   * @param action the alarm action
   * @param cls the class in which the alarm is set
   * @return true if the alarm is set, false if not
   */
  public static boolean isAlarmSet(String action, Class<?> cls) {
    return isAlarmSet(action, cls, 0);
  }

  /**
   * flags is FLAG_ONE_SHOT for the alarms createPendingIntent makes one-shot: that flag is part of
   * a PendingIntent's identity, so the lookup must carry it too.
   */
  private static boolean isAlarmSet(String action, Class<?> cls, int flags) {
    Intent intent = new Intent(CTApp.getInstance(), cls);
    intent.setAction(action);
    // FLAG_NO_CREATE returns null when no matching PendingIntent exists. This reports the
    // PendingIntent, not the AlarmManager entry, which is why the cancel methods also cancel the
    // PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(CTApp.getInstance(), 0, intent, PendingIntent.FLAG_NO_CREATE | flags);
    return pendingIntent != null;
  }

  public static void cancelAutoAnswerTimeout() {
    PendingIntent intent = createPendingIntent(AlarmReceiver.class, "com.lorrovio.calltoolboxpro.alarmre.autoAnswerTimeout", null, true);
    CTApp.getAlarmManager().cancel(intent);
    intent.cancel();
  }
  
  /**
   * Resets an already scheduled reminder alarm
   * @param clock the clock time for it should be scheduled to
   */
  public static synchronized void resetReminderAlarm(long clock) {
    Intent intent = new Intent(CTApp.getInstance(), AlarmReceiver.class);
    intent.setAction("com.lorrovio.calltoolboxpro.alarmre.reminderNotif");

    PendingIntent pendingIntent = PendingIntent.getBroadcast(CTApp.getInstance(), 0, intent,
        PendingIntent.FLAG_CANCEL_CURRENT);

    AlarmManager alarmManager = CTApp.getAlarmManager();
    alarmManager.cancel(pendingIntent);
    // Fires 2000 ms after clock. Unlike scheduleReminderAlarm, clock itself is stored as the last
    // time.
    alarmManager.set(AlarmManager.RTC_WAKEUP, clock + 2000, pendingIntent);
    CTApp.putLongAndCommit("reminder_alarm_last_time", clock);
  }

  /**
   * Schedules an important call alarm
   * @param args alarm parameters
   * @param numMillisec the number of milliseconds from now to schedule the alarm for
   * @param lastTime the last time the alarm has been scheduled
   */
  public static void scheduleImportantCallAlarm(Bundle args, long numMillisec, long lastTime) {
    // replace false keeps an existing PendingIntent and swaps in the new extras. No cancel is done
    // before set.
    PendingIntent intent = createPendingIntent(ImportantCallAlarmReceiver.class, "com.lorrovio.calltoolboxpro.urgentcall", args, false);
    AlarmManager alarmManager = CTApp.getAlarmManager();
    if (lastTime > 0) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, lastTime + numMillisec + 2000, intent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, Utils.currentTimeMillis() + numMillisec + 2000, intent);
    }
    CTApp.putLongAndCommit("important_call_alarm_last_time", Utils.currentTimeMillis());
  }

  /**
   * Schedules a one-time alarm
   * @param args alarm parameters
   * @param action action to perform
   * @param clock clock time to schedule for
   */
  public static void scheduleOneTimeAlarm(Bundle args, String action, long clock) {
    PendingIntent intent = createPendingIntent(ScheduleAlarmReceiver.class, action, args, true);
    AlarmManager alarmManager = CTApp.getAlarmManager();
    alarmManager.cancel(intent);
    alarmManager.set(AlarmManager.RTC_WAKEUP, clock, intent);
  }

  /**
   * Schedules the auto answer call timeout alarm
   * @param clock the clock time for the timeout
   */
  public static void scheduleAutoAnswerTimeout(long clock) {
    PendingIntent intent = createPendingIntent(AlarmReceiver.class, "com.lorrovio.calltoolboxpro.alarmre.autoAnswerTimeout", null, true);
    AlarmManager alarmManager = CTApp.getAlarmManager();
    alarmManager.cancel(intent);
    alarmManager.set(AlarmManager.RTC_WAKEUP, clock, intent);
  }

  /**
   * Checks for a reminder alarm already being set
   * @return true if the alarm is set, false if not
   */
  public static boolean isReminderAlarmSet() {
    return isAlarmSet("com.lorrovio.calltoolboxpro.alarmre.reminderNotif", AlarmReceiver.class);
  }

  /**
   * Checks for a urgent call alarm already being set
   * @return true if the alarm is set, false if not
   */
  public static boolean isImportantCallAlarmSet() {
    return isAlarmSet("com.lorrovio.calltoolboxpro.urgentcall", ImportantCallAlarmReceiver.class, PendingIntent.FLAG_ONE_SHOT);
  }

  /**
   * Checks if the speak SMS alarm has been scheduled
   * @return true if the alarm is set, false if not
   */
  public static boolean isSpeakSmsAlarmSet() {
    return isAlarmSet("com.lorrovio.calltoolboxpro.alarmre.speakSMS", AlarmReceiver.class, PendingIntent.FLAG_ONE_SHOT);
  }

  /**
   * Cancels the reminder alarm
   */
  public static void cancelReminderAlarm() {
    Intent intent = new Intent(CTApp.getInstance(), AlarmReceiver.class);
    intent.setAction("com.lorrovio.calltoolboxpro.alarmre.reminderNotif");

    PendingIntent pendingIntent = PendingIntent.getBroadcast(CTApp.getInstance(), 0, intent,
        PendingIntent.FLAG_CANCEL_CURRENT);

    CTApp.getAlarmManager().cancel(pendingIntent);
    pendingIntent.cancel();
    // Clearing the stored last time removes the anchor for the next schedule.
    CTApp.removeAndCommit("reminder_alarm_last_time");
  }

  public static void cancelImportantCallAlarm() {
    PendingIntent intent = createPendingIntent(ImportantCallAlarmReceiver.class, "com.lorrovio.calltoolboxpro.urgentcall", null, true);
    CTApp.getAlarmManager().cancel(intent);
    intent.cancel();
    // Clearing the stored last time removes the anchor for the next schedule.
    CTApp.removeAndCommit("important_call_alarm_last_time");
  }

}
