/*
 * Drives a section's number list screen and the two number editors under Robolectric. Rows are
 * seeded through ContactUtils, and results are read back from the database, from BlockerService's
 * in-memory blocked list and from the latest toast. The static helpers build intents that carry
 * the section number, start activities and let queued work run, and click rows, dialog items and
 * checkboxes. PickersTest reuses these helpers through a static import. Checkbox changes reach the
 * database only when the activity pauses, so the tests pause the controller before they assert
 * stored checks.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.lorrovio.calltoolboxpro.activity.*;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A section's number list (FilterNumbersListActivity) and the two number editors. */
@RunWith(RobolectricTestRunner.class)
public class NumberListsTest {
	/**
	 * The extra keys are written out literally; the started-intent assertions read them back with
	 * defaults of -1 and 0, so a key that no longer matches the activities' key shows up as those
	 * defaults.
	 */
	static final String SECT_TYPE = "com.lorrovio.calltoolboxpro.extras.sect_type";
	static final String EDIT_ID = "com.lorrovio.calltoolboxpro.number_list_extra_edit_num_id";
	/**
	 * Besides getString, the application object serves shadowOf(app), which is where an activity
	 * started from the application context, such as the call intent, shows up.
	 */
	final CTApp app = CTApp.getInstance();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Every screen in these tests is launched with its section number under SECT_TYPE; for
	 * example, numbers(4) opens the list for section 4.
	 */
	static Intent intent(Class<?> clazz, int sect) {
		return new Intent(CTApp.getInstance(), clazz).putExtra(SECT_TYPE, sect);
	}

	static Intent numbers(int sect) {
		return intent(FilterNumbersListActivity.class, sect);
	}

	/**
	 * setup() takes the activity through create, start and resume, and idle() then runs what was
	 * posted meanwhile. The first test asserts the row count right after start() with no polling.
	 */
	static <T extends Activity> ActivityController<T> start(Class<T> clazz, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
		idle();
		return controller;
	}

	/**
	 * Used when a test never needs pause or resume and so only needs the activity itself.
	 */
	static <T extends Activity> T open(Class<T> clazz, Intent intent) {
		return start(clazz, intent).get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.contactsList);
	}

	/**
	 * The row view, the position and the adapter's item id are passed so the click listener gets
	 * the same three values a real tap delivers.
	 */
	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	static String count(Activity activity) {
		return text(activity.getWindow().getDecorView(), R.id.contact_count);
	}

	/**
	 * There are two overloads: this one looks inside a single list row, and the next one searches
	 * the whole activity layout.
	 */
	static CheckBox check(View view, int id) {
		return (CheckBox) view.findViewById(id);
	}

	static CheckBox check(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	/**
	 * Chooses an item by its index in the most recently shown dialog, such as a row's menu or the
	 * Add source chooser.
	 */
	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/**
	 * A null result is how the tests confirm that a delete removed the rule.
	 */
	static ContactDTO rule(String number, int sect) {
		return ContactUtils.findRuleByNumber(number, sect);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Joins the blocked numbers with no separator, so "5551001" means exactly that one number. The
	 * list is walked while holding the BlockerService class lock, because it may be reloaded after
	 * a pause; that is also why the test polls with until().
	 */
	static String blocked() {
		StringBuilder nums = new StringBuilder();
		synchronized (BlockerService.class) {
			for (Object dto : BlockerService.getBlockedNumbers()) nums.append(((ContactDTO) dto).getNum());
		}
		return nums.toString();
	}

	@Test
	public void listShowsTheSectionsNumbersSavesTheChecksOnPauseAndReloadsAfterAnAdd() throws Exception {
		CTApp.putBooleanAndCommit("blocker", true);
		CTApp.putBooleanAndCommit("call_blocker", true);
		// Two rules are seeded in section 4 and one plain number in section 1, so the section-4
		// list counts "2 numbers".
		ContactUtils.insertNumberWithBlockRule(0, "Ann", "5551001", 0, 1, 3, 1, 1, "Busy", null, 4);
		ContactUtils.insertNumberWithBlockRule(0, "Bob", "5551002", 0, 0, 2, 1, 0, null, null, 4);
		ContactUtils.insertNumber(0, "Cy", "5551003", 0, 1, 1);
		// The blocked list is loaded before the screen opens, so it starts with only the number
		// whose row shows checked.
		BlockerService.loadBlockedNumbers(-1);
		ActivityController<FilterNumbersListActivity> controller = start(FilterNumbersListActivity.class, numbers(4));
		ListView list = list(controller.get());
		assertEquals("2 numbers", count(controller.get()));
		View ann = row(list, 0), bob = row(list, 1);
		assertEquals("Ann Bob", text(ann, R.id.item_title) + " " + text(bob, R.id.item_title));
		assertTrue(check(ann, R.id.item_checkbox).isChecked() && !check(bob, R.id.item_checkbox).isChecked());
		assertEquals(View.VISIBLE + " " + View.GONE, ann.findViewById(R.id.replyImg).getVisibility() + " " + bob.findViewById(R.id.replyImg).getVisibility());
		assertEquals("5551001", blocked());

		// Both clicks flip the row checkboxes, but the new states are written only by pause().
		// Only after the pause do the lookups see 0 for the first rule and 1 for the second.
		check(ann, R.id.item_checkbox).performClick();
		check(bob, R.id.item_checkbox).performClick();
		controller.pause();
		assertEquals(0, rule("5551001", 4).getChecked());
		assertEquals(1, rule("5551002", 4).getChecked());
		until(() -> blocked().equals("5551002"));

		controller.resume();
		// This order matches the Add chooser's items, and index i gets request code i + 1. For
		// example, pick(3) starts BlockerEditNumberActivity with code 4, and every source receives
		// section 4.
		Class<?>[] sources = {ContactListActivity.class, CallogActivity.class, SMSLogActivity.class, BlockerEditNumberActivity.class};
		IntentForResult started = null;
		for (int i = 0; i < sources.length; i++) {
			clickMenu(controller.get(), "Add");
			pick(i);
			started = shadowOf(controller.get()).getNextStartedActivityForResult();
			assertEquals(sources[i].getName(), started.intent.getComponent().getClassName());
			assertEquals((i + 1) + " 4", started.requestCode + " " + started.intent.getIntExtra(SECT_TYPE, -1));
		}
		// A number is inserted as if a picker had added it, and RESULT_OK is delivered for the
		// last request; the list then reloads and shows 3 rows.
		ContactUtils.insertNumber(0, "Dee", "5551004", 0, 1, 4);
		shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("3 numbers", count(controller.get()));
	}

	@Test
	public void searchAndTheRowMenuEditDeleteAndCall() throws Exception {
		ContactUtils.insertNumber(0, "Ann", "5551001", 0, 1, 1);
		ContactUtils.insertNumber(0, "Bob", "5551002", 0, 1, 1);
		FilterNumbersListActivity activity = open(FilterNumbersListActivity.class, numbers(1));
		ListView list = list(activity);
		// The query filters in the background, so the test polls until "Bo" leaves only one row.
		activity.onQueryTextChange("Bo");
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bob", text(row(list, 0), R.id.item_title));

		// A tap opens a four-item menu titled with the row's name. The test relies on item 3
		// calling, item 0 editing and item 1 deleting.
		tap(list, 0);
		AlertDialog menu = dialog();
		assertEquals("Bob 4", shadowOf(menu).getTitle() + " " + shadowOf(menu).getItems().length);
		pick(3);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:5551002", call.getAction() + " " + call.getDataString());
		tap(list, 0);
		pick(0);
		IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditNumberActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(rule("5551002", 1).getId(), edit.intent.getLongExtra(EDIT_ID, 0));
		// The edit request uses code 5, so it stays apart from codes 1 to 4 of the Add sources.
		assertEquals(5, edit.requestCode);
		tap(list, 0);
		pick(1);
		assertEquals("Number deleted.", toast());
		assertNull(rule("5551002", 1));
		// After the delete, the remaining row is listed even though the query was "Bo", so the
		// reload that follows a delete does not keep the filter.
		until(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.item_title).equals("Ann"));
	}

	@Test
	public void selectAllChecksEveryRowAndActionModeDeletesTheSelected() throws Exception {
		ContactUtils.insertNumber(0, "Ann", "5551001", 0, 0, 1);
		ContactUtils.insertNumber(0, "Bob", "5551002", 0, 0, 1);
		ActivityController<FilterNumbersListActivity> controller = start(FilterNumbersListActivity.class, numbers(1));
		FilterNumbersListActivity activity = controller.get();
		ListView list = list(activity);
		// "Select all" checks the box of every visible row; pause then stores both checks, so they
		// sum to 2.
		clickMenu(activity, "Select all");
		assertTrue(check(row(list, 0), R.id.item_checkbox).isChecked() && check(row(list, 1), R.id.item_checkbox).isChecked());
		controller.pause().resume();
		assertEquals(2, rule("5551001", 1).getChecked() + rule("5551002", 1).getChecked());

		// Calling the long-click listener directly starts action mode. Afterwards only the pressed
		// row shows checked, so the checkboxes now show the selection rather than the saved
		// checks.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, list.getAdapter().getItemId(0));
		idle();
		assertTrue(check(row(list, 0), R.id.item_checkbox).isChecked() && !check(row(list, 1), R.id.item_checkbox).isChecked());
		// Delete asks for confirmation first; the positive button deletes the one selected row.
		clickMenu(activity, "Delete");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 number(s) deleted.", toast());
		assertNull(rule("5551001", 1));
		until(() -> list.getAdapter().getCount() == 1);
		// The remaining row shows its saved check again once the delete has ended action mode.
		assertTrue(check(row(list, 0), R.id.item_checkbox).isChecked());
	}

	static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Presses Save and returns the toast it shows. */
	static String save(Activity activity) {
		clickMenu(activity, "Save");
		return toast();
	}

	@Test
	public void numberEditorChecksTheInputAddsAndEditsKeepingTheCheck() {
		// A recording is stored with the same name and number as the rule, so that renaming the
		// rule can be checked against the recordings table.
		ContactUtils.insertNumber(0, "Ann", "5551001", 0, 1, 2);
		CallToolboxDatabase db = CallToolboxDatabase.getInstance(app);
		db.insertRecording("Ann", "5551001", 1, "a.wav", 1000, 0, System.currentTimeMillis(), 0);
		EditNumberActivity add = open(EditNumberActivity.class, intent(EditNumberActivity.class, 2));
		// Each input is paired with the error it should produce. "555-1001" is rejected as a
		// duplicate of the stored "5551001", so dashes are removed before the duplicate check.
		String[] inputs = {"", "*123#", "555-1001"};
		int[] errors = {R.string.err_empty_number, R.string.err_invalid_phonenumber, R.string.err_num_existed};
		for (int i = 0; i < inputs.length; i++) {
			set(add, R.id.number, inputs[i]);
			assertEquals(app.getString(errors[i]), save(add));
			assertFalse(add.isFinishing());
		}
		set(add, R.id.num_name, "Cy");
		set(add, R.id.number, "555-1003");
		((Spinner) add.findViewById(R.id.match_criteria)).setSelection(2);
		// "555-1003" is stored as "5551003" in section 2. Spinner position 2 becomes match
		// criteria 2, and the new rule is stored checked.
		assertEquals(app.getString(R.string.msg_num_saved), save(add));
		assertTrue(add.isFinishing() && shadowOf(add).getResultCode() == Activity.RESULT_OK);
		ContactDTO cy = rule("5551003", 2);
		assertEquals("Cy 2 1", cy.getName() + " " + cy.getMatchCriteria() + " " + cy.getChecked());

		// Passing EDIT_ID with a rule's id makes the editor load that rule instead of starting
		// empty.
		EditNumberActivity edit = open(EditNumberActivity.class, intent(EditNumberActivity.class, 2)
				.putExtra(EDIT_ID, rule("5551001", 2).getId()));
		assertEquals("Ann", text(edit.getWindow().getDecorView(), R.id.num_name));
		set(edit, R.id.num_name, "Annie");
		assertEquals(app.getString(R.string.msg_num_updated), save(edit));
		ContactDTO ann = rule("5551001", 2);
		assertEquals("Annie 1", ann.getName() + " " + ann.getChecked());
		// Renaming the rule also renames the recording row that has the same number, leaving
		// exactly one row under the new name.
		assertEquals(1, db.queryCount("SELECT count(*) FROM recordings WHERE name = 'Annie'", null));
	}

	@Test
	public void blockerEditorChecksTheRepliesAndSavesTheBlockRule() {
		// A nameless log entry for the number is seeded first, so the later rename can be counted
		// in blocker_logs.
		ContactUtils.insertEntry(null, "5551001");
		BlockerEditNumberActivity add = open(BlockerEditNumberActivity.class, intent(BlockerEditNumberActivity.class, 4));
		set(add, R.id.number, "5551001");
		// A 161-character reply is rejected once auto-reply is checked.
		check(add, R.id.autoReplyCallChk).setChecked(true);
		set(add, R.id.replyCallMsg, new String(new char[161]).replace('\0', 'x'));
		assertEquals(app.getString(R.string.err_max_sms_length), save(add));
		set(add, R.id.replyCallMsg, " ");
		assertEquals(app.getString(R.string.err_empty_reply_call_msg), save(add));
		set(add, R.id.replyCallMsg, "Busy");
		check(add, R.id.blockSMSChk).setChecked(false);
		// The saved rule reads "1 1 Busy 1": block type, reply type, reply text and check, with
		// the SMS box left unticked.
		assertEquals(app.getString(R.string.msg_num_saved), save(add));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		long id = rule("5551001", 4).getId();
		ContactDTO rule = ContactUtils.findFullRuleById(id);
		assertEquals("1 1 Busy 1", rule.getBlockType() + " " + rule.getReplyType() + " " + rule.getBlockedCallReplyMsg() + " " + rule.getChecked());

		BlockerEditNumberActivity edit = open(BlockerEditNumberActivity.class, intent(BlockerEditNumberActivity.class, 4).putExtra(EDIT_ID, id));
		// Edit mode restores the SMS box as it was saved, unticked.
		assertFalse(check(edit, R.id.blockSMSChk).isChecked());
		set(edit, R.id.num_name, "Ann");
		assertEquals(app.getString(R.string.msg_num_updated), save(edit));
		assertEquals(1, CallToolboxDatabase.getInstance(app).queryCount("SELECT count(*) FROM blocker_logs WHERE name = 'Ann'", null));
	}
}
