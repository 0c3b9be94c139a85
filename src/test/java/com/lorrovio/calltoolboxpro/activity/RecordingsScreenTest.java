/*
 * Exercises the recorder screen under Robolectric. Each test seeds recordings through rec(), which
 * writes a 1 KB file into the recorder storage directory and a row into CallToolboxDatabase. It
 * then opens RecorderActivity or RecDetailsActivity and drives it through list clicks, dialog
 * buttons and menu items. It checks toasts, list rows, files on disk, stored columns and started
 * intents. The static helpers not defined here (reset, idle, until, dialog, press, row, text,
 * find, clickMenu, clickPref) come from TestSupport. Because dialogs and list reloads are
 * asynchronous, most checks go through idle() or poll with until().
 */
package com.lorrovio.calltoolboxpro.activity;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.actionbarsherlock.widget.SearchView;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The recorder screen: settings tab, recordings tab, and the recording's details and player. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreenTest {
	/**
	 * Intent extra read by RecorderActivity: true opens the recordings tab, and false or absent
	 * shows the settings tab, whose fragment has the tag "settings".
	 */
	static final String SHOW = "com.lorrovio.calltoolboxpro.show_recording_files";
	private CallToolboxDatabase db;
	private String dir;
	/**
	 * Taken once per test instance, so every rec() date is exact relative to it: minutesAgo 0 is
	 * the newest row and is dated today.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		reset();
		// Pre-agreeing the legal warning keeps its dialog from opening over the screen; only
		// legalWarningMustBeAgreedTo clears it again.
		CTApp.putBooleanAndCommit("recorder_legal_warn", true);
		db = CallToolboxDatabase.getInstance(CTApp.getInstance());
		// Every file rec() writes, and every existence check in the tests, is resolved against
		// this directory.
		dir = Utils.getStorageDirectory("recorder");
	}

	/** A recording made minutesAgo minutes ago: its file (none for "gone" names) and its row; returns the id. */
	private long rec(String name, String number, int type, String file, long minutesAgo, int lock) throws Exception {
		// A name starting with "gone" gets a row but no file, which gives the missing-file cases.
		if (!file.startsWith("gone")) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
				// 1024 bytes makes each file 1KB, so three files give the settings summary's "3KB"
				// and the details screen shows "(1KB)".
				out.write(new byte[1024]);
			}
		}
		// The 65000 ms duration is what the list and player show as "01:05". Type 1 gives the
		// incoming icon and 0 the outgoing one, and a lock of 1 shows the lock icon.
		db.insertRecording(name, number, type, file, 65000, lock, now - minutesAgo * 60000L, 1);
		// The new row's id is read back as MAX(_id) through queryCount, which here returns a
		// single value rather than a count.
		return db.queryCount("SELECT MAX(_id) FROM recordings", null);
	}

	private static String file(int n) {
		// For example, file(1) is "2024_01_01_10_00_00_5550101_In.3gp". n is appended after a
		// fixed "0", so only 1 to 9 keep a two-digit day.
		return "2024_01_0" + n + "_10_00_00_555010" + n + "_In.3gp";
	}

	private RecorderActivity recorder(boolean show) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecorderActivity.class).putExtra(SHOW, show);
		// setup() runs create, start and resume, and idle() then drains the tasks these posted,
		// such as loading the list.
		RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static RecordingsFragment recordings(RecorderActivity activity) {
		// Null when the recordings tab has not been shown yet.
		return (RecordingsFragment) activity.getSupportFragmentManager().findFragmentByTag("recordings");
	}

	private static ListView list(RecordingsFragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.contactsList);
	}

	private static int image(View row, int id) {
		// Compares the resource id the ImageView's drawable was inflated from, as recorded by the
		// Robolectric shadow, rather than comparing drawable objects.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void tapView(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	/**
	 * Fills the open dialog's text field and confirms it; used for the single and the batch note
	 * dialogs.
	 */
	private static void input(String text) {
		((EditText) dialog().findViewById(R.id.alertEditTxt)).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private static Intent nextStarted() {
		// Takes the next started activity off Robolectric's queue, so successive calls return
		// successive intents.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * A row click opens that row's menu dialog. By the menu test's checks, the items are: 0
	 * details, 1 view, 2 lock or unlock, 3 send, 4 delete, 5 note, 6 call.
	 */
	private static void tap(ListView list, int position, int item) {
		shadowOf(list).performItemClick(position);
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private int count() {
		return db.queryCount("SELECT COUNT(*) FROM recordings", null);
	}

	private Cursor stored(long id) {
		// Moved to the first row so callers can read columns at once; the tests read column 7 as
		// the lock flag and column 8 as the notes.
		Cursor c = db.queryRecording(id);
		c.moveToFirst();
		return c;
	}

	// Job 3: the list, newest first, and the search.
	@Test
	public void listsRecordingsNewestFirstAndSearches() throws Exception {
		// Dates 30, 0 and 20 minutes ago, so the newest-first order is 5550102, the number-less
		// row, then the 30-minute-old locked row with a note.
		long ann = rec("Ann", "5550101", 1, file(1), 30, 1);
		db.updateRecordingNotes(ann, "call back");
		rec(null, "5550102", 0, file(2), 0, 0);
		rec(null, null, 1, file(3), 20, 0);
		RecordingsFragment fragment = recordings(recorder(true));
		ListView list = list(fragment);
		assertEquals("3 recordings", text(fragment.getView(), R.id.contact_count));
		View first = row(list, 0), last = row(list, 2);
		// Dashes are dropped because the number may be shown formatted.
		assertTrue(text(first, R.id.item_title).replace("-", "").equals("5550102"));
		// Dated 0 minutes ago, so the date label ends with ", Today".
		assertTrue(text(first, R.id.item_date).endsWith(", Today"));
		assertEquals("01:05", text(first, R.id.item_time));
		assertEquals(R.drawable.ic_outgoing_call_small, image(first, R.id.item_type));
		assertEquals(R.drawable.empty_img, image(first, R.id.item_lock));
		// A row without notes hides the notes view instead of showing it empty.
		assertEquals(View.GONE, first.findViewById(R.id.item_notes).getVisibility());
		// With both name and number null, the title falls back to "Unknown".
		assertEquals("Unknown", text(row(list, 1), R.id.item_title));
		assertEquals("Ann", text(last, R.id.item_title));
		assertEquals("call back", text(last, R.id.item_notes));
		assertEquals(R.drawable.ic_incoming_call_small, image(last, R.id.item_type));
		assertEquals(R.drawable.ic_lock, image(last, R.id.item_lock));

		View decor = fragment.getActivity().getWindow().getDecorView();
		clickMenu(fragment.getActivity(), "Search");
		SearchView search = find(decor, SearchView.class);
		// The query is set without submitting; filtering happens asynchronously, so the result is
		// polled.
		search.setQuery("ann", false);
		until(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.item_title).equals("Ann"));
		// A query within the "unknown" label also finds the recordings without a number.
		search.setQuery("unk", false);
		until(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.item_title).equals("Unknown"));
		// Deleting the found recording keeps the search: nothing is left to show.
		tap(list, 0, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Recording deleted.", toast());
		until(() -> list.getAdapter().getCount() == 0);
	}

	// Job 3: the row menu.
	@Test
	public void rowMenuActsOnTheRecording() throws Exception {
		long id = rec("Ann", "5550101", 1, file(1), 5, 0);
		RecordingsFragment fragment = recordings(recorder(true));
		ListView list = list(fragment);
		shadowOf(list).performItemClick(0);
		// The row menu has seven entries.
		assertEquals(7, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals("Recording locked.", toast());
		// Locking renames the file by inserting "_Lock" before the extension, and unlocking
		// restores the plain name, as checked below.
		String locked = file(1).replace(".3gp", "_Lock.3gp");
		assertTrue(new File(dir, locked).isFile());
		until(() -> image(row(list, 0), R.id.item_lock) == R.drawable.ic_lock);
		shadowOf(list).performItemClick(0);
		assertEquals("Unlock", shadowOf(dialog()).getItems()[2].toString());
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals("Recording unlocked.", toast());
		assertTrue(new File(dir, file(1)).isFile());
		until(() -> image(row(list, 0), R.id.item_lock) == R.drawable.empty_img);
		String path = dir + "/" + file(1);
		tap(list, 0, 1);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + path, view.getDataString());
		tap(list, 0, 3);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(path, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		tap(list, 0, 5);
		input("boss");
		assertEquals("Note saved.", toast());
		until(() -> text(row(list, 0), R.id.item_notes).equals("boss"));
		tap(list, 0, 6);
		assertEquals("tel:5550101", nextStarted().getDataString());
		tap(list, 0, 0);
		Intent play = nextStarted();
		assertEquals(RecDetailsActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(id, play.getLongExtra("com.lorrovio.calltoolboxpro.extra_details_rec_id", 0));
		// The details screen changed the recording and says so: the list reloads.
		db.updateRecordingNotes(id, "changed");
		shadowOf(fragment.getActivity()).receiveResult(play, android.app.Activity.RESULT_OK, new Intent());
		until(() -> text(row(list, 0), R.id.item_notes).equals("changed"));
		tap(list, 0, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Recording deleted.", toast());
		// Deleting removes the file as well as the row.
		assertFalse(new File(path).exists());
		// With no rows left, the empty-list view becomes visible.
		until(() -> fragment.getView().findViewById(R.id.no_contacts).getVisibility() == View.VISIBLE);
	}

	// Job 3: a row whose file is gone.
	@Test
	public void aMissingFileOffersToDeleteTheRow() throws Exception {
		rec("Ann", "5550101", 1, "gone.3gp", 5, 0);
		RecordingsFragment fragment = recordings(recorder(true));
		// With the file gone, a click shows a delete prompt instead of the row menu, and
		// confirming it removes the row.
		shadowOf(list(fragment)).performItemClick(0);
		assertEquals(CTApp.getStringRes(R.string.msg_del_rec_file_non_exists), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Recording deleted.", toast());
		assertEquals(0, count());
	}

	// Job 3: the action mode.
	@Test
	public void actionModeWorksOnTheCheckedRecordings() throws Exception {
		long a = rec("Ann", "5550101", 1, file(1), 30, 0);
		rec("Bob", "5550102", 1, file(2), 20, 0);
		long c = rec("Cy", "5550103", 1, file(3), 10, 0);
		RecordingsFragment fragment = recordings(recorder(true));
		ListView list = list(fragment);
		// The long-click listener is called directly. Row 0 is the 10-minute-old recording, the
		// newest, whose id is c.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, c);
		idle();
		assertEquals("1", fragment.actionMode.getTitle().toString());
		clickMenu(fragment.getActivity(), "Deselect all");
		// With nothing checked, the title is empty rather than "0".
		assertEquals("", fragment.actionMode.getTitle().toString());
		clickMenu(fragment.getActivity(), "Delete");
		assertEquals("Please select at least one recording.", toast());
		clickMenu(fragment.getActivity(), "Select all");
		assertEquals("3", fragment.actionMode.getTitle().toString());
		clickMenu(fragment.getActivity(), "Note");
		input("batch");
		assertEquals("Notes of 3 recording(s) changed.", toast());
		assertEquals("batch", stored(a).getString(8));
		clickMenu(fragment.getActivity(), "Send");
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		// In action mode a row click toggles its check, so unchecking row 0 leaves the two older
		// recordings: 3 becomes 2.
		shadowOf(list).performItemClick(0);
		assertEquals("2", fragment.actionMode.getTitle().toString());
		clickMenu(fragment.getActivity(), "Delete");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2 recording(s) deleted.", toast());
		assertFalse(new File(dir, file(1)).exists());
		assertFalse(new File(dir, file(2)).exists());
		// Only the recording with id c is left.
		assertEquals(1, count());
		until(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		clickMenu(fragment.getActivity(), "Lock");
		assertEquals("1 recording(s) locked.", toast());
		assertEquals(1, stored(c).getInt(7));
		// Ending the action mode lets the list refresh and show the new lock icon.
		fragment.actionMode.finish();
		until(() -> image(row(list, 0), R.id.item_lock) == R.drawable.ic_lock);
		// Starting a new selection on the now-locked row lets the test unlock it, and unlocking
		// renames its file back.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, c);
		idle();
		clickMenu(fragment.getActivity(), "Unlock");
		assertEquals("1 recording(s) unlocked.", toast());
		assertTrue(new File(dir, file(3)).isFile());
		// The same selection goes on with the renamed file.
		clickMenu(fragment.getActivity(), "Lock");
		assertEquals("1 recording(s) locked.", toast());
		clickMenu(fragment.getActivity(), "Delete");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 recording(s) deleted.", toast());
		// The final delete also removes the renamed _Lock file, so the directory ends up empty.
		assertEquals(0, new File(dir).list().length);
	}

	private ActivityController<RecDetailsActivity> details(long id, String search) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecDetailsActivity.class)
				.putExtra("com.lorrovio.calltoolboxpro.extra_details_rec_id", id)
				.putExtra("com.lorrovio.calltoolboxpro.extra_details_search_string", search);
		// The controller is returned so the player test can drive pause, stop and destroy itself.
		return Robolectric.buildActivity(RecDetailsActivity.class, intent).setup();
	}

	// Job 4: the player.
	@Test
	public void detailsPlayTheRecording() throws Exception {
		long id = rec("Ann", "5550101", 1, file(1), 5, 0);
		String path = dir + "/" + file(1);
		// ShadowMediaPlayer plays a data source only once it has media info, here 65000 ms long
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
		ActivityController<RecDetailsActivity> controller = details(id, null);
		RecDetailsActivity activity = controller.get();
		assertEquals("Ann", activity.getSupportActionBar().getTitle());
		assertEquals("5550101", activity.getSupportActionBar().getSubtitle());
		assertEquals(path + " (1KB)", text(activity.getWindow().getDecorView(), R.id.file_loc));
		// Half a second of clock lets preparation finish and playback start on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.mediaPlayer.isPlaying());
		View player = activity.findViewById(R.id.mediaCtrl);
		assertEquals(android.R.drawable.ic_media_pause, image(player, R.id.pause));
		assertEquals("01:05", text(player, R.id.time));
		// Forward 15 s, back 5 s (each tap lets the clock move a frame or two).
		tapView(player, R.id.ffwd);
		tapView(player, R.id.rew);
		// Trace: 0 + 15000 − 5000 = 10000 ms, with 500 ms of slack for the clock moving during the
		// taps.
		assertEquals(10000, activity.mediaPlayer.getCurrentPosition(), 500);
		assertEquals("00:10", text(player, R.id.time_current));
		tapView(player, R.id.pause);
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(android.R.drawable.ic_media_play, image(player, R.id.pause));
		int paused = activity.mediaPlayer.getCurrentPosition();
		// While paused, three seconds of clock leave the position unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(paused, activity.mediaPlayer.getCurrentPosition());
		tapView(player, R.id.pause);
		assertTrue(activity.mediaPlayer.isPlaying());
		SeekBar bar = (SeekBar) player.findViewById(R.id.mediacontroller_progress);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// The expected position 32500 is half of the 65000 ms length, so progress 500 seeks to the
		// midpoint.
		drag.onProgressChanged(bar, 500, true);
		drag.onStopTrackingTouch(bar);
		idle();
		assertEquals(32500, activity.mediaPlayer.getCurrentPosition(), 500);
		assertEquals("00:32", text(player, R.id.time_current));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two more seconds of clock move the label from 00:32 to 00:34, so the refresh keeps
		// updating the current time while playing.
		assertEquals("00:34", text(player, R.id.time_current));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
		assertFalse(activity.mediaPlayer.isPlaying());
		// With an anchor view set, the hide after a tap's 3 s leaves the controller and the player going.
		activity.mediaController.setAnchorView(activity.findViewById(R.id.file_loc));
		tapView(player, R.id.pause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(activity.mediaPlayer.isPlaying());
		// The refresh loop ends with the player.
		controller.pause().stop().destroy();
		// Runs any refresh still posted after destroy, so the test fails if one touches the
		// released player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	// Job 4: previous and next within the search.
	@Test
	public void detailsStepThroughTheSearchedRecordings() throws Exception {
		long first = rec("Ann", "5550101", 1, file(1), 30, 0);
		rec("Bob", "5550102", 1, file(2), 20, 0);
		// This recording also matches "Ann" but has no file. The middle recording does not match,
		// so the search steps skip it.
		rec("Ann", "5550103", 0, "gone.3gp", 10, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/" + file(1)), new ShadowMediaPlayer.MediaInfo(65000, 0));
		// Only the first file has media info registered, which is enough because the other match
		// has no file.
		RecDetailsActivity activity = details(first, "Ann").get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.mediaPlayer.isPlaying());
		View player = activity.findViewById(R.id.mediaCtrl);
		// The next recording's file is gone: the first one's playing stops.
		tapView(player, R.id.next);
		assertEquals("5550103", activity.getSupportActionBar().getSubtitle());
		assertEquals("The file does not exist.", toast());
		assertFalse(activity.mediaPlayer.isPlaying());
		tapView(player, R.id.next);
		assertEquals("No next recording.", toast());
		tapView(player, R.id.prev);
		assertEquals("5550101", activity.getSupportActionBar().getSubtitle());
		tapView(player, R.id.prev);
		assertEquals("No previous recording.", toast());
	}

	// Job 4: note, send, copy the path, delete.
	@Test
	public void detailsMenuNotesSendsCopiesAndDeletes() throws Exception {
		long id = rec("Ann", "5550101", 1, file(1), 5, 0);
		String path = dir + "/" + file(1);
		RecDetailsActivity activity = details(id, null).get();
		idle();
		clickMenu(activity, "Note");
		input("boss");
		assertEquals("Note saved.", toast());
		assertEquals("boss", text(activity.getWindow().getDecorView(), R.id.rec_notes));
		assertEquals("boss", stored(id).getString(8));
		clickMenu(activity, "Send");
		assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
		// A long click on the path view copies the full path to the clipboard.
		activity.findViewById(R.id.file_loc).performLongClick();
		assertEquals("Path copied to the clipboard.", toast());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(path, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clickMenu(activity, "Delete");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Recording deleted.", toast());
		assertFalse(new File(path).exists());
		assertEquals(0, count());
		activity.finish();
		// RESULT_OK is what tells the recordings list, in rowMenuActsOnTheRecording, to reload.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	// Job 2: the legal warning.
	@Test
	public void legalWarningMustBeAgreedTo() {
		CTApp.putBooleanAndCommit("recorder_legal_warn", false);
		RecorderActivity activity = recorder(false);
		assertEquals(CTApp.getStringRes(R.string.msg_rec_legal_warn), shadowOf(dialog()).getMessage().toString());
		// Declining finishes the activity and leaves the preference unset.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		recorder(false);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(CTApp.getBoolean("recorder_legal_warn"));
		// The dialog shown last is kept so the next check can see that no newer one appears.
		AlertDialog agreed = dialog();
		recorder(false);
		// Once agreed, a new RecorderActivity opens no warning, so the latest dialog is still the
		// earlier one.
		assertSame(agreed, dialog());
	}

	// Job 2: storage summary, the auto/control warning, clean up now.
	@Test
	public void settingsTabShowsStorageWarnsAndCleansUp() throws Exception {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		// 40 days is 40 × 1440 minutes, so with a setting of 30 the two 40-day-old rows are past
		// it, and the 10-minute-old one is not.
		CTApp.putIntAndCommit("recorder_autoclean", 30);
		rec("Old", "5550101", 1, file(1), 40 * 1440, 0);
		rec("Kept", "5550102", 1, file(2), 40 * 1440, 1);
		rec("New", "5550103", 1, file(3), 10, 0);
		RecorderActivity activity = recorder(false);
		RecorderSettingsFragment fragment = (RecorderSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
		assertEquals(CTApp.getStringRes(R.string.settings), activity.getSupportActionBar().getSubtitle());
		String storage = fragment.findPreference("rec_storage").getSummary().toString();
		assertTrue(storage, storage.contains(dir) && storage.contains("3KB"));
		clickPref(fragment.getPreferenceScreen(), "recorder_auto");
		assertEquals(CTApp.getStringRes(R.string.warn_noway_rec), text(dialog().getWindow().getDecorView(), R.id.dlg_msg));
		// Cancelling the warning leaves automatic recording on.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(CTApp.getBoolean("recorder_auto"));
		clickPref(fragment.getPreferenceScreen(), "recorder_auto");
		((android.widget.CheckBox) dialog().findViewById(R.id.dontShowChk)).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(CTApp.getBoolean("recorder_auto"));
		// Confirming with the checkbox ticked turns automatic recording off and stores that the
		// warning should not be shown again.
		assertTrue(CTApp.getBoolean("recorder_btn_warn_mute"));
		clickPref(fragment.getPreferenceScreen(), "rec_cleanup");
		press(DialogInterface.BUTTON_POSITIVE);
		// Only the old unlocked recording goes; the old locked one stays, leaving two rows and
		// 2KB.
		assertEquals("1 recording deleted.", toast());
		assertFalse(new File(dir, file(1)).exists());
		assertTrue(new File(dir, file(2)).exists());
		assertEquals(2, count());
		assertTrue(fragment.findPreference("rec_storage").getSummary().toString().contains("2KB"));
		clickPref(fragment.getPreferenceScreen(), "rec_cleanup");
		press(DialogInterface.BUTTON_POSITIVE);
		// A second run finds nothing past the age limit.
		assertEquals("No recordings needed deleting.", toast());
		// Keeping 1: the newest stays, and the locked one.
		CTApp.putIntAndCommit("recorder_size", 1);
		rec("Newest", "5550104", 1, file(4), 5, 0);
		clickPref(fragment.getPreferenceScreen(), "rec_cleanup");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 recording deleted.", toast());
		assertFalse(new File(dir, file(3)).exists());
		// Before the run there are the locked row, the 10-minute-old row and the 5-minute-old row.
		// A limit of 1 removes the 10-minute-old row and its file, leaving 2.
		assertEquals(2, count());
	}

	// Job 5: the show_recording_files extra on a running screen.
	@Test
	public void showRecordingFilesOpensTheRecordingsTab() {
		ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecorderActivity.class)).setup();
		idle();
		// Opened without the extra, the activity shows settings and no recordings fragment exists.
		assertNull(recordings(controller.get()));
		// newIntent delivers the extra to the running activity, which switches to the recordings
		// tab.
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), RecorderActivity.class).putExtra(SHOW, true));
		idle();
		assertEquals(CTApp.getStringRes(R.string.recordings), controller.get().getSupportActionBar().getSubtitle());
		assertNotNull(recordings(controller.get()).getView());
	}
}
