/*
 * Copies the recording's file path from the details screen to the clipboard on a long press and
 * confirms with a toast.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Build;
import android.view.View;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class PathLongClickListener implements View.OnLongClickListener {

	final RecDetailsActivity activity;

	PathLongClickListener (RecDetailsActivity detailsActivity) {
		activity = detailsActivity;
	}

	@Override
	public boolean onLongClick (View v) {
        // Clipboard API differs before Honeycomb (API 11)
        if (CTApp.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			Utils.copyTextLegacy (activity.filePath);
		} else {
            // On Honeycomb and later the copied text carries the file_loc label, while the legacy
            // call takes only the text.
            Utils.copyTextToClipboard(CTApp.getStringRes(R.string.file_loc), activity.filePath);
		}
        ToastUtils.show(R.string.path_copied);
		// Returning true marks the long press as consumed.
		return true;
	}
}
