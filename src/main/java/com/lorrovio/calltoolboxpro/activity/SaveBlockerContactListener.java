/*
 * Saves a blocker rule from the edit screen when the save menu item is tapped. It validates the
 * number and any enabled reply messages, builds a ContactDTO, then updates the existing rule or
 * inserts a new one after a duplicate check in the same section. It returns the DTO to the caller
 * as a result extra and closes the activity. The item stays disabled during the save; every failed
 * check re-enables it, shows a toast and focuses the bad field.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class SaveBlockerContactListener implements OnMenuItemClickListener{
	final BlockerEditNumberActivity owner;

	SaveBlockerContactListener(BlockerEditNumberActivity owner){
		this.owner = owner;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		item.setEnabled(false);
		String name = owner.nameField.getText().toString().trim();
		// Removes separators, so "555-123 4567" becomes "5551234567" before validation and
		// duplicate checks.
		String num = PhoneNumberUtils.stripSeparators(owner.numberField.getText().toString().trim());
		int matchCriteria = owner.criteriaSpinner.getSelectedItemPosition();
		// With nothing selected, the spinner reports INVALID_POSITION; this falls back to
		// criterion 0.
		matchCriteria = matchCriteria == Spinner.INVALID_POSITION ? 0 : matchCriteria;
		if(StringUtils.isBlank(num)){
			item.setEnabled(true);
			ToastUtils.showToast(R.string.err_empty_number);
			owner.numberField.requestFocus();
			return true;
		}else if(!PhoneNumberUtils.isGlobalPhoneNumber(num)){
			item.setEnabled(true);
			ToastUtils.showToast(R.string.err_invalid_phonenumber);
			owner.numberField.requestFocus();
			return true;
		}
		// Reply messages are checked only when their auto-reply box is ticked. The blank check is
		// on the text, and the 160-character limit is on the raw, untrimmed length.
		if(owner.autoReplyCallCheck.isChecked()){
			if(StringUtils.isBlank(owner.callReplyMsgField.getText().toString())){
				item.setEnabled(true);
				ToastUtils.showToast(R.string.err_empty_reply_call_msg);
				owner.callReplyMsgField.requestFocus();
				return true;
			}else if(owner.callReplyMsgField.getText().length() > 160){
				item.setEnabled(true);
				ToastUtils.showToast(R.string.err_max_sms_length);
				owner.callReplyMsgField.requestFocus();
				return true;
			}
		}
		if(owner.autoReplySmsCheck.isChecked()){
			if(StringUtils.isBlank(owner.smsReplyMsgField.getText().toString())){
				item.setEnabled(true);
				ToastUtils.showToast(R.string.err_empty_reply_sms_msg);
				owner.smsReplyMsgField.requestFocus();
				return true;
			}else if(owner.smsReplyMsgField.getText().length() > 160){
				item.setEnabled(true);
				ToastUtils.showToast(R.string.err_max_sms_length);
				owner.smsReplyMsgField.requestFocus();
				return true;
			}
		}
		// Id 0 and checked 1 are fixed for both insert and edit; the two type values come from
		// replyTypeOf combining paired checkboxes.
		ContactDTO dto = new ContactDTO(0, name, num, matchCriteria, 1, 
				owner.replyTypeOf(owner.blockCallCheck.isChecked(), owner.blockSmsCheck.isChecked()),
				owner.showLogCheck.isChecked() ? 1 : 0,
				owner.replyTypeOf(owner.autoReplyCallCheck.isChecked(), owner.autoReplySmsCheck.isChecked()),
				owner.callReplyMsgField.getText().toString(),
				owner.smsReplyMsgField.getText().toString());
		//check number existence
		if(owner.contact != null){
			//Edit, possibly change number
			if(!num.equals(owner.contact.getNum())){
				// Runs only when an edit changes the number; the lookup stays within the current
				// section.
				ContactDTO existed = ContactUtils.findRuleByNumber(num, owner.sectType);
				// A match with this rule's own id is not a conflict.
				if(existed != null && existed.getId() != owner.contact.getId()){
					item.setEnabled(true);
					ToastUtils.showToast(R.string.err_num_existed);
					owner.numberField.requestFocus();
					return true;
				}
			}else if(StringUtils.isNotBlank(name) && !name.equalsIgnoreCase(owner.contact.getName())){
				//name changed
				ContactUtils.updateNameByNumber(owner.contact.getNum(), name);
			}
			// Keyed by the old number, so a changed number replaces the stored one. The name-only
			// update above runs only when the number is unchanged.
			ContactUtils.updateContact(owner.contact.getNum(), dto, owner.sectType);
			ToastUtils.showToast(R.string.msg_num_updated);
		}else{
			// For a new rule, any existing entry with this number in the section blocks the
			// insert.
			if(ContactUtils.existsNumberInSect(num, owner.sectType)){
				item.setEnabled(true);
				ToastUtils.showToast(R.string.err_num_existed);
				owner.numberField.requestFocus();
				return true;
			}else {
				ContactUtils.insertContact(dto, owner.sectType);
				ToastUtils.showToast(R.string.msg_num_saved);
			}
		}
		
		Intent intent = new Intent();
		// The caller receives the DTO it built, whose id is still 0.
		intent.putExtra("com.lorrovio.calltoolboxpro.blocker.edit.number.result", dto);
		owner.setResult(Activity.RESULT_OK, intent);
		Utils.startBackgroundTask();
		// The success path finishes without re-enabling the item, because the screen closes.
		owner.finish();
		return true;
	}
}
