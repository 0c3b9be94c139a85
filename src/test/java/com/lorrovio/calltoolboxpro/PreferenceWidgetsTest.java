/*
 * Opens settings screens and checks the custom preference widgets through their summaries, their
 * dialogs and the stored preferences. Each test seeds values with CTApp's commit helpers before
 * open(), clicks a preference with clickPref, and then picks a dialog row or presses a button.
 * CTApp's stored values and the widget summary are read back afterwards. Summaries follow the
 * pattern of the base text with the current value in brackets.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrovio.calltoolboxpro.activity.AnnouncerActivity;
import com.lorrovio.calltoolboxpro.activity.BtActivity;
import com.lorrovio.calltoolboxpro.activity.ImportantCallActivity;
import com.lorrovio.calltoolboxpro.activity.ReminderActivity;
import com.lorrovio.calltoolboxpro.activity.ScheduleEditActivity;
import com.lorrovio.calltoolboxpro.activity.VibratorActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.EditListPref;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.prefs.ListPrefMulti;
import com.lorrovio.calltoolboxpro.prefs.TimePref;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.prefs.TwoLinesListPref;
import com.lorrovio.calltoolboxpro.prefs.VolListPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 4, job 9: the prefs/ widgets inside the screens whose XML uses them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	static <T extends Activity> T open(Class<T> type) {
		// Builds the activity without an intent, takes it through setup() and lets queued work run
		// before returning it.
		T activity = Robolectric.buildActivity(type).setup().get();
		idle();
		return activity;
	}

	static void pick(int row) {
		// The click passes no row view and uses the row as both position and id, so it only works
		// for handlers that read the position or id.
		dialog().getListView().performItemClick(null, row, row);
		idle();
	}

	@Test
	public void listPrefMirrorsItsIntUnderTheBaseKey() {
		// The value is stored under "bt_delay" while the preference's key is "bt_delay_i". After
		// choosing row 2, 10 is stored under the base key and no "_i" entry is left.
		CTApp.putIntAndCommit("bt_delay", 5);
		PreferenceActivity bt = open(BtActivity.class);
		ListPref delay = (ListPref) bt.findPreference("bt_delay_i");
		String base = bt.getString(R.string.pref_bt_delay_sum);
		assertEquals(base + " (5 seconds)", delay.getSummary());
		clickPref(bt.getPreferenceScreen(), "bt_delay_i");
		pick(2);
		assertEquals(10, CTApp.getPrefInt("bt_delay"));
		assertFalse(CTApp.hasPref("bt_delay_i"));
		assertEquals(base + " (10 seconds)", delay.getSummary());
	}

	@Test
	public void twoLinesListPrefShowsSubtitlesAndStoresTheTappedInt() {
		CTApp.putBooleanAndCommit("read_logs_perm", true);
		CTApp.putIntAndCommit("vibrator_mode", 2);
		PreferenceActivity vibrator = open(VibratorActivity.class);
		TwoLinesListPref mode = (TwoLinesListPref) vibrator.findPreference("vibrator_mode");
		String base = vibrator.getString(R.string.pref_vibrator_mode_sum);
		assertEquals(base + " (Two short pulses)", mode.getSummary());
		clickPref(vibrator.getPreferenceScreen(), "vibrator_mode");
		ListView rows = dialog().getListView();
		// Tinted title divider, as in every prefs/ dialog.
		View divider = dialog().findViewById(vibrator.getResources().getIdentifier("titleDivider", "id", "android"));
		assertEquals(vibrator.getResources().getColor(R.color.apptheme_color), ((ColorDrawable) divider.getBackground()).getColor());
		// Row 3's subtitle is checked, and row 2 carries the selected indicator because 2 is the
		// stored mode. Choosing row 3 closes the dialog and stores 3.
		View row = rows.getAdapter().getView(3, null, rows);
		assertEquals("2 × 500 ms, 120 ms apart", ((TextView) row.findViewById(R.id.list_pref_row_subtext_view)).getText().toString());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.list_pref_row_selected_indicator).getVisibility());
		pick(3);
		assertFalse(dialog().isShowing());
		assertEquals(3, CTApp.getPrefInt("vibrator_mode"));
		assertEquals(base + " (Two long pulses)", mode.getSummary());
	}

	@Test
	public void timePrefPersistsHoursAndMinutes() {
		CTApp.putBooleanAndCommit("reminder_quiet", true);
		// The time is stored as an "HH:mm" string. Setting 7 and 5 on the picker stores the
		// zero-padded "07:05", which becomes the summary as well.
		CTApp.putStringAndCommit("reminder_quiet_start", "22:30");
		CTPreferenceFragment settings = tab(open(ReminderActivity.class), 0, "settings");
		TimePref start = (TimePref) settings.findPreference("reminder_quiet_start");
		assertEquals("22:30", start.getSummary());
		clickPref(settings.getPreferenceScreen(), "reminder_quiet_start");
		TimePicker picker = find(dialog().getWindow().getDecorView(), TimePicker.class);
		assertEquals("22:30", picker.getCurrentHour() + ":" + picker.getCurrentMinute());
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("07:05", CTApp.getPrefString("reminder_quiet_start"));
		assertEquals("07:05", start.getSummary());
	}

	@Test
	public void editPrefAndVolListPrefShowTheValueAndLeaveTheDialogToTheScreen() {
		CTApp.putStringAndCommit("announcer_call_text", "Call from %s");
		CTApp.putIntAndCommit("volume_ann_call", 4);
		AnnouncerActivity announcer = open(AnnouncerActivity.class);
		CTPreferenceFragment call = tab(announcer, 1, "callsettings");
		EditPref text = (EditPref) call.findPreference("announcer_call_text");
		VolListPref volume = (VolListPref) call.findPreference("volume_ann_call");
		assertEquals(announcer.getString(R.string.pref_announcer_call_text_sum) + " (Call from %s)", text.getSummary());
		assertEquals(announcer.getString(R.string.pref_volume_ann_sum) + " (" + announcer.getString(R.string.level) + " 4)", volume.getSummary());
		// The screen's own dialogs open instead of the preferences' ones.
		clickPref(call.getPreferenceScreen(), "announcer_call_text");
		// A null getDialog() shows that the preference did not open its own dialog. The screen's
		// dialog shows the stored text, and its seek bar sits at 4.
		assertNull(text.getDialog());
		assertEquals("Call from %s", ((TextView) dialog().findViewById(R.id.text_content)).getText().toString());
		clickPref(call.getPreferenceScreen(), "volume_ann_call");
		assertNull(volume.getDialog());
		assertEquals(4, ((SeekBar) dialog().findViewById(R.id.volBar)).getProgress());
	}

	@Test
	public void togglePrefRowClickTogglesOutsideTheMainScreen() {
		CTPreferenceFragment filter = tab(open(ImportantCallActivity.class), 1, "filter");
		TogglePref enabled = (TogglePref) filter.findPreference("filter_contacts_enabled");
		// The toggle starts unchecked. A row click flips both the preference and its button, and
		// the value is stored under the key with "_important_call" appended.
		assertFalse(enabled.getToggleButton().isChecked());
		clickPref(filter.getPreferenceScreen(), "filter_contacts_enabled");
		assertTrue(enabled.isChecked() && enabled.getToggleButton().isChecked());
		assertTrue(CTApp.getBoolean("filter_contacts_enabled_important_call"));
	}

	@Test
	public void scheduleWidgetsKeepSelectAllOutAndShowTheEntry() {
		PreferenceActivity edit = open(ScheduleEditActivity.class);
		ListPrefMulti repeats = (ListPrefMulti) edit.findPreference("schedule_repeats");
		// Every day checked, then cancelled, leaves the days as they were.
		clickPref(edit.getPreferenceScreen(), "schedule_repeats");
		// Row 0 checks every day, but pressing Cancel leaves the value unchanged. The next
		// positive press stores row 1 alone as "2".
		pick(0);
		press(AlertDialog.BUTTON_NEGATIVE);
		clickPref(edit.getPreferenceScreen(), "schedule_repeats");
		pick(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", repeats.getValue());
		clickPref(edit.getPreferenceScreen(), "schedule_repeats");
		// Row 0 also checks the last day row, index 7. The saved value lists the days in row
		// order, joined by underscores, without the select-all row.
		pick(0);
		assertTrue(dialog().getListView().isItemChecked(7));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2_3_4_5_6_7_1", repeats.getValue());

		EditListPref smart = (EditListPref) edit.findPreference("schedule_smart_answer");
		// The summary reads "No change" before any choice. Choosing row 1 shows "On" and stores
		// "1".
		assertEquals("No change", smart.getSummary());
		clickPref(edit.getPreferenceScreen(), "schedule_smart_answer");
		pick(1);
		assertEquals("On", smart.getSummary());
		assertEquals("1", smart.getValue());
	}
}
