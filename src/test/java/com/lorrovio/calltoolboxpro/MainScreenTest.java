/*
 * Exercises MainActivity, the feature list screen, and the password lock shared by other screens.
 * open() builds the activity, with an optional intent, and idles. toggle() clicks a row's toggle
 * button, so the feature's side effects run just as they do for a user. nextStarted() reports the
 * next started activity by its short class name, or by its action when it has no component. The
 * tests cover first-run setup, the toggles, the on/off menu item, the overflow items, notification
 * extras, and the login dialog.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech.Engine;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.activity.*;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;

import java.io.File;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, jobs 1-6: MainActivity from the launcher or a notification, and the lock of every screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // all 11 rows are laid out, each with its toggle button
public class MainScreenTest {
	CTApp app;
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	/** What a first launch leaves, without running it. */
	static void installed() {
		// With first_run false, open() skips the initializing step.
		prefs("first_run", false, "app_enabled", true);
	}

	void open(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		// Idling runs work the activity posts, such as first-run setup and the handling of
		// notification extras.
		idle();
	}

	void toggle(String key) {
		((TogglePref) main.findPreference(key)).getToggleButton().performClick();
		idle();
	}

	String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		// Gives ".activity.X" for an explicit intent and the action for an implicit one. It
		// returns null when nothing was started.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
	}

	@Test
	public void firstLaunchCreatesDefaultProfileSettingsAndFolders() {
		open(null);
		// The initializing dialog was shown and has already closed by the time setup finishes.
		assertEquals(app.getString(R.string.initializing), shadowOf(dialog()).getTitle());
		assertFalse(dialog().isShowing());
		assertFalse(CTApp.getBooleanOrDefault("first_run", true));
		long pid = CTApp.getPrefLong("curr_profile_id");
		assertEquals("default", CallToolboxDatabase.getInstance(app).getProfileName(pid));
		assertEquals(15, CTApp.getPrefInt("reminder_interval"));
		File root = new File(Environment.getExternalStorageDirectory(), "Call Toolbox");
		// First run also creates the profiles and recorder folders under the "Call Toolbox" folder
		// on external storage.
		assertTrue(new File(root, "profiles").isDirectory() && new File(root, "recorder").isDirectory());

		// A later start neither adds a profile nor resets what the user changed.
		CTApp.putIntAndCommit("reminder_interval", 30);
		open(null);
		assertEquals(30, CTApp.getPrefInt("reminder_interval"));
		assertEquals(pid, CTApp.getPrefLong("curr_profile_id"));
	}

	@Test
	public void togglesStoreTheFlagAndRunTheirSideEffects() throws Exception {
		installed();
		// A time-out later today: the local clock shows midday (TestSupport).
		prefs("auto_answer_time_out_enabled", true, "auto_answer_time_out", "14:00", "call_blocker", true, "reminder_call", true);
		// A new missed call (type 3) gives the reminder something to arm for.
		insert("content://call_log/calls", "number", "5551234", "type", 3, "new", 1, "date", System.currentTimeMillis());
		open(null);

		toggle("auto_answer");
		// Turning auto answer on schedules the time-out, because 14:00 is still ahead, and posts
		// icon 2. Turning it off removes both.
		assertTrue(CTApp.getBoolean("auto_answer") && alarm(P + "alarmre.autoAnswerTimeout") != null);
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
		toggle("auto_answer");
		assertFalse(CTApp.getBoolean("auto_answer") || alarm(P + "alarmre.autoAnswerTimeout") != null);
		assertNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));

		toggle("blocker");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BlockerService.class.getName(), started.getComponent().getClassName());
		// The service is built from the intent just started, so stopping it has a running service
		// to stop.
		ServiceController<BlockerService> service = Robolectric.buildService(BlockerService.class, started).create().startCommand(0, 1);
		toggle("blocker");
		assertEquals(BlockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		// The missed call arms the reminder once the start, 2 s after the toggle, has run.
		toggle("reminder");
		assertTrue(CTApp.getBoolean("reminder"));
		// settle() lets the delayed start run, and that start arms the reminder alarm.
		settle();
		assertNotNull(alarm(P + "alarmre.reminderNotif"));
		toggle("reminder");
		assertNull(alarm(P + "alarmre.reminderNotif"));
	}

	@Test
	public void announcerChecksTtsDataThenSpeaksOrOffersInstall() {
		installed();
		prefs("announcer_sms", true, "announcer_number", true);
		open(null);
		toggle("announcer");
		assertTrue(CTApp.getBoolean("announcer"));
		assertEquals(Engine.ACTION_CHECK_TTS_DATA, nextStarted());
		// A passing check shows no dialog. The number is then read out digit by digit, joined by
		// underscores.
		shadowOf(main).receiveResult(new Intent(Engine.ACTION_CHECK_TTS_DATA), Engine.CHECK_VOICE_DATA_PASS, null);
		assertNull(dialog());
		sms("5550109", "Hello");
		ShadowTextToSpeech tts = AnnouncerTest.spoken();
		assertEquals("New message from 5_5_5_0_1_0_9", tts.getLastSpokenText());

		toggle("announcer");
		// Switching off and on again runs the TTS data check once more.
		toggle("announcer");
		assertEquals(Engine.ACTION_CHECK_TTS_DATA, nextStarted());
		shadowOf(main).receiveResult(new Intent(Engine.ACTION_CHECK_TTS_DATA), Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(app.getString(R.string.msg_none_tts), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Engine.ACTION_INSTALL_TTS_DATA, nextStarted());

		// The install cannot start: the announcer goes off and the error shows.
		toggle("announcer");
		toggle("announcer");
		shadowOf(main).receiveResult(new Intent(Engine.ACTION_CHECK_TTS_DATA), Engine.CHECK_VOICE_DATA_FAIL, null);
		// checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
		// install cannot start.
		shadowOf(app).checkActivities(true);
		press(AlertDialog.BUTTON_POSITIVE);
		TogglePref announcer = (TogglePref) main.findPreference("announcer");
		assertFalse(CTApp.getBoolean("announcer") || announcer.getToggleButton().isChecked());
		assertEquals(app.getString(R.string.msg_tts_failed), shadowOf(dialog()).getMessage());
		// Nothing can check TTS data: the toggle flips back off at once.
		ShadowAlertDialog.reset();
		toggle("announcer");
		assertFalse(CTApp.getBoolean("announcer") || announcer.getToggleButton().isChecked());
		assertEquals(app.getString(R.string.msg_tts_failed), shadowOf(dialog()).getMessage());
	}

	@Test
	public void powerItemSwitchesEveryFeatureOffAndBackOn() {
		installed();
		CTApp.putBooleanAndCommit("auto_answer", true);
		CTApp.putBooleanAndCommit("vibrator", true);
		open(null);

		clickMenu(main, "On/Off");
		assertFalse(CTApp.isAppEnabled());
		assertEquals(app.getString(R.string.app_disabled), ShadowToast.getTextOfLatestToast());
		// Features that were on are saved under their _bk keys and then switched off. The blocker
		// was off, so blocker_bk stays false.
		assertTrue(CTApp.getBoolean("auto_answer_bk") && CTApp.getBoolean("vibrator_bk"));
		assertFalse(CTApp.getBoolean("blocker_bk") || CTApp.getBoolean("auto_answer") || CTApp.getBoolean("vibrator"));

		clickMenu(main, "On/Off");
		assertTrue(CTApp.isAppEnabled());
		assertEquals(app.getString(R.string.app_enabled), ShadowToast.getTextOfLatestToast());
		assertTrue(CTApp.getBoolean("auto_answer") && CTApp.getBoolean("vibrator"));
		// Only features whose _bk flag is true come back on.
		assertFalse(CTApp.getBoolean("blocker"));
		// Back on through the toggle button, so the feature's side effect runs too.
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
	}

	@Test
	public void overflowMenuOpensHelpSettingsShareAndFeedback() {
		installed();
		open(null);
		String[][] items = { { "Help", ".activity.HelpActivity" }, { "Settings", ".activity.SettingsActivity" },
				{ "Share app", Intent.ACTION_CHOOSER }, { "Contact developer", Intent.ACTION_SEND } };
		for (String[] item : items) {
			clickMenu(main, item[0]);
			assertEquals(item[1], nextStarted());
		}
	}

	@Test
	public void notificationExtrasOpenWhatTheySay() {
		installed();
		Object[][] cases = { // extra, value, what opens, finishes
				{ "important_call.notif", true, Intent.ACTION_DIAL, true },
				{ "auto_answer.notif", true, ".activity.AutoAnswerActivity", false },
				{ "Reminder.notif", 1, Intent.ACTION_VIEW, true },
				{ "Reminder.notif", 2, Intent.ACTION_DIAL, true },
				{ "blocker.notif", true, ".activity.BlockerActivity", false },
				{ "Recorder.notif", true, ".activity.RecorderActivity", false } };
		for (Object[] c : cases) {
			Intent intent = new Intent(app, MainActivity.class);
			// Integer values are reminder types sent with a number. Type 1 views "sms:555" and
			// type 2 dials.
			if (c[1] instanceof Integer) intent.putExtra(P + c[0], (Integer) c[1]).putExtra(P + "Reminder.num.notif", "555");
			else intent.putExtra(P + c[0], true);
			open(intent);
			// peek leaves the intent in the queue, so nextStarted() can still take it.
			Intent next = shadowOf(app).peekNextStartedActivity();
			assertEquals(c[2], nextStarted());
			assertEquals(c[3], main.isFinishing());
			if (c[1].equals(1)) assertEquals("sms:555", next.getDataString());
			if (c[0].equals("blocker.notif") || c[0].equals("Recorder.notif")) {
				assertTrue(next.getBooleanExtra(P + (c[0].equals("blocker.notif") ? "show_blocker_log" : "show_recording_files"), false));
			}
			// The extra is used up: coming back to the screen does not repeat it.
			controller.pause().resume();
			assertNull(nextStarted());
		}
		// An intent delivered to the running activity is handled the same way.
		controller.newIntent(new Intent(app, MainActivity.class).putExtra(P + "blocker.notif", true));
		assertEquals(".activity.BlockerActivity", nextStarted());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lockedScreensAskForThePassword() {
		installed();
		CTApp.putBooleanAndCommit("secure", true);
		CTApp.putStringAndCommit("password", "abc");
		Class<?>[] screens = { MainActivity.class, SettingsActivity.class, HelpActivity.class, BlockerNotifSettingsActivity.class };
		for (Class<?> screen : screens) {
			// logon is cleared for each screen, so every screen has to ask for the password.
			CTApp.putBooleanAndCommit("logon", false);
			ShadowDialog.reset();
			Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().resume();
			// One login dialog, shown again on resume, not a new one each time.
			assertEquals(screen.getSimpleName(), 1, new HashSet<>(ShadowDialog.getShownDialogs()).size());
			Dialog login = ShadowDialog.getLatestDialog();
			EditText pwd = login.findViewById(R.id.pwdEdit);
			// Idling lets the layout run, so the field has a width to measure against.
			idle();
			// The hint reads whole on the 320-dip screen.
			assertTrue(pwd.getPaint().measureText(pwd.getHint().toString()) <= pwd.getWidth() - pwd.getTotalPaddingLeft() - pwd.getTotalPaddingRight());
			// Typing the wrong password sets the error at once. Typing the right one closes the
			// dialog and sets logon.
			pwd.setText("abd");
			assertEquals(app.getString(R.string.secure_login_wrong_pwd), pwd.getError().toString());
			assertTrue(login.isShowing());
			pwd.setText("abc");
			assertFalse(login.isShowing());
			assertTrue(CTApp.getBoolean("logon"));
		}
	}
}
