/*
 * Copies the reply message picked from the list dialog into the SMS reply text field.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ReplySmsMsgUpdater extends DialogClickHandler{
	final BlockerEditNumberActivity owner;

	ReplySmsMsgUpdater(BlockerEditNumberActivity owner){
		this.owner = owner;
	}
	
	@Override
	public void cancelDialog() {
		// which is the index of the picked item, inherited from DialogClickHandler.
		owner.smsReplyMsgField.setText(owner.replyMsgList.get(which));
		
	}

	
}
