/*
 * Robolectric tests of the settings screen and the help screen, each starting from the state a
 * first launch leaves, with the defaults and the default profile stored. Taps go through
 * TestSupport's clickPref, press and dialog helpers, which run the main looper, so each step's
 * effects are done before the next assertion reads prefs, toasts or the next started intent. The
 * password dialog is driven through enter, and leaving settings is checked through mainReopened.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lorrovio.calltoolboxpro.activity.HelpActivity;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.activity.SettingsActivity;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Notifications;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, jobs 7 and 8: SettingsActivity and HelpActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The application returned by firstLaunch; the tests read its started activities and its
	 * string resources.
	 */
	CTApp app;
	/**
	 * Built after firstLaunch, so the screen reads the defaults that MainActivity's first start
	 * stored; tests that change prefs beforehand build a new one.
	 */
	SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		app = firstLaunch();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	void click(String key) {
		// Taps the row through the screen's root adapter; the test fails if no row has this key.
		clickPref(settings.getPreferenceScreen(), key);
	}

	/** The main screen is opened anew (standard launch mode, CLEAR_TOP, no SINGLE_TOP), so it shows the stored settings. */
	String mainReopened() throws Exception {
		// Takes the next activity the app started, so tests that started another activity first
		// must clear it before calling this.
		Intent next = shadowOf(app).getNextStartedActivity();
		// Masks both flags and requires only CLEAR_TOP: with SINGLE_TOP also set, an existing
		// MainActivity would get onNewIntent instead of a fresh start and could keep showing
		// settings read before the change.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
		// The short name is relative to the package, e.g. ".activity.MainActivity".
		return next.getComponent().getShortClassName();
	}

	/** Fills the password dialog's three fields and presses OK; returns the error on the given field. */
	static String enter(String current, String pwd, String retype, int errorField) {
		// The latest alert dialog, so the password dialog must be the one most recently shown.
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.currPwdEdit)).setText(current);
		((EditText) d.findViewById(R.id.pwdEdit)).setText(pwd);
		((EditText) d.findViewById(R.id.pwdRetypeEdit)).setText(retype);
		press(AlertDialog.BUTTON_POSITIVE);
		// Passing 0 skips reading an error, for the case where OK succeeds and the dialog closes;
		// otherwise the named field's error text is returned.
		return errorField == 0 ? null : ((EditText) d.findViewById(errorField)).getError().toString();
	}

	@Test
	public void profilesLinkAndBackReopenMainOnlyAfterAChange() throws Exception {
		// Back with nothing changed only finishes the screen and starts no other activity.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click("profiles");
		IntentForResult profiles = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(".activity.ProfilesActivity", profiles.intent.getComponent().getShortClassName());
		// The profiles screen is started for a result, and the code expects this request code when
		// the result comes back.
		assertEquals(1, profiles.requestCode);
		// An OK result from the profiles screen counts as a change, so leaving settings later has
		// to reopen the main screen.
		shadowOf(settings).receiveResult(profiles.intent, Activity.RESULT_OK, null);
		// Drops the profiles intent, so mainReopened sees the main screen's intent.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertEquals(".activity.MainActivity", mainReopened());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void resetRestoresDefaultsAndTheDefaultProfile() throws Exception {
		CallToolboxDatabase db = CallToolboxDatabase.getInstance(app);
		long def = db.getDefaultProfileId();
		// Adds a second profile, then makes it the current one so that reset has a non-default
		// profile to switch back from.
		long other = db.insertProfileWithDate("work", null, 0, 1, 0L);
		db.updateProfileStatusExcept(0, other);
		CTApp.putLongAndCommit("curr_profile_id", other);
		CTApp.putIntAndCommit("reminder_interval", 30);
		CTApp.putBooleanAndCommit("auto_answer", true);
		Notifications.showAutoAnswerNotification("running");

		click("reset");
		assertEquals(app.getString(R.string.msg_reset_confirm), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.msg_reset_success), ShadowToast.getTextOfLatestToast());
		// 15 is the value this test expects after reset, replacing the 30 set above.
		assertEquals(15, CTApp.getPrefInt("reminder_interval"));
		assertEquals(def, CTApp.getPrefLong("curr_profile_id"));
		// Auto answer is off again, so its notification goes.
		assertNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
		// A reset counts as a change, so back now reopens the main screen, unlike the first test.
		settings.onBackPressed();
		assertEquals(".activity.MainActivity", mainReopened());
	}

	@Test
	public void secureAsksForANewPasswordAndCancelUnchecksIt() {
		click("secure");
		// Right after the first tap, with no password stored yet, the "logon" flag is set and the
		// current-password row is hidden.
		assertTrue(CTApp.getBoolean("logon"));
		assertEquals(View.GONE, dialog().findViewById(R.id.currPwdLayout).getVisibility());
		press(AlertDialog.BUTTON_NEGATIVE);
		// Cancel closes the dialog and leaves "secure" unchecked.
		assertFalse(dialog().isShowing() || CTApp.getBoolean("secure"));

		click("secure");
		// The checks run in order and the first failure wins: an empty password, one that is too
		// short ("ab" fails and "abc" passes, so the minimum is 3), an empty retype, and a retype
		// that does not match.
		assertEquals(app.getString(R.string.required), enter("", "", "", R.id.pwdEdit));
		assertEquals(app.getString(R.string.secure_err_pwd_len), enter("", "ab", "ab", R.id.pwdEdit));
		assertEquals(app.getString(R.string.required), enter("", "abc", "", R.id.pwdRetypeEdit));
		assertEquals(app.getString(R.string.secure_err_pwd_retype), enter("", "abc", "abd", R.id.pwdRetypeEdit));
		// A rejected OK keeps the dialog open, so the user can correct the fields.
		assertTrue(dialog().isShowing());
		enter("", "abc", "abc", 0);
		assertFalse(dialog().isShowing());
		assertEquals("abc", CTApp.getPrefString("password"));
		assertTrue(CTApp.getBoolean("secure"));
		assertEquals(app.getString(R.string.secure_msg_pwd_set), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordNeedsTheCurrentOne() {
		// Stores a password before building a new screen, so the dialog opens in change mode with
		// the current-password row shown.
		CTApp.putBooleanAndCommit("secure", true);
		CTApp.putStringAndCommit("password", "abc");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click("changepwd");
		AlertDialog d = dialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.currPwdLayout).getVisibility());
		((CheckBox) d.findViewById(R.id.showPwd)).setChecked(true);
		assertFalse(((EditText) d.findViewById(R.id.currPwdEdit)).getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) d.findViewById(R.id.showPwd)).setChecked(false);
		assertTrue(((EditText) d.findViewById(R.id.pwdRetypeEdit)).getTransformationMethod() instanceof PasswordTransformationMethod);

		assertEquals(app.getString(R.string.required), enter("", "xyz", "xyz", R.id.currPwdEdit));
		assertEquals(app.getString(R.string.secure_err_currpwd), enter("abd", "xyz", "xyz", R.id.currPwdEdit));
		// A wrong current password leaves the stored one unchanged.
		assertEquals("abc", CTApp.getPrefString("password"));
		enter("abc", "xyz", "xyz", 0);
		assertFalse(d.isShowing());
		assertEquals("xyz", CTApp.getPrefString("password"));
		assertEquals(app.getString(R.string.secure_msg_pwd_changed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsHelpAndAboutTabsAsHtml() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Runs the looper so the first tab's content is attached before it is looked up.
		idle();
		ActionBar bar = help.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals(app.getString(R.string.help), bar.getTabAt(0).getText());
		assertEquals(app.getString(R.string.about), bar.getTabAt(1).getText());
		// Neither the title nor the home icon is shown; the tabs alone fill the bar.
		assertEquals(0, bar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME));
		TextView text = (TextView) help.findViewById(R.id.helpContentTxt);
		assertTrue(text.getText().toString().contains("\nSmart answer - answer"));
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

		bar.selectTab(bar.getTabAt(1));
		idle();
		// Switching tabs removes the help content, so only the about text view is found.
		assertNull(help.findViewById(R.id.helpContentTxt));
		text = (TextView) help.findViewById(R.id.aboutContentTxt);
		assertTrue(text.getText().toString().startsWith("Call Toolbox\nA set of tools"));
	}
}
