/*
 * Resets the alarm window when the user touches outside the reminder dialog.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.utils.Utils;
import com.lorrovio.calltoolboxpro.widget.TouchOutsideCallback;

class ReminderDismissCallback extends TouchOutsideCallback {

	@Override
	public void onTouchOutside() {
		Utils.resetAlarmWindow();
	}
}
