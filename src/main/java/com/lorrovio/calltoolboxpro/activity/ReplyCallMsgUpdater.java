/*
 * Copies the reply message picked from the list dialog into the call reply text field.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ReplyCallMsgUpdater extends DialogClickHandler{
	final BlockerEditNumberActivity owner;

	ReplyCallMsgUpdater(BlockerEditNumberActivity owner){
		this.owner = owner;
	}
	
	@Override
	public void cancelDialog() {
		// which is the index of the picked item, inherited from DialogClickHandler.
		owner.callReplyMsgField.setText(owner.replyMsgList.get(which));
		
	}

	
}
