/*
 * Rewrites a preference's summary to show or hide an auto-answer time, then stores that time and
 * its enabled flag in app settings. When auto-answer is on, it also schedules or cancels the
 * timeout alarm. The hour and minute come from the inherited fields primary and secondary, and the
 * flag comes from active.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.TimedDialogAction;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.Calendar;

class AutoAnswerTimeTask extends TimedDialogAction{
	final TimeOutClickListener owner;
	private final Preference summaryPref;

	AutoAnswerTimeTask(TimeOutClickListener owner, int hour, int min, Preference summaryPref){
		super(hour, min);
		this.owner = owner;
		this.summaryPref = summaryPref;
	}
	
	@Override
	public void perform() {
		CharSequence seq = summaryPref.getSummary();
		String summary = "";
		if(seq != null){
			summary = seq.toString();
			// Strips a time suffix added by an earlier run so suffixes don't pile up: "On (07:30)"
			// has "(" at index 3 and keeps substring(0, 2), "On", which also drops the space
			// before it; a "(" at index 0 is left alone.
			if(summary.indexOf("(") > 0){
				summary = summary.substring(0, summary.indexOf("(") - 1);
			}
		}
		String strHour = Utils.twoDigits(primary);
		String strMin = Utils.twoDigits(secondary);
		// An empty suffix when inactive leaves only the bare summary.
		String time = active ? (" (" + strHour + ":" + strMin + ")"): "";
		summaryPref.setSummary(summary + time);
		
		if(active){
			CTApp.putString("auto_answer_time_out", strHour + ":" + strMin);
			if(CTApp.getBoolean("auto_answer")){
				// Takes today's date with the chosen hour and minute, and zeroes seconds and
				// milliseconds so the alarm time falls exactly on the minute.
				Calendar nextAutoAnswerTime = Calendar.getInstance();
				nextAutoAnswerTime.set(Calendar.HOUR_OF_DAY, primary);
				nextAutoAnswerTime.set(Calendar.MINUTE, secondary);
				nextAutoAnswerTime.set(Calendar.SECOND, 0);
				nextAutoAnswerTime.set(Calendar.MILLISECOND, 0);
				AlarmScheduler.scheduleAutoAnswerTimeout(nextAutoAnswerTime.getTimeInMillis());
			}
		}else{
			if(CTApp.getBoolean("auto_answer")){
				AlarmScheduler.cancelAutoAnswerTimeout();
			}
		}
		CTApp.putBoolean("auto_answer_time_out_enabled", active);
		// Saves the string and boolean puts above, which are only staged until this call.
		CTApp.commit();
	}

}
