/*
 * Shows the missed-call and message reminder popup when the screen turns on without the lock
 * screen restricting input, or when the user unlocks. onReceive clears the logon flag when secure
 * mode is on. It then returns early unless the app, reminders, popup and show-window preferences
 * are all enabled and the phone is idle. showReminderPopup builds the dialog from the stored
 * reminder preferences and wires its buttons to the click listeners. A weak reference lets it
 * dismiss any earlier popup, so at most one is kept on screen.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.DialogHelper;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.widget.TouchDismissDialog;

import java.lang.ref.WeakReference;

public class ScreenOnReceiver extends BroadcastReceiver {

	/**
	 * Weak reference to the last dialog shown, used only to dismiss it when a new one opens,
	 * without keeping the dialog alive.
	 */
	private static WeakReference dialogRef;

	public static void showReminderPopup() {
		String name = CTApp.getPrefString("reminder_alarm_name");
		String num = CTApp.getPrefString("reminder_alarm_num");
		int msgCnt = CTApp.getPrefInt("reminder_alarm_smscount");
		int missCallCnt = CTApp.getPrefInt("reminder_alarm_missedcount");

		Bitmap photo = null;
		// The contact photo is looked up only for a non-blank number; with no photo, the layout's
		// own image stays.
		if (StringUtils.isNotBlank(num)) {
			photo = ContactUtils.getContactPhoto(num);
		}

		final TouchDismissDialog dialog = DialogHelper.createReminderDialog();
		dialog.setOutsideTouchCallback(new ReminderDismissCallback());
		if (photo != null) {
			ImageView contactImg = (ImageView) dialog.findViewById(R.id.contactImg);
			contactImg.setImageBitmap(photo);
		}
		TextView contactName = (TextView) dialog.findViewById(R.id.contactName);
		contactName.setText(name);
		TextView missedCall = (TextView) dialog.findViewById(R.id.countMissed);
		TextView msg = (TextView) dialog.findViewById(R.id.countMsg);
		// A zero missed-call count hides that text and its icon, and resets the message count's
		// layout params to wrap content with no margins.
		if (missCallCnt > 0) {
			missedCall.setText(missCallCnt + "");
		} else {
			missedCall.setVisibility(View.GONE);
			((ImageView) dialog.findViewById(R.id.missedCallImg)).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			msg.setLayoutParams(params);
		}
		// A zero message count hides the message text and its icon.
		if (msgCnt > 0) {
			msg.setText(msgCnt + "");
		} else {
			msg.setVisibility(View.GONE);
			((ImageView) dialog.findViewById(R.id.msgImg)).setVisibility(View.GONE);
		}
		Button callBtn = (Button) dialog.findViewById(R.id.callBtn);
		callBtn.setOnClickListener(new CallClickListener(dialog));

		Button msgBtn = (Button) dialog.findViewById(R.id.msgBtn);
		msgBtn.setOnClickListener(new MessageClickListener(dialog, num));

		Button snoozeBtn = (Button) dialog.findViewById(R.id.snoozeBtn);
		snoozeBtn.setOnClickListener(new SnoozeClickListener(dialog));

		ImageView closeBtn = (ImageView) dialog.findViewById(R.id.reminderClose);
		closeBtn.setOnClickListener(new CloseClickListener(dialog));

		// A popup still showing from an earlier call is dismissed before the new one is shown, so
		// two popups do not stack.
		if (dialogRef != null) {
			Dialog d = (Dialog) dialogRef.get();
							if (d != null && d.isShowing()) {
								d.dismiss();
							}
		}
		dialogRef = new WeakReference(dialog);
		dialog.show();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null)
			return;
		
		// Runs before the enabled checks, so in secure mode logon is reset on every broadcast that
		// has an action, even when no popup follows.
		if (CTApp.getBoolean("secure"))
			CTApp.put("logon", Boolean.FALSE);
		
		if (!CTApp.isAppEnabled())
			return;
		if (!CTApp.getBoolean("reminder")
				|| !(CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms")))
			return;
		if (PhoneControl.isPhoneBusy())
			return;
		if (!CTApp.getBoolean("reminder_popup"))
			return;
		if (!CTApp.getBoolean("reminder_alarm_show_win"))
			return;

		// On SCREEN_ON the popup appears only if the keyguard is not restricting input; otherwise
		// USER_PRESENT, sent after unlocking, shows it.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if (!CTApp.getKeyguardManager().inKeyguardRestrictedInputMode()) {
				showReminderPopup();
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			showReminderPopup();
		}
	}
}
