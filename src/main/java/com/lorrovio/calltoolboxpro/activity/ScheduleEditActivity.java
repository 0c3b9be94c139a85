/*
 * Provides the add/edit screen for one schedule: a name, repeat days, a start time, and either an
 * assigned profile or per-schedule settings for the app features ("cate_ct") and phone modes
 * ("cate_phone"). onCreate finds the preferences, attaches their listeners and then calls
 * loadSchedule, which fills them from the database when an edit id was passed in the intent.
 * Saving goes through trySave, which checks the profile choice and starts ScheduleSaveTask;
 * saveToDatabase writes the schedule row and its detail rows. scheduleTask sets or replaces the
 * weekday alarms. scheduleId, isEditing, originalTime, originalRepeats and scheduleStatus are
 * shared state between loading, saving and scheduling.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.EditListPref;
import com.lorrovio.calltoolboxpro.prefs.ListPrefMulti;
import com.lorrovio.calltoolboxpro.prefs.TimePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The page for editing schedule.
 */
public class ScheduleEditActivity extends CTSherlockPreferenceActivity
{
    /**
     * Prefix on the preference keys of this screen; detail rows are stored without it, and
     * loadSchedule adds it back to rows of type 1.
     */
    private final String keyPrefix = "schedule_";
    /**
     * Weekday labels used to build the highlighted summary of the repeat days.
     */
    Map<Integer, String> labelMap = new Utils().buildWeekDayLabels();

    EditTextPreference namePref;
    ListPrefMulti repeatsPref;
    Preference profilePref;
    private CheckBoxPreference acProfilePref;
    private CheckBoxPreference appEnabledPref;
    private TimePref timePref;

    private ProgressDialog progressDialog;

    String[] choices = null;
    boolean isEditing = false;
    
    /**
     * Schedule ID to insert or update.
     */
    private long scheduleId;

    /**
     * Original schedule time.
     */
    private String originalTime;
    
    /**
     * Repeat string loaded from the database, for example "1_3"; it stays null for a new schedule
     * or when the stored value is blank, and scheduleTask uses it to cancel the old alarms.
     */
    private String originalRepeats;
    
    /**
     * Current time as "HH:mm", set only for new schedules; saveToDatabase uses it when the time
     * preference is blank.
     */
    private String defaultTime;
    
    /**
     * Status column of the schedule; scheduleTask sets alarms only when it is 1, and a newly
     * inserted schedule gets 1.
     */
    private int scheduleStatus;
    
    /**
     * Id of the assigned profile; values of 0 or less mean none is chosen, and trySave refuses to
     * save in that case if the profile box is ticked.
     */
    long profileId;

    Map<Long, String> pendingMap;
    
    /**
     * Load schedule information from database.
     */
    private void loadSchedule()
    {
        // Only a positive id is loaded; onCreate passes -1 when the intent has no id, which leaves
        // the screen in add mode with isEditing false.
        if (scheduleId > 0)
        {
            isEditing = true;
            Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).querySchedule(scheduleId);
            if (cursor.moveToFirst())
            {
                // Cursor columns read here: 1 name, 2 repeats, 3 time, 4 status, 5 profile id.
                scheduleStatus = cursor.getInt(4);
                
                // Load name
                String name = cursor.getString(1);
                if (StringUtils.isNotBlank(name))
                {
                    namePref.setText(name);
                    namePref.setSummary(name);
                }
                
                // Load time
                String time = cursor.getString(3);
                timePref.setValue(time);
                timePref.setSummary(time);
                // Kept so that scheduleTask can tell whether the time changed and the alarms must
                // be replaced.
                originalTime = time;
                

                // Load repeat days
                String repeats = cursor.getString(2);
                if (StringUtils.isNotBlank(repeats))
                {
                    repeatsPref.setValue(repeats);
                    originalRepeats = repeats;
                    // The repeat string uses "_" between day numbers, and that is the separator
                    // passed here.
                    repeatsPref.setSummary(Utils.buildHighlightedList(labelMap, repeats, "_"));
                }
                
                // Load assigned profile
                long profileId = cursor.getLong(5);
                // With a profile assigned, the feature preferences are greyed out, because
                // saveToDatabase writes no "cate_ct" rows while the profile box is ticked.
                if (profileId > 0)
                {
                    acProfilePref.setChecked(true);
                    this.profileId = profileId;
                    String profileName = CallToolboxDatabase.getInstance(CTApp.getInstance()).getProfileName(
                            profileId);
                    if (StringUtils.isNotBlank(profileName))
                        profilePref.setSummary(profileName);
                    setCtPrefsEnabled(false);
                }
                
                // Load schedule details
                Cursor detailsCursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryScheduleDetails(
                        scheduleId);
                if (detailsCursor.moveToFirst())
                {
                    do
                    {
                        String key = detailsCursor.getString(1);
                        int type = detailsCursor.getInt(2);
                        int value = detailsCursor.getInt(3);
                        // Type 1 rows get the "schedule_" prefix back before lookup; other rows
                        // are looked up by their stored key as is.
                        if (type == 1)
                            key = keyPrefix + key;
                        Preference pref = findPreference(key);
                        if (pref != null)
                        {
                            // A checkbox is checked only when the stored value is exactly 1, except
                            // "turn app off", saved as app_enabled 0, which ticks its box and
                            // disables the features as CategoryToggleListener does. Rows whose key
                            // matches no preference, or a preference of another kind, are ignored.
                            if (pref == appEnabledPref && value == 0)
                                appEnabledPref.setChecked(appEnabledPref.getOnPreferenceChangeListener().onPreferenceChange(pref, true));
                            else if (pref instanceof CheckBoxPreference)
                                ((CheckBoxPreference) pref).setChecked(value == 1);
                            else if (pref instanceof EditListPref)
                                ((EditListPref) pref).setValue(value);
                        }
                    } while (detailsCursor.moveToNext());
                }
                // The details cursor is closed inside the branch where it was opened, before the
                // outer cursor is closed below.
                detailsCursor.close();
            }

            cursor.close();
        }
    }

    /**
     * Enables or disables every preference in the "cate_ct" category, including its first entry,
     * which saveToDatabase skips.
     */
    final void setCtPrefsEnabled(boolean value)
    {
        PreferenceCategory cate = (PreferenceCategory) findPreference("cate_ct");
        int count = cate.getPreferenceCount();
        for (int i = 0; i < count; i++)
            cate.getPreference(i).setEnabled(value);
    }

    /**
     * A ticked profile box with no profile chosen only shows a message; nothing is written to the
     * database.
     */
    final void trySave()
    {
        if (acProfilePref.isChecked() && profileId <= 0)
        {
            ToastUtils.showToast(R.string.msg_pls_select_profile);
        }
        else
        {
            new ScheduleSaveTask(this, progressDialog).execute();
        }
    }

    /**
     * Writes the schedule row and then its detail rows, and returns 1 if the row step succeeded, 0
     * otherwise.
     */
    final int saveToDatabase()
    {
        boolean result = false;

        String time = timePref.getTimeValue();
        String name = namePref.getText();
        // A blank time falls back to defaultTime, which is set only for new schedules.
        if (StringUtils.isBlank(time))
            time = defaultTime;
        if (isEditing)
        {
            // When editing, the old detail rows are deleted only if the update succeeds; the &&
            // short-circuits, so result is true only when both succeed, and the rows below are
            // then written fresh rather than merged.
            result = CallToolboxDatabase.getInstance(CTApp.getInstance()).updateSchedule(
                    scheduleId,
                    name,
                    repeatsPref.getValue(),
                    acProfilePref.isChecked() && profileId > 0 ? profileId : null,
                    time)
                    && CallToolboxDatabase.getInstance(CTApp.getInstance()).deleteScheduleDetails(scheduleId);
        }
        else
        {
            // A profile id is stored only when the box is ticked and an id above 0 was chosen;
            // otherwise null goes to the database.
            scheduleId = CallToolboxDatabase.getInstance(CTApp.getInstance()).insertSchedule(
                    name,
                    repeatsPref.getValue(),
                    acProfilePref.isChecked() && profileId > 0 ? profileId : null,
                    1,
                    time);
            if (scheduleId > 0)
                result = true;
            // Set even if the insert failed; scheduleTask still checks that scheduleId is above 0.
            scheduleStatus = 1;
        }
        if (result)
        {
            // Save other preferences
            List<String> keys = new ArrayList<String>();
            List<Integer> types = new ArrayList<Integer>();
            List<Integer> values = new ArrayList<Integer>();
            int count = 0;
            int pref_count;

            // Feature rows are written only without a profile: either one "app_enabled" = 0 row
            // when the app is turned off, or one row for each feature preference.
            if (!acProfilePref.isChecked())
            {
                if (!appEnabledPref.isChecked())
                {
                    // Preferences of the "cate_ct" category
                    PreferenceCategory cate = (PreferenceCategory) findPreference("cate_ct");
                    pref_count = cate.getPreferenceCount();
                    // Starts at index 1, so the first preference of the category is not saved by
                    // this loop.
                    for (int i = 1; i < pref_count; i++)
                    {
                        EditListPref pref = (EditListPref) cate.getPreference(i);
                        // Disabled entries, null values and "-1" are skipped, and no row is
                        // written for them. "1" is stored as 1 and any other value as 0; for
                        // example "schedule_abc" set to "1" becomes key "abc" with value 1.
                        if (pref.isEnabled() && pref.getValue() != null)
                        {
                            if (!pref.getValue().equals("-1"))
                            {
                                String key = pref.getKey();
                                // The key is cut after the first occurrence of the prefix,
                                // wherever it appears in the key.
                                if (key.indexOf(keyPrefix) >= 0)
                                    key = key.substring(key.indexOf(keyPrefix) + keyPrefix.length());
                                keys.add(key);
                                values.add(pref.getValue().equals("1") ? 1 : 0);
                                // Each row's entry in types is the running counter, so the first
                                // row gets 0, the next 1, and so on across both groups.
                                types.add(count);
                                count++;
                            }
                        }
                    }
                }
                else
                {
                    keys.add("app_enabled");
                    values.add(0);
                    types.add(count);
                    count++;
                }
            }
            if (!keys.isEmpty())
            {
                // The last argument is 1 for these rows and 0 for the phone rows below.
                CallToolboxDatabase.getInstance(CTApp.getInstance()).insertScheduleDetails(
                        scheduleId,
                        keys,
                        types,
                        values,
                        1);
                keys.clear();
                values.clear();
            }

            // Phone related
            PreferenceCategory cate = (PreferenceCategory) findPreference("cate_phone");
            pref_count = cate.getPreferenceCount();
            // Every phone preference is examined, whether or not a profile is assigned, so mode
            // settings are saved in both cases.
            for (int i = 0; i < pref_count; i++)
            {
                Preference pref = cate.getPreference(i);
                String key = pref.getKey();
                if (key.indexOf(keyPrefix) >= 0)
                    key = key.substring(key.indexOf(keyPrefix) + keyPrefix.length());
                if (pref instanceof EditListPref)
                {
                    EditListPref elPref = (EditListPref) pref;
                    // List values are parsed with Integer.valueOf, so anything other than null or
                    // "-1" must be a numeric string.
                    if (elPref.getValue() != null && !elPref.getValue().equals("-1"))
                    {
                        keys.add(key);
                        values.add(Integer.valueOf(elPref.getValue()));
                        types.add(count);
                        count++;
                    }
                }
                else if (pref instanceof CheckBoxPreference)
                {
                    CheckBoxPreference cbPref = (CheckBoxPreference) pref;
                    if (cbPref.isChecked())
                    {
                        keys.add(key);
                        values.add(1);
                        types.add(count);
                        count++;
                    }
                }
            }
            if (!keys.isEmpty())
            {
                CallToolboxDatabase.getInstance(CTApp.getInstance()).insertScheduleDetails(
                        scheduleId,
                        keys,
                        types,
                        values,
                        0);
            }
        }

        return result ? 1 : 0;
    }

    /**
     * Sets alarms only when the global "scheduler" setting is on and the schedule exists with
     * status 1. A new schedule is always scheduled; an edited one is rescheduled only when its
     * time or repeats differ from the loaded values, after its old alarms are cancelled.
     */
    final void scheduleTask()
    {
        if (CTApp.getBoolean("scheduler") && scheduleId > 0 && scheduleStatus == 1)
        {
            // Base alarm name; alarms for single days add "_" and the day, so id 5 with repeats
            // "1_3" uses "..._5_1" and "..._5_3".
            String taskName = "com.lorrovio.calltoolboxpro.scheduleTask_" + scheduleId;
            String newSchedule = timePref.getTimeValue();
            String newRepeats = repeatsPref.getValue();
            boolean scheduled = false;
            if (isEditing)
            {
                // Check schedule changes
                if (!newSchedule.equals(originalTime) || (originalRepeats == null
                        ? StringUtils.isNotBlank(newRepeats) : !originalRepeats.equals(newRepeats)))
                {
                    // Cancel old schedule
                    if (originalRepeats != null)
                    {
                        String[] array = originalRepeats.split("_");
                        for (String day : array)
                        {
                            AlarmScheduler.cancelScheduleAlarm(taskName + "_" + day);
                        }
                    }
                    else
                    {
                        // Without repeat days the schedule used the base name alone, so only that
                        // alarm is cancelled.
                        AlarmScheduler.cancelScheduleAlarm(taskName);
                    }

                    scheduled = true;
                }
            }
            if (scheduled || !isEditing)
            {
                Bundle bundle = new Bundle();
                bundle.putLong("com.lorrovio.calltoolboxpro.extra_schedule_id", scheduleId);
                // The bundle carries the schedule id, and the new hour, minute and repeat string
                // decide which weekday alarms are set.
                Utils.scheduleWeekdayAlarms(
                        bundle,
                        taskName,
                        newRepeats,
                        timePref.getHour(),
                        timePref.getMinute());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setIcon(R.drawable.ic_main_schedule);
        // The preferences must be inflated before any findPreference call below.
        addPreferencesFromResource(R.layout.pref_scheduler);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);

        // A missing extra gives -1, which selects add mode for the title, the default time and
        // loadSchedule.
        scheduleId = getIntent().getLongExtra("com.lorrovio.calltoolboxpro.schedules_list_extra_edit_id", -1);
        if (scheduleId > 0)
            getSupportActionBar().setTitle(CTApp.getStringRes(R.string.edit_schedule));
        else
            getSupportActionBar().setTitle(CTApp.getStringRes(R.string.add_schedule));

        namePref = (EditTextPreference) findPreference(keyPrefix + "name");
        namePref.setOnPreferenceChangeListener(new ScheduleNameSummaryListener(this));

        repeatsPref = (ListPrefMulti) findPreference(keyPrefix + "repeats");
        repeatsPref.setOnPreferenceChangeListener(new ScheduleRepeatsSummaryListener(this));

        profilePref = findPreference(keyPrefix + "profile");
        profilePref.setOnPreferenceClickListener(new ProfileChooseClickListener(this));

        acProfilePref = (CheckBoxPreference) findPreference(keyPrefix + "acprofile");
        acProfilePref.setOnPreferenceChangeListener(new ScheduleProfileToggleListener(this));

        appEnabledPref = (CheckBoxPreference) findPreference(keyPrefix + "app_enabled");
        // Attached before loadSchedule, which calls this listener directly for an "app_enabled" =
        // 0 row.
        appEnabledPref.setOnPreferenceChangeListener(new CategoryToggleListener(this));

        CheckBoxPreference silentPref = (CheckBoxPreference) findPreference("silent_mode");
        CheckBoxPreference vibrationPref = (CheckBoxPreference) findPreference("vibration_mode");
        CheckBoxPreference normalPref = (CheckBoxPreference) findPreference("normal_mode");

        // Silent, vibration and normal modes each get a listener that is passed the other two
        // boxes.
        silentPref.setOnPreferenceChangeListener(new ExclusiveCheckListener(this, normalPref, vibrationPref));
        normalPref.setOnPreferenceChangeListener(new ExclusiveCheckSecondaryListener(
                this,
                silentPref,
                vibrationPref));
        vibrationPref.setOnPreferenceChangeListener(new ExclusiveCheckTertiaryListener(
                this,
                silentPref,
                normalPref));

        timePref = (TimePref) findPreference(keyPrefix + "time");

        // New schedules start at the current time, formatted as 24-hour "HH:mm".
        if (scheduleId <= 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date now = new Date();
            defaultTime = sdf.format(now);
            timePref.setSummary(defaultTime);
            timePref.setValue(defaultTime);
        }

        // Runs last, because it needs every preference found and every listener attached.
        loadSchedule();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item;
        item = menu.add(CTApp.getStringRes(R.string.save));
        // The save action is handled by ScheduleSaveMenuListener, which is given this activity.
        item.setOnMenuItemClickListener(new ScheduleSaveMenuListener(this));
        item.setIcon(R.drawable.ic_action_content_save).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
        // Up closes the screen without saving.
        case android.R.id.home:
            finish();
            result = false;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Points the shared Dialogs helper at this screen so its dialogs use this context and the
        // schedule icon.
        Dialogs.context = this;
        Dialogs.defaultIcon = R.drawable.ic_main_schedule;
    }

}
