/*
 * Exercises the four pickers that feed a section's number list: contacts, call log, SMS log and
 * contact groups. Rows are inserted into content providers registered for the tests, and each
 * picker is opened with NumberListsTest's intent helpers. A row is tapped and Add pressed, then
 * assertAdded checks the toast, the finished result and the stored check. In the blocker section,
 * the confirm dialog's three boxes decide which phone data is deleted, and rows() counts what
 * remains.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.NumberListsTest.*;
import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.widget.*;

import com.lorrovio.calltoolboxpro.activity.*;
import com.lorrovio.calltoolboxpro.stubs.PhoneProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The contacts, call log, SMS log and contact groups pickers, over the stand-in phone providers. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	final CTApp app = CTApp.getInstance();
	/**
	 * Taken once per test, so the call and message dates below differ by fixed offsets and sort
	 * predictably.
	 */
	final long now = System.currentTimeMillis();
	static final String CALLS = "content://call_log/calls", SMS = "content://sms", GROUPS = "content://com.android.contacts/groups";

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Counts the rows a URI returns for a where clause and closes the cursor before returning.
	 */
	static int rows(String uri, String where) {
		Cursor cursor = CTApp.getResolver().query(Uri.parse(uri), null, where, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Ticks the blocker confirm dialog's boxes (phonebook, call log, SMS) and presses Add. */
	static void confirm(boolean... boxes) {
		// Each box value is matched by position with an id, so confirm must receive at least three
		// values.
		int[] ids = {R.id.delPhonebookChk, R.id.delCallogChk, R.id.delMsgChk};
		for (int i = 0; i < ids.length; i++) ((CheckBox) dialog().findViewById(ids[i])).setChecked(boxes[i]);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	void assertAdded(Activity picker, String number, int sect) {
		assertEquals("1 number(s) added.", toast());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(1, rule(number, sect).getChecked());
	}

	@Test
	public void contactListAddsTheCheckedNumberAndTheBlockerDeletesItFromThePhone() throws Exception {
		// The contact's number is stored with dashes, yet the rule is later found as "5551001", so
		// the picker normalizes it.
		ContactFilterTest.contact(1, "Ann", "555-1001", 0);
		ContactFilterTest.contact(2, "Bob", "5551002", 0);
		insert(CALLS, "number", "5551001", "type", Calls.INCOMING_TYPE, "date", now);
		insert(SMS, "address", "5551001", "body", "hi", "date", now);
		insert(SMS, "address", "5551002", "body", "yo", "date", now);
		ContactListActivity picker = open(ContactListActivity.class, intent(ContactListActivity.class, 4));
		ListView list = list(picker);
		assertEquals("2 contacts", count(picker));

		picker.onQueryTextChange("Bo");
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bob", text(row(list, 0), R.id.item_title));
		picker.onQueryTextChange("");
		until(() -> list.getAdapter().getCount() == 2);

		tap(list, 0);
		clickMenu(picker, "Add");
		confirm(true, true, true);
		assertAdded(picker, "5551001", 4);
		// "0 0 0 1": the contact, the call log and the first number's messages are deleted, while
		// the other number's message stays.
		assertEquals("0 0 0 1", rows("content://com.android.contacts/contacts", "_id = 1") + " "
				+ rows(CALLS, null) + " " + rows(SMS, "address = '5551001'") + " "
				+ rows(SMS, "address = '5551002'"));
	}

	@Test
	public void callLogListsEachRecentNumberOnceAndAddsTheChecked() {
		// Two calls whose numbers differ only by a dash collapse into one row titled with the
		// name. A call with no name shows its number, so the count is "2 items", newest first.
		insert(CALLS, "number", "5551002", "name", "Bob", "type", Calls.INCOMING_TYPE, "date", now);
		insert(CALLS, "number", "555-1002", "name", "Bob", "type", Calls.MISSED_TYPE, "date", now - 60000);
		insert(CALLS, "number", "5551003", "type", Calls.OUTGOING_TYPE, "date", now - 120000);
		CallogActivity picker = open(CallogActivity.class, intent(CallogActivity.class, 1));
		ListView list = list(picker);
		assertEquals("2 items", count(picker));
		assertEquals("Bob 5551003", text(row(list, 0), R.id.item_title) + " " + text(row(list, 1), R.id.item_title));
		// Searching "bob" in lower case still matches, so the search ignores case.
		picker.onQueryTextChange("bob");
		assertEquals(1, list.getAdapter().getCount());
		picker.onQueryTextChange("");

		tap(list, 1);
		clickMenu(picker, "Add");
		assertAdded(picker, "5551003", 1);
	}

	@Test
	public void smsLogListsConversationsAndTheBlockerCanDeleteTheirMessages() {
		// Messages are grouped by address. A contact's thread is titled with the name and the
		// message count, here "Ann (2)", and the thread with the newer message comes first.
		ContactFilterTest.contact(1, "Ann", "5551001", 0);
		insert(SMS, "address", "5551001", "body", "hi", "date", now - 2000);
		insert(SMS, "address", "5551001", "body", "see you", "date", now - 1000);
		insert(SMS, "address", "5552000", "body", "code 1234", "date", now - 5000);
		SMSLogActivity picker = open(SMSLogActivity.class, intent(SMSLogActivity.class, 4));
		ListView list = list(picker);
		assertEquals("2 messages", count(picker));
		assertEquals("Ann (2) 5552000", text(row(list, 0), R.id.item_title) + " " + text(row(list, 1), R.id.item_title));
		picker.onQueryTextChange("ann");
		assertEquals(1, list.getAdapter().getCount());
		picker.onQueryTextChange("");

		tap(list, 0);
		clickMenu(picker, "Add");
		// Only the SMS box is ticked, so just that number's messages are deleted and the other
		// thread keeps its one row.
		confirm(false, false, true);
		assertAdded(picker, "5551001", 4);
		assertEquals("0 1", rows(SMS, "address = '5551001'") + " " + rows(SMS, "address = '5552000'"));
	}

	@Test
	public void smsLogWithoutAccessToTheMessagesShowsNoneAndAddAsksForOne() {
		// The "mms-sms" provider is replaced by one whose query throws, and the picker then shows
		// the no_sms text instead of rows.
		ShadowContentResolver.registerProviderInternal("mms-sms", new PhoneProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				throw new SecurityException("Permission denial: READ_SMS");
			}
		});
		SMSLogActivity picker = open(SMSLogActivity.class, intent(SMSLogActivity.class, 1));
		assertEquals(app.getString(R.string.no_sms), count(picker));
		// With nothing selected, Add only shows a toast and the picker stays open.
		clickMenu(picker, "Add");
		assertEquals("Please select at least one message.", toast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void groupChoicesAreSavedPerSectionOnPause() {
		// Of the three groups, the one marked deleted is hidden and the "System Group: " prefix is
		// cut from the title. The account name appears as the row's summary.
		insert(GROUPS, "_id", 7, "title", "Friends", "account_name", "me@x.com");
		insert(GROUPS, "_id", 8, "title", "System Group: Work");
		insert(GROUPS, "_id", 9, "title", "Old", "deleted", 1);
		ActivityController<ContactGroupsActivity> controller = start(ContactGroupsActivity.class,
				new Intent(app, ContactGroupsActivity.class).putExtra("com.lorrovio.calltoolboxpro.extras.sect", "reminder"));
		ContactGroupsActivity picker = controller.get();
		ListView list = list(picker);
		assertEquals("2 groups", count(picker));
		assertEquals("Friends me@x.com Work", text(row(list, 0), R.id.item_title) + " " + text(row(list, 0), R.id.item_sum)
				+ " " + text(row(list, 1), R.id.item_title));

		tap(list, 0);
		// The pause saves one boolean per group id plus a count, so the group with id 7 is true
		// and the count is 1.
		controller.pause();
		assertTrue(CTApp.getBoolean("filter_contact_group_reminder_7"));
		assertFalse(CTApp.getBoolean("filter_contact_group_reminder_8"));
		assertEquals(1, CTApp.getPrefInt("filter_contact_group_count_reminder"));
		controller.resume();
		clickMenu(picker, "Select all");
		// After "Select all", the next pause stores the count as 2.
		controller.pause();
		assertEquals(2, CTApp.getPrefInt("filter_contact_group_count_reminder"));
	}
}
