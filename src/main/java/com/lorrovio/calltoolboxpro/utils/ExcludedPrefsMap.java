/*
 * The constructor builds a HashMap whose keys are preference names, each mapped to true. They
 * cover important-call, reminder and tts alarm state, profile and blocker values, and login
 * settings, so a key lookup tests membership.
 */
package com.lorrovio.calltoolboxpro.utils;

import java.util.HashMap;

/**
 * Subclass used only to build the map of excluded preferences.
 */
class ExcludedPrefsMap extends HashMap {
  ExcludedPrefsMap() {
    put("important_call_alarm_count", true);
    put("important_call_alarm_name", true);
    put("important_call_alarm_number", true);
    put("important_call_alarm_time", true );
    put("important_call_alarm_last_time", true);
    put("reminder_alarm_missedcount", true);
    put("reminder_alarm_name", true);
    put("reminder_alarm_num", true);
    put("reminder_alarm_other_missedcount", true);
    put("reminder_alarm_other_smscount", true);
    put("reminder_alarm_show_win", true);
    put("reminder_alarm_smscount", true);
    put("reminder_alarm_last_time", true);
    put("tts_alarm_content", true);
    put("tts_alarm_count", true);
    put("tts_alarm_isnum", true);
    put("tts_alarm_name", true);
    put("tts_alarm_num", true);
    put("bt_turned_on", true);
    put("schedule_alarm_vol", true);
    // Putting a key again overwrites the same true value, so the map still holds one entry per
    // key.
    put("schedule_alarm_vol", true);
    put("curr_profile_id", true);
    put("blocker_total_num", true);
    put("curr_profile_id", true);
    put("read_logs_perm", true);
    put("logon", true);
    put("password", true);
    put("secure", true);

  }
}
