/*
 * Robolectric smoke tests for app start: the main screen's eleven feature rows, and a pass that
 * opens every activity with the extras its callers send. open runs an activity through
 * Robolectric's setup and then idles, so work posted during start-up also runs inside the test.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceScreen;

import com.lorrovio.calltoolboxpro.activity.*;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private static Activity open(Class<? extends Activity> clazz, Intent intent) {
		Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
		// Idling after setup runs what the activity posted while starting, so failures there
		// surface in this test.
		idle();
		return activity;
	}

	private static Intent intent(Class<?> clazz) {
		return new Intent(CTApp.getInstance(), clazz);
	}

	/** The launcher's screen: eleven feature rows in order, each with its toggle, each opening its feature's screen. */
	@Test
	public void mainScreenListsTheElevenFeaturesWithTheirTogglesAndScreens() {
		MainActivity main = (MainActivity) open(MainActivity.class, intent(MainActivity.class));
		PreferenceScreen screen = main.getPreferenceScreen();
		String[][] rows = {{"smart_answer", "SmartAnswer"}, {"auto_answer", "AutoAnswer"}, {"auto_bluetooth", "Bt"},
			{"autospeaker", "Autospeaker"}, {"recorder", "Recorder"}, {"blocker", "Blocker"}, {"important_call", "ImportantCall"},
			{"announcer", "Announcer"}, {"reminder", "Reminder"}, {"vibrator", "Vibrator"}, {"scheduler", "SchedulesList"}};
		assertEquals(rows.length, screen.getPreferenceCount());
		for (int i = 0; i < rows.length; i++) {
			TogglePref pref = (TogglePref) screen.getPreference(i);
			assertEquals(rows[i][0], pref.getKey());
			// The row view must contain toggleWidget; a null lookup fails with the row's key as
			// message.
			assertNotNull(rows[i][0], pref.getView(null, main.getListView()).findViewById(R.id.toggleWidget));
			clickPref(screen, rows[i][0]);
			// Each click is checked against the next started activity. The short class name is
			// relative to the app package, so smart_answer expects .activity.SmartAnswerActivity.
			assertEquals(".activity." + rows[i][1] + "Activity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		}
	}

	@Test
	public void everyActivityOpensWithTheExtrasItsCallersGive() {
		// Seeds a contact and one recording; RecDetailsActivity is later opened with record id 1,
		// the first row.
		ContactUtils.insertEntry("Ann", "5551234");
		CallToolboxDatabase db = CallToolboxDatabase.getInstance(CTApp.getInstance());
		db.insertRecording("Ann", "5551234", 1, "2026_01_01_10_00_00_5551234_In.wav", 1000, 0, System.currentTimeMillis(), 0);

		// The sect_type and sect values mirror what callers pass, such as 4 for the blocker number
		// editor and auto_answer for the filter list.
		Intent[] intents = {
			intent(MainActivity.class), intent(SettingsActivity.class), intent(HelpActivity.class),
			intent(SmartAnswerActivity.class), intent(AutoAnswerActivity.class), intent(BtActivity.class),
			intent(AutospeakerActivity.class), intent(RecorderActivity.class),
			intent(RecDetailsActivity.class).putExtra("com.lorrovio.calltoolboxpro.extra_details_rec_id", 1L),
			intent(BlockerActivity.class).putExtra("com.lorrovio.calltoolboxpro.show_blocker_log", true),
			intent(BlockerNotifSettingsActivity.class)
				.putExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.title", "Call notification")
				.putExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.type", 1),
			intent(BlockerLogDetailsActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.blockerlogs.id", 1L),
			intent(BlockerEditNumberActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", 4),
			intent(ImportantCallActivity.class), intent(AnnouncerActivity.class), intent(ReminderActivity.class),
			intent(VibratorActivity.class), intent(ProfilesActivity.class), intent(SchedulesListActivity.class),
			intent(ScheduleEditActivity.class),
			intent(FilterNumbersListActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", 1)
				.putExtra("com.lorrovio.calltoolboxpro.extras.sect", "auto_answer"),
			intent(EditNumberActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", 1),
			intent(ContactListActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", 1),
			intent(CallogActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", 1),
			intent(SMSLogActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", 1),
			intent(ContactGroupsActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect", "auto_answer"),
		};
		StringBuilder failed = new StringBuilder();
		for (Intent intent : intents) {
			// Each failure is recorded and the loop goes on, so one broken screen does not hide
			// the others.
			try {
				// The class comes from the intent's component, so the array alone lists what to
				// open.
				Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				assertTrue(clazz.isInstance(open(clazz, intent)));
			} catch (Throwable e) {
				failed.append(intent.getComponent().getShortClassName()).append(": ").append(e).append('\n');
				e.printStackTrace();
			}
		}
		// An empty string means every activity opened; otherwise the message lists each short
		// class name with its error.
		assertEquals("", failed.toString());
	}
}
