/*
 * Checks the per-section contact filter from two sides. One side is the contacts tab that each
 * feature screen shows, which stores keys named filter_contacts_<item>_<section>. The other is
 * ContactFilter.matchesFilter, which combines those keys with contacts from the contacts provider
 * and rows in the app's own number list. contact() writes provider rows, while
 * ContactUtils.insertNumber and insertNumberWithBlockRule write list rows. The blocker cases load
 * the blocked list first through BlockerService.loadBlockedNumbers.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.*;
import android.provider.ContactsContract.CommonDataKinds.*;
import android.widget.*;

import com.actionbarsherlock.app.*;
import com.lorrovio.calltoolboxpro.activity.*;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.sqlite.*;
import com.lorrovio.calltoolboxpro.utils.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The contacts tab of the six features (ContactsFilterFragment) and the rules ContactFilter applies. */
@RunWith(RobolectricTestRunner.class)
public class ContactFilterTest {

	/** A phone contact with one mobile number, in the given groups. */
	static void contact(long id, String name, String number, int starred, long... groups) {
		// Writes one contacts row with its starred flag, then a mobile phone data row. Each group
		// id becomes a GroupMembership data row whose data1 holds the id.
		insert("content://com.android.contacts/contacts", "_id", id, "display_name", name, "starred", starred);
		insert("content://com.android.contacts/data", "contact_id", id, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", number, "data2", Phone.TYPE_MOBILE);
		for (long group : groups) {
			insert("content://com.android.contacts/data", "contact_id", id, "mimetype", GroupMembership.CONTENT_ITEM_TYPE, "data1", group);
		}
	}

	@Before
	public void setUp() throws Exception {
		reset();
	}

	static void tap(CTPreferenceFragment fragment, String key) {
		// Clicks as a user would, so the preference's own handlers store the value.
		clickPref(fragment.getPreferenceScreen(), key);
	}

	static String summary(CTPreferenceFragment fragment, String key) {
		return fragment.findPreference(key).getSummary().toString();
	}

	/**
	 * Prefix of every key on the tab. The section name is appended to it, for example
	 * filter_contacts_fav_blocker.
	 */
	static final String K = "filter_contacts_";

	@Test
	public void contactsTabStoresItsSettingsPerSectionAndShowsTheCounts() {
		// A stored group count of 2 is what the groups summary reports as "(2 groups)". Of the
		// three numbers inserted, only one counts for the blocker section.
		CTApp.putIntAndCommit("filter_contact_group_count_blocker", 2);
		ContactUtils.insertNumber(0, "Ann", "5551001", 0, 1, 4);
		ContactUtils.insertNumber(0, "Bob", "5551002", 0, 0, 4);
		ContactUtils.insertNumber(0, "Cy", "5551003", 0, 1, 1);
		BlockerActivity blocker = Robolectric.buildActivity(BlockerActivity.class).setup().get();
		CTPreferenceFragment tab = tab(blocker, 2, "filter");
		CTApp app = CTApp.getInstance();

		assertTrue(summary(tab, K + "groups").endsWith(" (2 groups)") && summary(tab, K + "nums").endsWith(" (1 number)"));
		assertTrue(summary(tab, K + "enabled").endsWith(app.getString(R.string.num_filter_sum_exclude_all)));
		assertTrue(tab.findPreference(K + "anonymous") != null);

		// Each row lists the key tapped, the activity expected, and its request code. The low 16
		// bits are masked because a fragment's startActivityForResult carries the fragment's index
		// in the upper bits. The expected string therefore reads, for example,
		// "…ContactGroupsActivity blocker 4 2".
		for (Object[] opens : new Object[][] {{"groups", ContactGroupsActivity.class, 2}, {"nums", FilterNumbersListActivity.class, 1}}) {
			tap(tab, K + opens[0]);
			IntentForResult started = shadowOf(blocker).getNextStartedActivityForResult();
			assertEquals(((Class<?>) opens[1]).getName() + " blocker 4 " + opens[2], started.intent.getComponent().getClassName() + " "
					+ started.intent.getStringExtra("com.lorrovio.calltoolboxpro.extras.sect") + " "
					+ started.intent.getIntExtra(NumberListsTest.SECT_TYPE, -1) + " " + (started.requestCode & 0xffff));
		}

		tap(tab, K + "fav");
		assertTrue(CTApp.getBoolean(K + "fav_blocker"));
		// Turning "all" on disables and clears both fav and groups, including their stored flags,
		// as the loop checks.
		tap(tab, K + "all");
		assertTrue(CTApp.getBoolean(K + "all_blocker"));
		for (String key : new String[] {"fav", "groups"}) {
			CheckBoxPreference pref = (CheckBoxPreference) tab.findPreference(K + key);
			assertFalse(key, pref.isEnabled() || pref.isChecked() || CTApp.getBoolean(K + key + "_blocker"));
		}

		tap(tab, K + "mode");
		// Choosing list item 1 stores the int 1. idle() lets the dialog's handler run first.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals(1, CTApp.getPrefInt(K + "mode_blocker"));

		CTPreferenceFragment announcer = tab(Robolectric.buildActivity(AnnouncerActivity.class).setup().get(), 3, "filter");
		// The announcer tab has no anonymous preference, uses the include-all wording, and starts
		// with "all" unchecked.
		assertNull(announcer.findPreference(K + "anonymous"));
		assertTrue(summary(announcer, K + "unknown").endsWith(app.getString(R.string.num_filter_announce_unk_extra)));
		assertTrue(summary(announcer, K + "enabled").endsWith(app.getString(R.string.num_filter_sum_include_all)));
		assertFalse(((CheckBoxPreference) announcer.findPreference(K + "all")).isChecked());
	}

	/** The numbers of nums for which the auto-answer filter says yes (a feature's default: none). */
	static String autoAnswerYes(boolean none, String... nums) {
		StringBuilder yes = new StringBuilder();
		for (String num : nums) {
			if (ContactFilter.getInstance().matchesFilter(num, "auto_answer", 1, 0, none)) {
				yes.append(yes.length() > 0 ? " " : "").append(num);
			}
			// A new instance is made for every number, so each check reads the preferences as they
			// are at that moment.
			ContactFilter.resetInstance();
		}
		return yes.toString();
	}

	@Test
	public void filterRulesDecideForEachNumberAndSection() {
		contact(1, "Ann", "1001", 1);
		contact(2, "Bob", "1002", 0, 7);
		contact(3, "Cy", "1003", 0);
		ContactUtils.insertNumber(0, "Dee", "1004", 0, 1, 1);
		ContactUtils.insertNumber(0, "Eve", "1005", 0, 1, 3);
		ContactUtils.insertNumber(0, "Fay", "1006", 0, 0, 1);
		String[] nums = {"1001", "1002", "1003", "1004", "1005", "1006", "9999", ""};

		// With the filter off, every number passes, including the empty one. Joining "" after
		// "9999" leaves the trailing space.
		assertEquals("1001 1002 1003 1004 1005 1006 9999 ", autoAnswerYes(true, nums));
		CTApp.putBooleanAndCommit(K + "enabled_auto_answer", true);
		// Once enabled, only 1004 passes of these numbers.
		assertEquals("1004", autoAnswerYes(true, nums));
		CTApp.putBooleanAndCommit(K + "fav_auto_answer", true);
		// The favourite option adds the starred 1001.
		assertEquals("1001 1004", autoAnswerYes(true, nums));
		CTApp.putIntAndCommit("filter_contact_group_count_auto_answer", 1);
		CTApp.putBooleanAndCommit("filter_contact_group_auto_answer_7", true);
		// Selecting group 7 adds Bob's 1002.
		assertEquals("1001 1002 1004", autoAnswerYes(true, nums));
		CTApp.putBooleanAndCommit(K + "unknown_auto_answer", true);
		CTApp.putBooleanAndCommit(K + "anonymous_auto_answer", true);
		// The unknown and anonymous options add 1005, 1006, 9999 and the empty number. The plain
		// contact 1003 still fails.
		assertEquals("1001 1002 1004 1005 1006 9999 ", autoAnswerYes(true, nums));
		CTApp.putBooleanAndCommit(K + "all_auto_answer", true);
		// "all" lets every number through again.
		assertEquals("1001 1002 1003 1004 1005 1006 9999 ", autoAnswerYes(true, nums));
		CTApp.putBooleanAndCommit(K + "unknown_auto_answer", false);
		CTApp.putIntAndCommit(K + "mode_auto_answer", 1);
		// With mode 1 and unknown off, only 1005, 1006 and 9999 pass. The empty number drops out.
		assertEquals("1005 1006 9999", autoAnswerYes(true, nums));

		// The blocker checks calls (1) and SMS (2) against its loaded list, by block type and match criteria.
		ContactUtils.insertNumberWithBlockRule(0, "Gil", "5551007", 0, 1, 2, 1, 0, null, null, 4);
		ContactUtils.insertNumberWithBlockRule(0, null, "777", 1, 1, 3, 1, 0, null, null, 4);
		BlockerService.loadBlockedNumbers(-1);
		CTApp.putBooleanAndCommit(K + "enabled_blocker", true);
		ContactFilter filter = ContactFilter.getInstance();
		// Gil's rule blocks SMS (type 2) but not calls (type 1).
		assertFalse(filter.matchesFilter("5551007", "blocker", 4, 1, false));
		assertTrue(filter.matchesFilter("5551007", "blocker", 4, 2, false));
		// The "777" row matches numbers that start with it, so 7771234 passes and 1777234 does
		// not.
		assertTrue(filter.matchesFilter("7771234", "blocker", 4, 1, false));
		assertFalse(filter.matchesFilter("1777234", "blocker", 4, 1, false));

		// A caller checked by the call blocker first is still found in another section's list.
		CTApp.putBooleanAndCommit(K + "all_auto_answer", false);
		CTApp.putIntAndCommit(K + "mode_auto_answer", 0);
		ContactFilter.resetInstance();
		// filter is still the instance fetched before resetInstance, so these checks run on that
		// older object.
		assertFalse(filter.matchesFilter("1004", "blocker", 4, 1, false));
		assertTrue(filter.matchesFilter("1004", "auto_answer", 1, 0, false));
		// Also after another caller's rows were loaded; a short starts-with entry; each number's own name.
		CTApp.putBooleanAndCommit(K + "enabled_important_call", true);
		assertFalse(filter.matchesFilter("1005", "blocker", 4, 1, false));
		assertTrue(filter.matchesFilter("1005", "important_call", 3, 0, false));
		ContactUtils.insertNumber(0, null, "88", 1, 1, 1);
		// The short list entry "88" matches the longer caller 881234.
		assertTrue(filter.matchesFilter("881234", "auto_answer", 1, 0, false));
		assertEquals("Ann", filter.getContactName("1001"));
		// After other rows have been loaded, 1002 still matches and each number keeps its own
		// contact name.
		assertTrue(filter.matchesFilter("1002", "auto_answer", 1, 0, false));
		assertEquals("Bob", filter.getContactName("1002"));
	}
}
