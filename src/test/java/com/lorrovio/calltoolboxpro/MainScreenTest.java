package com.lorrovio.calltoolboxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.lorrovio.calltoolboxpro.activity.BlockerNotifSettingsActivity;
import com.lorrovio.calltoolboxpro.activity.HelpActivity;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.activity.SettingsActivity;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, jobs 1-6: MainActivity from the launcher or a notification, and the lock of every screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // all 11 rows are laid out, each with its toggle button
public class MainScreenTest {
	static final String[] SCREENS = { "SmartAnswer", "AutoAnswer", "Bt", "Autospeaker", "Recorder", "Blocker",
			"ImportantCall", "Announcer", "Reminder", "Vibrator", "SchedulesList" };

	CTApp app;
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() {
		app = (CTApp) RuntimeEnvironment.getApplication();
		// The first-run AsyncTask runs where it is started; its onPostExecute still goes through the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void open(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void toggle(String key) {
		((TogglePref) main.findPreference(key)).getToggleButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
	}

	/** The native menu that ActionBarSherlock builds in the action bar: power item, then the overflow submenu. */
	MenuBuilder actionMenu() {
		return (MenuBuilder) find(main.getWindow().getDecorView(), ActionMenuView.class).getMenu();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Sets up what a first launch leaves, without running it. */
	static void installed() {
		CTApp.putBooleanAndCommit("first_run", false);
		CTApp.putBooleanAndCommit("app_enabled", true);
	}

	static boolean alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(CTApp.getAlarmManager()).getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return true;
		}
		return false;
	}

	static void waitForPool() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while ((ScheduledTask.executor.getQueue().size() > 0 || ScheduledTask.executor.getActiveCount() > 0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchCreatesDefaultProfileSettingsAndFolders() {
		open(null);
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.initializing), shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		assertFalse(CTApp.getBooleanOrDefault("first_run", true));
		assertTrue(CTApp.isAppEnabled());
		long pid = CTApp.getPrefLong("curr_profile_id");
		assertEquals("default", CallToolboxDatabase.getInstance(app).getProfileName(pid));
		assertEquals(15, CTApp.getPrefInt("reminder_interval"));
		File root = new File(Environment.getExternalStorageDirectory(), "Call Toolbox");
		assertTrue(new File(root, "profiles").isDirectory());
		assertTrue(new File(root, "recorder").isDirectory());

		// A later start neither adds a profile nor resets what the user changed.
		CTApp.putIntAndCommit("reminder_interval", 30);
		open(null);
		assertEquals(30, CTApp.getPrefInt("reminder_interval"));
		assertEquals(pid, CTApp.getPrefLong("curr_profile_id"));
	}

	@Test
	public void eachRowOpensItsFeatureScreen() {
		installed();
		open(null);
		ListView list = main.getListView();
		assertEquals(11, list.getAdapter().getCount());
		for (int i = 0; i < SCREENS.length; i++) {
			list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			assertEquals(".activity." + SCREENS[i] + "Activity", nextStarted());
		}
	}

	@Test
	public void togglesStoreTheFlagAndRunTheirSideEffects() throws Exception {
		installed();
		CTApp.putBooleanAndCommit("auto_answer_time_out_enabled", true);
		// One minute from now (an unnormalised "23:60" is tomorrow's 00:00), so the timeout is still ahead.
		Calendar now = Calendar.getInstance();
		CTApp.putStringAndCommit("auto_answer_time_out", now.get(Calendar.HOUR_OF_DAY) + ":" + (now.get(Calendar.MINUTE) + 1));
		CTApp.putBooleanAndCommit("call_blocker", true);
		long sid = CallToolboxDatabase.getInstance(app).insertSchedule("s", null, null, 1, "10:00");
		String scheduleAction = "com.lorrovio.calltoolboxpro.scheduleTask_" + sid;
		AlarmScheduler.scheduleReminderAlarm(60000, false, 0L);
		open(null);

		toggle("auto_answer");
		assertTrue(CTApp.getBoolean("auto_answer"));
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
		assertTrue(alarm("com.lorrovio.calltoolboxpro.alarmre.autoAnswerTimeout"));
		toggle("auto_answer");
		assertFalse(CTApp.getBoolean("auto_answer"));
		assertNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
		assertFalse(alarm("com.lorrovio.calltoolboxpro.alarmre.autoAnswerTimeout"));

		toggle("blocker");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BlockerService.class.getName(), started.getComponent().getClassName());
		ServiceController<BlockerService> service = Robolectric.buildService(BlockerService.class, started).create().startCommand(0, 1);
		toggle("blocker");
		assertEquals(BlockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		toggle("reminder");
		assertTrue(alarm("com.lorrovio.calltoolboxpro.alarmre.reminderNotif"));
		toggle("reminder");
		assertFalse(alarm("com.lorrovio.calltoolboxpro.alarmre.reminderNotif"));

		toggle("scheduler");
		waitForPool();
		assertTrue(alarm(scheduleAction));
		toggle("scheduler");
		waitForPool();
		assertFalse(alarm(scheduleAction));
	}

	@Test
	public void announcerChecksTtsDataAndOffersInstall() {
		installed();
		open(null);
		toggle("announcer");
		assertTrue(CTApp.getBoolean("announcer"));
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, nextStarted());
		shadowOf(main).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.msg_none_tts), shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, nextStarted());

		// A phone where nothing can check TTS data: the toggle flips back off and the error shows.
		toggle("announcer");
		shadowOf(app).checkActivities(true);
		toggle("announcer");
		assertFalse(CTApp.getBoolean("announcer"));
		assertFalse(((TogglePref) main.findPreference("announcer")).getToggleButton().isChecked());
		assertEquals(app.getString(R.string.msg_tts_failed), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void powerItemSwitchesEveryFeatureOffAndBackOn() {
		installed();
		CTApp.putBooleanAndCommit("auto_answer", true);
		CTApp.putBooleanAndCommit("vibrator", true);
		open(null);
		MenuItem power = actionMenu().getItem(0);

		actionMenu().performItemAction(power, 0);
		assertFalse(CTApp.isAppEnabled());
		assertEquals(app.getString(R.string.app_disabled), ShadowToast.getTextOfLatestToast());
		assertTrue(CTApp.getBoolean("auto_answer_bk") && CTApp.getBoolean("vibrator_bk"));
		assertFalse(CTApp.getBoolean("blocker_bk"));
		assertFalse(CTApp.getBoolean("auto_answer") || CTApp.getBoolean("vibrator"));

		actionMenu().performItemAction(power, 0);
		assertTrue(CTApp.isAppEnabled());
		assertEquals(app.getString(R.string.app_enabled), ShadowToast.getTextOfLatestToast());
		assertTrue(CTApp.getBoolean("auto_answer") && CTApp.getBoolean("vibrator"));
		assertFalse(CTApp.getBoolean("blocker"));
		// Back on through the toggle button, so the feature's side effect runs too.
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
	}

	@Test
	public void overflowMenuOpensHelpSettingsShareAndFeedback() {
		installed();
		open(null);
		MenuBuilder overflow = (MenuBuilder) actionMenu().getItem(1).getSubMenu();
		String[] expected = { ".activity.HelpActivity", ".activity.SettingsActivity", Intent.ACTION_CHOOSER, Intent.ACTION_SEND };
		for (int i = 0; i < expected.length; i++) {
			overflow.performItemAction(overflow.getItem(i), 0);
			Intent next = shadowOf(app).peekNextStartedActivity();
			assertEquals(expected[i], nextStarted());
			if (i == 2) assertEquals("text/plain", ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
			if (i == 3) assertEquals(app.getString(R.string.contact_dev_email), next.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		}
	}

	@Test
	public void notificationExtrasOpenWhatTheySay() {
		installed();
		String p = "com.lorrovio.calltoolboxpro.";
		Object[][] cases = {
				{ p + "important_call.notif", true, Intent.ACTION_DIAL, true },
				{ p + "auto_answer.notif", true, ".activity.AutoAnswerActivity", false },
				{ p + "Reminder.notif", 1, Intent.ACTION_VIEW, true },
				{ p + "Reminder.notif", 2, Intent.ACTION_DIAL, true },
				{ p + "blocker.notif", true, ".activity.BlockerActivity", false },
				{ p + "Recorder.notif", true, ".activity.RecorderActivity", false } };
		for (Object[] c : cases) {
			Intent intent = new Intent(app, MainActivity.class);
			if (c[1] instanceof Integer) intent.putExtra((String) c[0], (Integer) c[1]).putExtra(p + "Reminder.num.notif", "555");
			else intent.putExtra((String) c[0], true);
			open(intent);
			Intent next = shadowOf(app).peekNextStartedActivity();
			assertEquals(c[0].toString(), c[2], nextStarted());
			assertEquals(c[0].toString(), c[3], main.isFinishing());
			if (c[1].equals(1)) assertEquals("sms:555", next.getDataString());
			if (c[0].equals(p + "blocker.notif")) assertTrue(next.getBooleanExtra(p + "show_blocker_log", false));
			if (c[0].equals(p + "Recorder.notif")) assertTrue(next.getBooleanExtra(p + "show_recording_files", false));
			// The extra is used up: coming back to the screen does not repeat it.
			controller.pause().resume();
			assertNull(nextStarted());
		}
		// Arriving at the open screen as a new intent.
		controller.newIntent(new Intent(app, MainActivity.class).putExtra(p + "blocker.notif", true));
		assertEquals(".activity.BlockerActivity", nextStarted());
	}

	@Test
	public void lockedScreensAskForThePassword() {
		installed();
		CTApp.putBooleanAndCommit("secure", true);
		CTApp.putStringAndCommit("password", "abc");
		Class<?>[] screens = { MainActivity.class, SettingsActivity.class, HelpActivity.class, BlockerNotifSettingsActivity.class };
		for (Class<?> screen : screens) {
			CTApp.putBooleanAndCommit("logon", false);
			ShadowDialog.reset();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
			c.pause().resume();
			assertEquals(screen.getSimpleName(), 1, new HashSet<>(ShadowDialog.getShownDialogs()).size());
			Dialog login = ShadowDialog.getLatestDialog();
			assertTrue(login.isShowing());
			EditText pwd = login.findViewById(R.id.pwdEdit);
			pwd.setText("abd");
			assertEquals(app.getString(R.string.secure_login_wrong_pwd), pwd.getError().toString());
			assertTrue(login.isShowing());
			pwd.setText("abc");
			assertFalse(login.isShowing());
			assertTrue(CTApp.getBoolean("logon"));
		}
	}
}
