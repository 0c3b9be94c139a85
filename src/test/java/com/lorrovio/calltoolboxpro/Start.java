/*
 * Runs the app as a standalone viewer rather than as a check: it builds one activity from system
 * properties, runs the main looper, then prints the visible view tree, any action-bar tabs, a
 * showing dialog and the latest toast, and saves a PNG of the window. Nothing is asserted; an
 * unknown activity name makes Class.forName throw and the run fail.
 */
package com.lorrovio.calltoolboxpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.lorrovio.calltoolboxpro.stubs.PhoneProvider;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host: Robolectric creates the app from the manifest and opens the launcher activity
 * (or the activity named by -Dactivity, with extras from -Dextras=key=value,...), as the launcher
 * or a notification would. It prints what the screen shows and writes target/screen-<name>.png.
 * The phone's contacts, call log and SMS providers are stood in for by stubs/.../PhoneProvider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The phone's providers have to be registered before the activity is built, because it may
		// query contacts, the call log or SMS during setup.
		PhoneProvider.register();
		String name = System.getProperty("activity", "MainActivity");
		// The name is relative to the activity package, e.g. -Dactivity=HelpActivity.
		Class<? extends Activity> clazz = Class.forName("com.lorrovio.calltoolboxpro.activity." + name).asSubclass(Activity.class);
		Intent intent = new Intent(CTApp.getInstance(), clazz);
		String extras = System.getProperty("extras", "");
		// Each comma-separated pair becomes one extra, and pairs without '=' are skipped, which
		// also covers the empty default. The value's type comes from its form: "on=true" becomes a
		// boolean, "id=7L" a long 7, "n=-3" an int, and anything else a string. Only the first '='
		// splits a pair, so "q=a=b" gives the key "q" the value "a=b".
		for (String pair : extras.split(",")) {
			if (pair.contains("=")) {
				String key = pair.substring(0, pair.indexOf('='));
				String value = pair.substring(pair.indexOf('=') + 1);
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(key, Boolean.parseBoolean(value));
				} else if (value.matches("-?\\d+L")) {
					intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
				} else if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
		// Runs work that setup posted to the main looper, so the printout shows the settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getTitle());
		print(root);
		try {
			// Called by reflection because only ActionBarSherlock activities have
			// getSupportActionBar.
			ActionBar bar = (ActionBar) activity.getClass().getMethod("getSupportActionBar").invoke(activity);
			if (bar.getTabCount() > 0) {
				// The selected tab is printed counting from 1.
				System.out.println("== tabs: " + bar.getTabCount() + ", selected " + (bar.getSelectedNavigationIndex() + 1));
			}
		} catch (NoSuchMethodException e) {
			// not a Sherlock activity: no action bar tabs
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}

		// The bitmap takes the decor view's laid-out size, and the native graphics mode is what
		// lets the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// An invisible or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views are printed only when they have text, and check boxes and similar buttons get
		// " [x]" or " [ ]" after it. A compound button with no text still prints its mark on its
		// own line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println("  " + ((TextView) view).getText() + state);
		} else if (view instanceof CompoundButton) {
			System.out.println("  " + (((CompoundButton) view).isChecked() ? "[x]" : "[ ]"));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
