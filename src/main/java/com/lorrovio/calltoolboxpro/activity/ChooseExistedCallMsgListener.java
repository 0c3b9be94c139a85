/*
 * Shows a list dialog of the edit activity's stored reply messages when a view is clicked. The
 * injected chooser handles the picked item, for example by copying it into the call reply field.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class ChooseExistedCallMsgListener implements OnClickListener{
	final BlockerEditNumberActivity owner;
	
	private final DialogClickHandler chooser;
	
	ChooseExistedCallMsgListener(BlockerEditNumberActivity owner, DialogClickHandler chooser){
		this.owner = owner;
		this.chooser = chooser;
	}

	@Override
	public void onClick(View v) {
		// Reads owner.replyMsgs at click time, so the list reflects the activity's current
		// messages.
		Dialogs.showItems(CTApp.getStringRes(R.string.choose_existed_msg), owner.replyMsgs, chooser);
	}
	
}
