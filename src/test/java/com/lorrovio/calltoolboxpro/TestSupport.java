/*
 * Static helpers shared by the tests. reset and firstLaunch put the app back into the state of a
 * new process, and the other helpers act out the phone's and the user's side: call state changes,
 * incoming SMS, provider rows, preference taps, dialog buttons and menu items. Nearly every action
 * ends by running the main looper, so work the app posted there is done before the caller asserts.
 * Services the app starts are driven by hand through run and held in services until stopServices
 * destroys them, while until and settle wait on the ScheduledTask pool that reset shuts down.
 */
package com.lorrovio.calltoolboxpro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.internal.view.menu.MenuBuilder;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.sqlite.CTContentProvider;
import com.lorrovio.calltoolboxpro.stubs.PhoneProvider;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.tools.Vibration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What every test class shares: a new process, the wait for the app's thread pool, and the phone's side of a few jobs. */
public final class TestSupport {
	/**
	 * The package prefix shared by STATE's class names and the provider authority.
	 */
	public static final String P = "com.lorrovio.calltoolboxpro.";

	/**
	 * The app's static state, as "class field field ..." (classes under P): all of it but what CTApp.onCreate sets
	 * for each test's new Application, static blocks and finals (ScheduledTask's idCounter keeps counting, as ids
	 * drawn from it live on in CallMonitor's static finals). Each field starts at 0, false or null, or as in START.
	 */
	private static final String[] STATE = {
		"CTApp contentResolver resources notificationManager audioManager telephonyManager bluetoothAdapter wifiManager sensorManager powerManager",
		"CallBlocker mode isBlocking savedVolume callerNumber callerName callerUnknown",
		"CallMonitor instance outgoingCall recorderReady recordedName callerLabel",
		"MainService running callListener pendingSender",
		"BlockerService running blockedNumbers",
		"RecordService isRunning isReady isRecording hasSavedRecord",
		"ReminderService running isStarted",
		"ImportantCallService running",
		"sqlite.CallToolboxDatabase instance",
		"utils.ContactFilter instance",
		"utils.ShakeDetector instance",
		"tools.PhoneControl wakeUpWakeLock proximityWakeLock partialWakeLock telephony",
		"tools.CallAnswerHelper headsetConnected",
		"tools.Dialogs context defaultIcon",
		"tools.ScheduledTask executor",
		"receiver.PhoneStateReceiver incomingNumber blockingCall previousVibrateMode",
		"receiver.OutgoingCallReceiver outgoingNumber",
		"receiver.ScreenOnReceiver dialogRef"};
	/**
	 * Keyed by field name alone, so a field with one of these names in any listed class is reset
	 * to -1.
	 */
	private static final Map<String, Integer> START = Map.of("mode", -1, "savedVolume", -1, "previousVibrateMode", -1, "defaultIcon", -1);

	/** The services running (see run), by class name. */
	private static final Map<String, ServiceController<?>> services = new HashMap<>();

	/**
	 * The app as a new process on a phone starts it, called first in every test: the pool's work of the last test
	 * stopped, every static of the app back to its start value (database helper, filter, cached system services and
	 * wake locks, running flags, the call listener), the app's provider on a new database, the phone's providers
	 * (stubs/) registered, an empty radio log. The local clock shows midday (a fixed-offset zone, no DST), so no day
	 * or year boundary is near whenever the suite runs. AsyncTasks run at once on the calling thread (their
	 * onPostExecute still goes through the main looper).
	 */
	public static CTApp reset() throws Exception {
		// The pool is stopped first, so none of the previous test's tasks can write statics while
		// they are being reset or run against the new database.
		ScheduledThreadPoolExecutor pool = ScheduledTask.executor;
		if (pool != null) {
			pool.shutdownNow();
			pool.awaitTermination(5, TimeUnit.SECONDS);
		}
		// Pending task handles are dropped, so no later call on ScheduledTask can find a future
		// from the previous test.
		Field futures = ScheduledTask.class.getDeclaredField("futures");
		futures.setAccessible(true);
		((Map<?, ?>) futures.get(null)).clear();
		for (String entry : STATE) {
			String[] names = entry.split(" ");
			Class<?> c = Class.forName(P + names[0]);
			for (String name : List.of(names).subList(1, names.length)) {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Class<?> t = f.getType();
				// Booleans are reset to false and ints to 0; every other type, including the
				// executor, is set to null, so the next use of ScheduledTask runs into a null
				// executor.
				f.set(null, START.containsKey(name) ? START.get(name) : t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
			}
		}
		Vibration.applyConfiguredMode(); // what its static block does at first use
		services.clear();
		Robolectric.setupContentProvider(CTContentProvider.class, P + "provider");
		PhoneProvider.register();
		new File("target/radio.log").delete();
		// The offset puts the current UTC time near local midday: at 15:00 UTC, 12 − 15 = −3 gives
		// UTC−3 and local 12:00. At 23:30 UTC, −11.5 rounds to −11 and local time is 12:30. The
		// result always stays within ±12 hours.
		int hours = (int) Math.round(12 - Instant.now().atOffset(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 3600.0);
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hours)));
		// AsyncTask background work now runs on the calling thread, while results are still
		// delivered by idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return CTApp.getInstance();
	}

	/** What a first launch from the launcher leaves: MainActivity's first start stores the defaults and the default profile. */
	public static CTApp firstLaunch() throws Exception {
		CTApp app = reset();
		// Only the activity's setup and one looper pass are needed for its first start to store
		// the defaults.
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return app;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's settings, committed: key, value, key, value ... */
	public static void prefs(Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			// An odd-length list throws ArrayIndexOutOfBoundsException at the missing value.
			CTApp.put((String) pairs[i], pairs[i + 1]);
		}
	}

	/** Runs the main looper until done holds, while thread pools work; fails after about 20 s. */
	public static void until(BooleanSupplier done) {
		// The condition is checked once per 10 ms pause, so the limit of 2000 rounds comes to
		// about 20 s. The looper runs before each check, so work posted from pool threads gets a
		// chance to land.
		for (int i = 0; ; i++) {
			idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", i < 2000);
			LockSupport.parkNanos(10_000_000);
		}
	}

	/**
	 * Waits until the ScheduledTask pool has nothing running and nothing due within 5 s, seen so in three
	 * readings in a row with no task finished between them, running the main looper at each reading (pool work
	 * posts to it). Work due later is a timer, not part of the step: the next reset drops it.
	 */
	public static void settle() {
		// Starting at -1 means the first reading always differs and never counts as quiet, so at
		// least four readings are taken.
		long[] finished = {-1};
		int[] quiet = {0};
		until(() -> {
			ScheduledThreadPoolExecutor pool = ScheduledTask.executor;
			boolean busy = pool != null && pool.getActiveCount() > 0;
			for (Runnable r : pool == null ? List.<Runnable>of() : pool.getQueue()) {
				// Cancelled tasks are ignored, and tasks due 5 s or more from now are treated as
				// timers rather than pending work.
				busy |= !((Future<?>) r).isCancelled() && ((Delayed) r).getDelay(TimeUnit.MILLISECONDS) < 5000;
			}
			long done = pool == null ? 0 : pool.getCompletedTaskCount();
			// Any running task, near-due task or newly finished task resets the count of quiet
			// readings to zero.
			quiet[0] = busy || done != finished[0] ? 0 : quiet[0] + 1;
			finished[0] = done;
			return quiet[0] == 3;
		});
	}

	/**
	 * The phone's call state changes (0 idle, 1 ringing, 2 off-hook): the state for the listeners, then the
	 * PHONE_STATE broadcast; the services the app starts on it run. At idle the pool settles and the services the
	 * app stopped are destroyed.
	 */
	public static void phone(int state, String number) {
		CTApp app = CTApp.getInstance();
		// Marks how many services were started before this change, so that only the ones the
		// broadcast starts are run below.
		int before = shadowOf(app).getAllStartedServices().size();
		// The telephony state is set before the broadcast, so listeners and receivers that query
		// it read the new state.
		shadowOf(CTApp.getTelephonyManager()).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, new String[] {"IDLE", "RINGING", "OFFHOOK"}[state])
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idle();
		// The list size is re-read on each pass, so a service started by one of these services is
		// run too.
		for (int i = before; i < shadowOf(app).getAllStartedServices().size(); i++) {
			run(shadowOf(app).getAllStartedServices().get(i));
		}
		if (state == 0) {
			settle();
			// Runs only after settle, so services stopped by pool work during the wind-down are
			// destroyed as well.
			stopServices();
		}
	}

	/** A service the app started runs as the system runs it: created at the first start, then given each start. */
	@SuppressWarnings("unchecked")
	public static void run(Intent started) {
		String name = started.getComponent().getClassName();
		ServiceController<?> service = services.get(name);
		if (service == null) {
			try {
				// The first start creates the service and delivers the intent with start id 1;
				// later starts reuse the controller with the new intent.
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		} else {
			service.withIntent(started).startCommand(0, 2);
		}
	}

	/** The services the app stopped since the last look are destroyed, in the order it stopped them. */
	public static void stopServices() {
		for (Intent i; (i = shadowOf(CTApp.getInstance()).getNextStoppedService()) != null; ) {
			ServiceController<?> service = services.remove(i.getComponent().getClassName());
			// Stops for services that were never run through run are skipped.
			if (service != null) service.destroy();
		}
	}

	/** Headset-hook presses the app sent (to answer or end a call). */
	public static int presses() {
		int n = 0;
		for (Intent i : shadowOf(CTApp.getInstance()).getBroadcastIntents()) {
			KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-down events for the headset hook are counted, so a down and up pair counts
			// as one press.
			n += key != null && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ? 1 : 0;
		}
		return n;
	}

	/** An SMS arrives: the ordered SMS_RECEIVED broadcast with one SMS-DELIVER PDU (no SMSC, national number, UCS-2 text). */
	public static void sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The sender's digits are packed two per byte, with the second digit in the high nibble
		// and 0xF padding an odd tail. For example, "123" becomes 0x21 then 0xF3. The code expects
		// digits only.
		pdu.writeBytes(new byte[] {0, 4, (byte) from.length(), (byte) 0x81});
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		}
		// UCS-2 text is written as big-endian UTF-16. Its byte length goes into the length field,
		// so the text can be at most 127 characters.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.writeBytes(new byte[] {0, 8, 0x62, 0x10, 0x10, 0x21, 0x43, 0, 0, (byte) ud.length});
		pdu.writeBytes(ud);
		// Sent as an ordered broadcast, so a receiver can abort it and stop its delivery to
		// others.
		CTApp.getInstance().sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"), null);
		idle();
	}

	/** A row in a provider (the phone's or the app's): column, value (null: none), ...; returns its id. */
	public static long insert(String uri, Object... pairs) {
		// parseId reads the id from the end of the URI the provider returns.
		return ContentUris.parseId(CTApp.getResolver().insert(Uri.parse(uri), values(pairs)));
	}

	/** What the user's reading does to a provider's rows, e.g. the SMS "read" flag. */
	public static void update(String uri, Object... pairs) {
		CTApp.getResolver().update(Uri.parse(uri), values(pairs), null, null);
		idle();
	}

	private static ContentValues values(Object... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// A byte[] is stored as a blob and other values as their string form; a pair with a
			// null value is left out of the row.
			if (pairs[i + 1] instanceof byte[]) cv.put((String) pairs[i], (byte[]) pairs[i + 1]);
			else if (pairs[i + 1] != null) cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return cv;
	}

	/** Selects an action-bar tab of the screen; returns the preference fragment it shows under tag. */
	public static CTPreferenceFragment tab(SherlockFragmentActivity activity, int index, String tag) {
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		idle();
		// The looper runs before the lookup, so the fragment transaction that selecting the tab
		// starts has been committed.
		return (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** A tap on the preference's row: what the screen's list hands on to the PreferenceScreen. */
	public static void clickPref(PreferenceScreen screen, String key) {
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				// The position doubles as the id, and the list view and row view are passed as
				// null.
				screen.onItemClick(null, null, i, i);
				idle();
				return;
			}
		}
		// A missing key fails the test instead of quietly doing nothing.
		fail("no row " + key);
	}

	/** The alarm for action that would go off (its PendingIntent not cancelled), or null; there is at most one. */
	public static ScheduledAlarm alarm(String action) {
		ScheduledAlarm live = null;
		for (ScheduledAlarm a : shadowOf(CTApp.getAlarmManager()).getScheduledAlarms()) {
			if (!shadowOf(a.operation).isCanceled() && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				// A second live alarm for the same action fails the test, since each action may
				// have only one alarm pending.
				assertTrue(action, live == null);
				live = a;
			}
		}
		return live;
	}

	/**
	 * The alarm for action is due n ms after the app set it: at a moment between from (taken before) and the time
	 * the app stores under lastKey right after setting it.
	 */
	public static void assertDue(String action, long n, long from, String lastKey) {
		// Works the set time back from the trigger: with n = 60000 and a trigger at 61500, the
		// alarm was set at 1500. The test passes if from ≤ 1500 ≤ the stored lastKey time.
		long setAt = alarm(action).triggerAtTime - n;
		assertTrue(action + " set at " + (setAt - from) + " ms", from <= setAt && setAt <= CTApp.getPrefLong(lastKey));
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	public static void press(int button) {
		// Acts only on the most recently created alert dialog, and the looper runs afterwards so
		// the click's effects are done.
		dialog().getButton(button).performClick();
		idle();
	}

	/** A list's row as its adapter binds it (no layout pass needed). */
	public static View row(ListView list, int position) {
		// The adapter makes a new row each time because no view is given for reuse, and the list
		// serves only as the row's parent.
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// Searches depth first in child order and returns the first match, which can be the given
		// view itself.
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Taps the item with that title in the shown action bar or action mode (or a submenu of theirs), as ActionBarSherlock built it. */
	public static void clickMenu(Activity activity, String title) {
		if (!clickMenu(activity.getWindow().getDecorView(), title)) fail("no menu item " + title);
		idle();
	}

	private static boolean clickMenu(View view, String title) {
		// Only menu views that are currently on screen are searched, so menus from hidden action
		// modes or bars are skipped.
		if (view instanceof ActionMenuView && view.isShown()) {
			return clickMenu((MenuBuilder) ((ActionMenuView) view).getMenu(), title);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickMenu(((ViewGroup) view).getChildAt(i), title)) return true;
		}
		return false;
	}

	private static boolean clickMenu(MenuBuilder menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Hidden items are never tapped, but their submenus are still searched.
			if (item.isVisible() && title.contentEquals(item.getTitle())) {
				// Flag 0 means no extra behaviour is requested, so the item is invoked as a normal
				// tap would.
				menu.performItemAction(item, 0);
				return true;
			}
			if (item.hasSubMenu() && clickMenu((MenuBuilder) item.getSubMenu(), title)) return true;
		}
		return false;
	}
}
