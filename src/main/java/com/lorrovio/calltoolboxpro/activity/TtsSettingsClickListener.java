/*
 * Opens a text-to-speech settings screen from the announcer settings. Three intents are tried in
 * turn, and the opened flag lets a later attempt run only when every earlier startActivity threw.
 * Each failure is logged with AppLog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import com.lorrovio.calltoolboxpro.tools.AppLog;

@SuppressWarnings("deprecation")
class TtsSettingsClickListener implements Preference.OnPreferenceClickListener {

	final AnnouncerSettingsFragment fragment;

	TtsSettingsClickListener (AnnouncerSettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	// Tries several known TTS settings screens until one opens
	@Override
	public boolean onPreferenceClick (Preference preference) {
		// The first attempt targets the TextToSpeechSettings component with the launcher category.
		Intent intent = new Intent ();
		intent.addCategory (Intent.CATEGORY_LAUNCHER);
		intent.setComponent (new ComponentName ("com.android.settings", "com.android.settings.TextToSpeechSettings"));
		intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean opened = false;
		try {
			fragment.startActivity (intent);
			opened = true;
		} catch (Exception e) {
			AppLog.logException (e.getMessage (), e);
		}
		if (!opened) {
			try {
				// A fresh Intent is built so the first attempt's category and component do not
				// carry over into the action-based attempt.
				intent = new Intent ();
				intent.setAction ("com.android.settings.TTS_SETTINGS");
				intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				fragment.startActivity (intent);
				opened = true;
			} catch (Exception e) {
				AppLog.logException (e.getMessage (), e);
			}
		}
		if (!opened) {
			try {
				intent = new Intent (Intent.ACTION_MAIN);
				intent.setComponent (new ComponentName ("com.android.settings", "com.android.settings.VoiceInputOutputSettings"));
				intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				fragment.startActivity (intent);
				opened = true;
			} catch (Exception e) {
				AppLog.logException (e.getMessage (), e);
			}
		}
		// Returns true even when all three attempts fail, and in that case only the logged
		// exceptions are left.
		return true;
	}
}
