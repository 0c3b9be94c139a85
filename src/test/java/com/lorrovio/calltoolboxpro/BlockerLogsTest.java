/*
 * Seeds four blocker logs for two numbers, then drives the logs tab of BlockerActivity and
 * BlockerLogDetailsActivity and checks what their lists show. rows flattens the list into one
 * string per row: a day separator reads as "-label-" and a log group as its title, with " [x]"
 * when its box is visible and checked. This lets each step be checked with a single assertion.
 * openLogs must run first, because it fills the activity and list fields that click and choose act
 * on. Positions count the separators too, so with the seeded logs 0 and 3 are headers and 1, 2 and
 * 4 are groups.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lorrovio.calltoolboxpro.activity.BlockerActivity;
import com.lorrovio.calltoolboxpro.activity.BlockerLogDetailsActivity;
import com.lorrovio.calltoolboxpro.activity.BlockerLogsFragment;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The blocker's logs tab and the log details screen, opened as the blocker notification opens them. */
@RunWith(RobolectricTestRunner.class)
public class BlockerLogsTest {
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms; the L suffix makes the product a long. setUp uses it to
	 * date one log a day back, under the Yesterday separator the expected lists name.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	CTApp app;

	/**
	 * Returns what insert gives back, which the details test passes on as the log id. In these
	 * tests sect_type 1 is what a blocked call logs and 2 what a blocked SMS logs, matching
	 * BlockerTest's unread counts, and only the SMS row carries msg_content.
	 */
	static long log(String name, String number, int type, String text, long date) {
		return insert(ProviderUris.blockerLogsUri.toString(), "name", name, "number", number, "sect_type", type, "msg_content", text, "created_date", date);
	}

	@Before
	public void setUp() throws Exception {
		// The blocker is on and NUM is blocked as "Spam" before any log is written, so the logs
		// below belong to a listed number.
		app = BlockerTest.blockerOn();
		long now = System.currentTimeMillis();
		// Two call logs and one SMS a second apart today. Grouped by number, type and day they
		// give an SMS group "Spam" (the newest, at position 1) and a call group "Spam (2)"
		// (position 2).
		log("Spam", BlockerTest.NUM, 1, null, now - 3000);
		log("Spam", BlockerTest.NUM, 1, null, now - 2000);
		log("Spam", BlockerTest.NUM, 2, "Win a prize", now - 1000);
		// A null name makes the group's title the bare number, as "5559876543" in the expected
		// lists.
		log(null, "5559876543", 1, null, now - DAY);
	}

	/** What the list shows: day headers and row titles, "[x]" for a checked row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// It walks the adapter's count rather than the visible children, so every row is built and
		// checked, headers included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			TextView title = (TextView) row.findViewById(R.id.item_title);
			CheckBox box = (CheckBox) row.findViewById(R.id.item_checkbox);
			// A row without item_title is a separator and takes its label from sepTxt. A checked
			// box that is hidden counts as unchecked, so [x] appears only for a row that shows its
			// checkbox.
			rows.add(title == null ? "-" + ((TextView) row.findViewById(R.id.sepTxt)).getText() + "-"
					: title.getText() + (box.getVisibility() == View.VISIBLE && box.isChecked() ? " [x]" : ""));
		}
		return rows;
	}

	static void click(ListView list, int pos) {
		// The row view, position and adapter id are passed as the ListView would pass them on a
		// tap, so the fragment's item-click handler sees real ids.
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
		idle();
	}

	/** The row's item menu, then the item chosen in it. */
	static void choose(ListView list, int pos, int item) {
		click(list, pos);
		// The click opens the row's item menu, and clickOnItem picks an entry by index. In these
		// tests index 0 on the SMS group shows its text, index 0 on a call group opens the details
		// screen, and index 1 deletes after a confirmation.
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	BlockerActivity activity;
	ListView list;

	void openLogs() {
		// setup() brings the activity to resumed, so the fragment tagged "logs" has a view by the
		// time it is looked up.
		activity = Robolectric.buildActivity(BlockerActivity.class, new Intent(app, BlockerActivity.class)
				.putExtra("com.lorrovio.calltoolboxpro.show_blocker_log", true)).setup().get();
		idle();
		BlockerLogsFragment logs = (BlockerLogsFragment) activity.getSupportFragmentManager().findFragmentByTag("logs");
		list = (ListView) logs.getView().findViewById(R.id.contactsList);
	}

	/** Job 5: the tab groups by number, type and day with counts, marks the logs read, cancels the notification; search filters. */
	@Test
	public void logsTabGroupsMarksReadAndSearches() throws Exception {
		// The notification is posted first so the test can see that opening the tab removes it; id
		// 5 is the one BlockerTest reads as the blocker's notification.
		CallBlocker.showBlockNotification("Spam");
		openLogs();
		// Five list rows: two separators and three groups.
		assertEquals("[-Today-, Spam, Spam (2), -Yesterday-, 5559876543]", rows(list).toString());
		// The count is of logs, not rows or groups: 1 SMS + 2 calls + 1 call = 4.
		assertEquals("4 items", ((TextView) activity.findViewById(R.id.contact_count)).getText().toString());
		assertNull(shadowOf(CTApp.getNotificationManager()).getNotification(5));
		// settle runs before reading the database, so marking the logs read has finished; the sum
		// over both types must then be 0.
		settle();
		CallToolboxDatabase db = CallToolboxDatabase.getInstance(app);
		assertEquals(0, db.countUnreadBlockerLogs(1) + db.countUnreadBlockerLogs(2));

		BlockerLogsFragment logs = (BlockerLogsFragment) activity.getSupportFragmentManager().findFragmentByTag("logs");
		// "987" occurs only in 5559876543, not in 5551234567, so one group and its header remain.
		// The result is awaited with until rather than asserted at once.
		logs.onQueryTextChange("987");
		until(() -> rows(list).toString().equals("[-Yesterday-, 5559876543]"));
		assertEquals("1 item", ((TextView) activity.findViewById(R.id.contact_count)).getText().toString());

		// Leaving the tab and coming back lists the logs anew and closes the cursor shown before.
		Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(0));
		idle();
		bar.selectTab(bar.getTabAt(1));
		idle();
		assertTrue(shown.isClosed());
	}

	/** Job 5: row menu: view the message, send an SMS, call, delete the group. */
	@Test
	public void rowMenuShowsTheMessageTextsCallsAndDeletes() throws Exception {
		openLogs();
		// Position 1 is the SMS group, and its menu's first entry shows the stored text in a
		// dialog.
		choose(list, 1, 0);
		assertEquals("Win a prize", shadowOf(dialog()).getMessage().toString());
		choose(list, 2, 2);
		assertEquals("sms:" + BlockerTest.NUM, shadowOf(app).getNextStartedActivity().getDataString());
		choose(list, 4, 2);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:5559876543", call.getAction() + " " + call.getDataString());
		// Index 1 on the call group deletes both of its logs once the dialog is confirmed, so
		// "Spam (2)" disappears and the SMS group stays.
		choose(list, 2, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> rows(list).toString().equals("[-Today-, Spam, -Yesterday-, 5559876543]"));
		assertEquals("Item deleted.", ShadowToast.getTextOfLatestToast());
	}

	/** Job 5: action mode: tap selects, select all, deselect all, delete the selection. */
	@Test
	public void actionModeSelectsAndDeletes() throws Exception {
		openLogs();
		// Delete with nothing in action mode yet only prompts for a selection.
		clickMenu(activity, "Delete");
		assertEquals("Select the items to work on.", ShadowToast.getTextOfLatestToast());
		// In action mode a tap toggles the row's checkbox instead of opening the menu.
		click(list, 2);
		assertEquals("[-Today-, Spam, Spam (2) [x], -Yesterday-, 5559876543]", rows(list).toString());
		clickMenu(activity, "Select all");
		// Select all checks only the group rows; separators have no box and stay unmarked.
		assertEquals("[-Today-, Spam [x], Spam (2) [x], -Yesterday-, 5559876543 [x]]", rows(list).toString());
		clickMenu(activity, "Deselect all");
		assertEquals("[-Today-, Spam, Spam (2), -Yesterday-, 5559876543]", rows(list).toString());
		clickMenu(activity, "Delete");
		assertEquals("Please select at least one item.", ShadowToast.getTextOfLatestToast());
		// This selects the only group under Yesterday and the SMS group. Deleting both also drops
		// the Yesterday header, since its day is then empty, and leaves only the call group.
		click(list, 4);
		click(list, 1);
		clickMenu(activity, "Delete");
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> "2 item(s) deleted.".equals(ShadowToast.getTextOfLatestToast()) && rows(list).toString().equals("[-Today-, Spam (2)]"));
	}

	/** Job 6: a reused row of an SMS log's details shows its own message's text, also an empty one. */
	@Test
	public void smsDetailsRowShowsItsOwnText() {
		// An SMS log with empty text, newer than "Win a prize", so the details list shows it at
		// row 0 and the older text at row 1.
		long id = log("Spam", BlockerTest.NUM, 2, "", System.currentTimeMillis() - 500);
		BlockerLogDetailsActivity details = Robolectric.buildActivity(BlockerLogDetailsActivity.class, new Intent(app, BlockerLogDetailsActivity.class)
				.putExtra("com.lorrovio.calltoolboxpro.extras.blockerlogs.id", id)).setup().get();
		ListView detailList = (ListView) details.findViewById(R.id.contactsList);
		View reused = row(detailList, 1);
		assertEquals("Win a prize", text(reused, R.id.item_sum));
		// The row that shows "Win a prize" is passed back as convertView for row 0, which must end
		// up with its own empty text and not keep the old one.
		assertEquals("", text(detailList.getAdapter().getView(0, reused, detailList), R.id.item_sum));
	}

	/** Job 6: details list every log of the group; select, select all, deselect all, delete; the result reloads the tab. */
	@Test
	public void detailsDeleteSelectedLogsAndReportBack() throws Exception {
		openLogs();
		// Index 0 on the call group starts the details screen for a result; its intent is replayed
		// into a new activity.
		choose(list, 2, 0);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		BlockerLogDetailsActivity details = Robolectric.buildActivity(BlockerLogDetailsActivity.class, started.intent).setup().get();
		ListView detailList = (ListView) details.findViewById(R.id.contactsList);
		assertEquals("Spam", details.getSupportActionBar().getTitle());
		// Only the group's two call logs are listed; the SMS log with the same number is a
		// separate group.
		assertEquals(2, detailList.getAdapter().getCount());
		clickMenu(details, "Select all");
		assertTrue(((CheckBox) detailList.getAdapter().getView(1, null, detailList).findViewById(R.id.item_checkbox)).isChecked());
		clickMenu(details, "Deselect all");
		assertFalse(((CheckBox) detailList.getAdapter().getView(1, null, detailList).findViewById(R.id.item_checkbox)).isChecked());
		click(detailList, 0);
		clickMenu(details, "Delete");
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> detailList.getAdapter().getCount() == 1);
		assertEquals("1 item(s) deleted.", ShadowToast.getTextOfLatestToast());
		// The activity's result is read after finish, once the deletion has set RESULT_OK.
		details.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

		// The result is handed back to the logs tab, which must reload. The call group now holds
		// one log, so its title loses the "(2)" suffix and shows as "Spam".
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		until(() -> rows(list).toString().equals("[-Today-, Spam, Spam, -Yesterday-, 5559876543]"));
	}
}
