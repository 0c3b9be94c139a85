/*
 * Drives the profiles screen under Robolectric, starting from the first-run state in which only
 * the "default" profile exists. Each test opens the activity and taps menu items and list rows. It
 * answers the dialogs that follow, then checks the toast, the count label, the active badge, the
 * preferences and the .prof files in the profiles storage directory. Rows are found by title after
 * the list is laid out by hand, because a ListView only creates child views once it has a size.
 * Adding or activating a profile moves the active badge, so tests check it after each step.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.activity.ProfilesActivity;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profiles screen (issue 11, job 1), opened as Settings opens it after the app's first run. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Reassigned by open(); list always belongs to the activity that open() built last.
	 */
	ProfilesActivity activity;
	ListView list;

	/**
	 * firstLaunch runs before open so the screen loads the first-run state, which the first
	 * assertions expect to hold exactly one profile.
	 */
	@Before
	public void setUp() throws Exception {
		firstLaunch();
		open();
	}

	void open() {
		// setup() takes the activity through create, start and resume, so the list and its adapter
		// exist before the lookup below.
		activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.contactsList);
		idle();
	}

	/** Types into the shown input dialog and presses OK. */
	static void input(String text) {
		((EditText) dialog().findViewById(R.id.text_content)).setText(text);
		// The helper is static and reaches the dialog only through dialog(), so it acts on
		// whichever dialog was shown last.
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps the list row whose title is name and picks the action at index action. */
	void rowAction(String name, int action) {
		// The row click opens either a list of actions or a message dialog. An action of -1 picks
		// nothing and leaves that dialog for the caller to read or press.
		shadowOf(list).performItemClick(row(name));
		if (action >= 0) {
			shadowOf(dialog()).clickOnItem(action);
			idle();
		}
	}

	/**
	 * Measuring with 0/0 (unspecified) and laying out at 480x800 makes the list create its rows.
	 * The list starts unscrolled, so a child index equals the adapter position that
	 * performItemClick needs. Returns -1 when no row has that title, which tests use to prove a
	 * row is gone.
	 */
	int row(String name) {
		idle();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.item_title))) return i;
		}
		return -1;
	}

	/**
	 * The name must be listed; the active row is the one whose status_txt view is visible.
	 */
	boolean active(String name) {
		return list.getChildAt(row(name)).findViewById(R.id.status_txt).getVisibility() == View.VISIBLE;
	}

	File profileFile(String name) {
		// The "_" in the prefix keeps "Work" from matching another name that merely starts with
		// it. Returns null unless exactly one file matches, so a deleted file reads as null.
		File[] files = new File(Utils.getStorageDirectory("profiles")).listFiles((d, n) -> n.startsWith(name + "_") && n.endsWith(".prof"));
		return files.length == 1 ? files[0] : null;
	}

	/** Add menu → name → the settings go to <name>_<ms>.prof and the new profile is the active one. */
	void addProfile(String name) {
		clickMenu(activity, "Add");
		input(name);
	}

	@Test
	public void addExportsSettingsAndActivatesTheNewProfile() throws Exception {
		// The first run leaves one profile, "default", which is active.
		assertEquals("1 profile", text(activity.getWindow().getDecorView(), R.id.contact_count));
		assertTrue(active("default"));
		// Both values are set before the export so the file can show that recorder is kept and
		// password is left out.
		CTApp.putBooleanAndCommit("recorder", true);
		CTApp.putStringAndCommit("password", "1234");

		addProfile("Work");

		assertEquals("Profile saved.", ShadowToast.getTextOfLatestToast());
		String saved = new String(Files.readAllBytes(profileFile("Work").toPath()));
		// Each setting is written as key(Type)=value on its own line.
		assertTrue(saved, saved.contains("recorder(Boolean)=true\n"));
		assertFalse("the password is not part of a profile", saved.contains("password("));
		assertEquals("2 profiles", text(activity.getWindow().getDecorView(), R.id.contact_count));
		assertTrue(active("Work"));
		assertFalse(active("default"));
	}

	@Test
	public void activateRestoresDefaultsOrImportsTheFileAndReturnsOk() throws Exception {
		CTApp.putBooleanAndCommit("recorder", true);
		CTApp.putStringAndCommit("password", "1234");
		addProfile("Work");
		// The password changes after the export, so the check below shows that importing Work
		// leaves the current password alone.
		CTApp.putStringAndCommit("password", "9999");

		// Action 0 is activate, confirmed by the positive button. Activating "default" turns
		// recorder back to false.
		rowAction("default", 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Profile activated.", ShadowToast.getTextOfLatestToast());
		assertFalse(CTApp.getBoolean("recorder"));
		assertTrue(active("default"));
		// The screen reports RESULT_OK to its caller once a profile has been activated.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// auto_answer is not in Work's file, yet it reads false after the import. Activating a
		// file therefore does not keep settings made after it was saved.
		CTApp.putBooleanAndCommit("auto_answer", true);
		rowAction("Work", 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(CTApp.getBoolean("recorder"));
		assertFalse(CTApp.getBoolean("auto_answer"));
		assertEquals("9999", CTApp.getPrefString("password"));
		assertTrue(active("Work"));
		assertFalse(active("default"));

		// Picking activate on the row that is already active gives only a toast, with no
		// confirmation dialog.
		rowAction("Work", 0);
		assertEquals("This profile is already active.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameKeepsTheStampAndDeleteSparesDefaultAndActive() {
		addProfile("Work");
		// substring(5) drops "Work_" (five characters), leaving the stamp and extension that the
		// rename must keep.
		String stamp = profileFile("Work").getName().substring(5);
		rowAction("Work", 1);
		input("Home");
		assertEquals("Profile renamed.", ShadowToast.getTextOfLatestToast());
		assertEquals("Home_" + stamp, profileFile("Home").getName());
		assertTrue(active("Home"));

		// Action 2 is delete, and it is refused for the active row.
		rowAction("Home", 2);
		assertEquals("The active profile cannot be deleted.", ShadowToast.getTextOfLatestToast());
		// The default row offers only one action, so it can be neither renamed nor deleted.
		rowAction("default", -1);
		assertEquals(1, shadowOf(dialog()).getItems().length);

		// Activating default first makes Home inactive, so the delete that follows is allowed.
		rowAction("default", 0);
		press(DialogInterface.BUTTON_POSITIVE);
		rowAction("Home", 2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Profile deleted.", ShadowToast.getTextOfLatestToast());
		assertNull(profileFile("Home"));
		assertEquals(-1, row("Home"));
		assertEquals("1 profile", text(activity.getWindow().getDecorView(), R.id.contact_count));
	}

	@Test
	public void missingFileOffersToDeleteTheRowAndFallsBackToDefault() {
		addProfile("Work");
		// curr_profile_id holds the id of the active profile; the last check compares against it.
		long workId = CTApp.getPrefLong("curr_profile_id");
		assertTrue(profileFile("Work").delete());

		// A row whose file is gone opens a message dialog instead of the action list.
		rowAction("Work", -1);
		assertEquals(shadowOf(dialog()).getMessage().toString(), "The file of this profile no longer exists. Delete the profile?");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, row("Work"));
		assertTrue(active("default"));
		// Deleting the active row whose file was lost makes default active again, under a
		// different id.
		assertNotEquals(workId, CTApp.getPrefLong("curr_profile_id"));
	}
}
