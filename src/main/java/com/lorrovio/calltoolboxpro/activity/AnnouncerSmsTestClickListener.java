package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.CallAnnouncer;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class AnnouncerSmsTestClickListener implements Preference.OnPreferenceClickListener {
    final AnnouncerSmsSettingsFragment fragment;

    AnnouncerSmsTestClickListener(AnnouncerSmsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String text = CTApp.getPrefString("announcer_sms_text");
        // Same blank-text fallback as the text editor, so the test speaks what a real announcement
        // would.
        if (StringUtils.isBlank(text)) {
            text = CTApp.getStringRes(R.string.announcer_sms_def_text);
        }
        // The third argument is true only when times is not 1 (0 repeats without limit) and
        // announcer notifications are on. For example, times 1 gives false whatever the
        // notification setting.
        new CallAnnouncer(text, CTApp.getStringRes(R.string.tts_test), CTApp.getPrefInt("announcer_sms_times") != 1 && CTApp.getBoolean("announcer_notif"), false, true);
        return true;
    }
}
