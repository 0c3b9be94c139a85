/*
 * Acts on one entry of a recording's list dialog. The chosen index picks details, playback, lock
 * toggle, share, delete, note editing or dialing, and each action uses values captured when the
 * listener was built.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class RecordingMenuListener implements DialogInterface.OnClickListener {

	RecordingMenuListener(RecordingsFragment recordingsFragment, long rid, String name, int lockFlag, String fullPath, String recNotes, String no) {
		fragment = recordingsFragment;
		id = rid;
		recName = name;
		locked = lockFlag;
		filePath = fullPath;
		notes = recNotes;
		phoneNo = no;
	}

	final RecordingsFragment fragment;
	private final long id;
	private final int locked;
	private final String recName;
	private final String filePath;
	private final String notes;
	private final String phoneNo;

	@Override
	public void onClick (DialogInterface dialog, int which) {
		// which is the chosen item's position, so this mapping must keep the same order as the
		// items in the dialog. Positions above 6 do nothing.
		if (which == 0) {
			final Intent intent = new Intent (fragment.getSherlockActivity(), RecDetailsActivity.class);
            intent.putExtra("com.lorrovio.calltoolboxpro.extra_details_rec_id", id);
			// The search text is sent only when one is set, and the details screen is started with
			// request code 1.
			if (fragment.queryText != null) {
                intent.putExtra("com.lorrovio.calltoolboxpro.extra_details_search_string", fragment.queryText);
			}
			fragment.startActivityForResult (intent, 1);
		} else if (which == 1) {
            Utils.openAudioFile(fragment.getActivity(), fragment.recordingsDir + "/" + recName);
		} else if (which == 2) {
			// The lock state is flipped: locked 1 passes false and any other value passes true.
			// Example: locked 1 calls renameRecording with false and, on success, shows
			// msg_rec_unlocked.
			if (fragment.renameRecording (id, recName, locked == 1 ? false : true, true)) {
                ToastUtils.show(locked == 1 ? R.string.msg_rec_unlocked : R.string.msg_rec_locked);
			}
		} else if (which == 3) {
            // Sharing uses the captured full path, while playback builds its path from
            // recordingsDir and the name.
            Utils.shareFile(fragment.getSherlockActivity(), filePath);
		} else if (which == 4) {
			fragment.deleteRecording (id, recName, false);
		} else if (which == 5) {
			fragment.showNoteDialog (id, notes);
		} else if (which == 6) {
            PhoneControl.dialNumber(phoneNo);
		}
	}
}
