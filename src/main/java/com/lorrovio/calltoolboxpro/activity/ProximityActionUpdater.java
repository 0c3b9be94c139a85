/*
 * When the watched checkbox is turned on while the proximity action is 3, resets that action to 0
 * in both the list preference and stored settings.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.tools.PreferenceChangeHandler;

class ProximityActionUpdater extends PreferenceChangeHandler {
    final SmartAnswerActivity smartAnswerActivity;

    ProximityActionUpdater(SmartAnswerActivity smartAnswerActivity) {
        this.smartAnswerActivity = smartAnswerActivity;
    }

    @Override
    public boolean applyValue() {
        if ((Boolean) newValue && CTApp.getPrefInt("smart_answer_proxim_action") == 3) {
            ((ListPref) smartAnswerActivity.findPreference("smart_answer_proxim_action_i")).setValue(0);
            CTApp.putIntAndCommit("smart_answer_proxim_action", 0);
        }
        return true;
    }
}
