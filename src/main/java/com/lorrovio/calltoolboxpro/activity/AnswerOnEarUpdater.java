/*
 * Unchecks the answer-on-ear checkbox when the changed preference becomes 3, and accepts every new
 * value.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;

import com.lorrovio.calltoolboxpro.tools.PreferenceChangeHandler;

class AnswerOnEarUpdater extends PreferenceChangeHandler {
    final SmartAnswerActivity smartAnswerActivity;

    AnswerOnEarUpdater(SmartAnswerActivity smartAnswerActivity) {
        this.smartAnswerActivity = smartAnswerActivity;
    }

    @Override
    public boolean applyValue() {
        // newValue is parsed from its string form, so a non-numeric value would throw
        // NumberFormatException.
        if (Integer.valueOf(newValue.toString()) == 3) {
            ((CheckBoxPreference) smartAnswerActivity.findPreference("smart_answer_a_on_ear")).setChecked(false);
        }
        return true;
    }
}
