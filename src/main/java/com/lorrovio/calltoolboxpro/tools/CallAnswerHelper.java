/*
 * Broadcast helpers kept static. One flag records a real wired headset; the plug helpers consult
 * it, while the button helpers do not.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.Intent;
import android.view.KeyEvent;

import com.lorrovio.calltoolboxpro.CTApp;

/**
 * Answers or ends a call the way a wired headset does: a fake headset plug broadcast, then the
 * headset hook button pressed and released as media-button broadcasts. Any step may throw, for
 * example where the system protects these broadcasts; callers catch it.
 */
public final class CallAnswerHelper {

	/**
	 * The "name" extra of the fake plug broadcasts, so the app's own headset receiver can tell
	 * them from a real headset.
	 */
	public static final String headsetName = "CallToolboxFakeHeadset";

	/**
	 * Shared across all callers; false until setHeadsetConnected reports otherwise.
	 */
	private static boolean headsetConnected = false;

	/**
	 * Called with the state of a real wired headset. While one is in, no fake plug or unplug is
	 * sent, so a real headset is never reported as unplugged.
	 */
	public static void setHeadsetConnected(boolean connected) {
		headsetConnected = connected;
	}

	public static void plugFakeHeadset() {
		if (!headsetConnected)
			sendHeadsetPlug(1);
	}

	public static void unplugFakeHeadset() {
		if (!headsetConnected)
			sendHeadsetPlug(0);
	}

	public static void pressHeadsetButton() {
		// A full press needs this call followed by releaseHeadsetButton.
		sendHeadsetButton(KeyEvent.ACTION_DOWN);
	}

	public static void releaseHeadsetButton() {
		sendHeadsetButton(KeyEvent.ACTION_UP);
	}

	private static void sendHeadsetPlug(int state) {
		Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
		// state 1 reports plugged and 0 unplugged; microphone 1 reports a headset with a
		// microphone.
		intent.putExtra("state", state);
		intent.putExtra("name", headsetName);
		intent.putExtra("microphone", 1);
		CTApp.getInstance().sendBroadcast(intent);
	}

	private static void sendHeadsetButton(int action) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		// Ordered and limited to receivers that hold CALL_PRIVILEGED; the KeyEvent carries only
		// the action and the HEADSETHOOK key code.
		CTApp.getInstance().sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
	}
}
