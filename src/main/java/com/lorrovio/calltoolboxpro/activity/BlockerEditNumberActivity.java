/*
 * Edits an existing call/SMS blocking rule or starts a new one, and builds the form from the
 * launching intent, the stored rule and the app preferences. When the id extra is positive,
 * onCreate loads the rule and decodes its block type and reply type codes into check boxes.
 * Otherwise it prefills the number from the intent and turns on the block and log boxes. Each
 * reply message falls back from the rule's own text to the preference text, then to a string
 * resource. A list of known reply messages feeds the two chooser buttons through listener objects
 * given this activity, and saving is attached to an action-bar item whose listener also receives
 * this activity.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.util.List;

public class BlockerEditNumberActivity extends CTSherlockActivity {

	EditText nameField;

	EditText numberField;

	Spinner criteriaSpinner;

	CheckBox blockCallCheck;// Block incoming phone calls

	CheckBox blockSmsCheck;// Block incoming SMS

	CheckBox showLogCheck;

	CheckBox autoReplyCallCheck;

	private Button chooseCallMsgButton;

	EditText callReplyMsgField;

	CheckBox autoReplySmsCheck;

	private Button chooseSmsMsgButton;

	EditText smsReplyMsgField;

	/**
	 * Rule id from the intent, -1 when the extra is absent; only a value above 0 loads a stored
	 * rule.
	 */
	private long numId;

	ContactDTO contact;

	/**
	 * Section type from the intent, -1 when the extra is absent.
	 */
	int sectType;

	List<String> replyMsgList;

	/**
	 * Array copy of replyMsgList, built once (only while null) and only when the list has at least
	 * one message.
	 */
	String[] replyMsgs = null;

	/**
	 * Encodes the two reply flags in the same codes that onCreate decodes from getReplyType: call
	 * only gives 1, SMS only 2, both 3, neither 0; e.g. replyTypeOf(true, true) returns 3.
	 */
	final int replyTypeOf(boolean replyCall, boolean replySms) {
		if (replyCall && replySms)
			return 3;
		if (replyCall)
			return 1;
		if (replySms)
			return 2;
		return 0;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numId = getIntent().getLongExtra(
				"com.lorrovio.calltoolboxpro.number_list_extra_edit_num_id", -1);
		String title = getIntent().getStringExtra(
				"com.lorrovio.calltoolboxpro.number_list_extra_title");
		sectType = getIntent().getIntExtra(
				"com.lorrovio.calltoolboxpro.extras.sect_type", -1);
		setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.blocker_edit_number);
		nameField = (EditText) findViewById(R.id.num_name);
		numberField = (EditText) findViewById(R.id.number);
		criteriaSpinner = (Spinner) findViewById(R.id.match_criteria);
		blockCallCheck = (CheckBox) findViewById(R.id.blockCallChk);
		blockSmsCheck = (CheckBox) findViewById(R.id.blockSMSChk);
		showLogCheck = (CheckBox) findViewById(R.id.showLogChk);
		autoReplyCallCheck = (CheckBox) findViewById(R.id.autoReplyCallChk);
		chooseCallMsgButton = (Button) findViewById(R.id.chooseCallMsg);
		callReplyMsgField = (EditText) findViewById(R.id.replyCallMsg);
		autoReplySmsCheck = (CheckBox) findViewById(R.id.autoReplySMSChk);
		chooseSmsMsgButton = (Button) findViewById(R.id.chooseSMSMsg);
		smsReplyMsgField = (EditText) findViewById(R.id.replySMSMsg);
		// Edit mode needs a positive id; 0 and -1 both take the else branch, which only copies the
		// number extra when it is present.
		if (numId > 0) {
			// Find the rule by its id
			contact = ContactUtils.findFullRuleById(numId);
			if (contact != null) {
				if (StringUtils.isNotBlank(contact.getName())) {
					nameField.setText(contact.getName());
				}
				numberField.setText(contact.getNum());
				criteriaSpinner.setSelection(contact.getMatchCriteria());
				// Block type uses the same codes as replyTypeOf: 1 checks only the call box, 2
				// only the SMS box, 3 both.
				blockCallCheck
						.setChecked(contact.getBlockType() == 1
								|| contact.getBlockType() == 3);
				blockSmsCheck
						.setChecked(contact.getBlockType() == 2
								|| contact.getBlockType() == 3);
				showLogCheck.setChecked(contact.getShowLog() == 1);
			}
		} else {
			String number = getIntent().getStringExtra(
					"com.lorrovio.calltoolboxpro.number_list_extra_num");
			if (number != null) {
				numberField.setText(number);
			}
		}
		// Defaults for a new rule or a failed lookup; an id of 0 also lands here because contact
		// is still null.
		if (numId < 0 || contact == null) {
			blockCallCheck.setChecked(true);
			blockSmsCheck.setChecked(true);
			showLogCheck.setChecked(true);
		}
		// A new rule takes the call auto-reply setting from the app preference, while an existing
		// rule checks it for reply type 1 or 3, ignoring the preference.
		autoReplyCallCheck
				.setChecked((contact == null && CTApp
						.getBoolean("call_blocker_reply"))
						|| (contact != null && (contact.getReplyType() == 1
								|| contact.getReplyType() == 3)));
		autoReplySmsCheck
				.setChecked((contact == null && CTApp
						.getBoolean("sms_blocker_reply"))
						|| (contact != null && (contact.getReplyType() == 2
								|| contact.getReplyType() == 3)));
		String replyCallMsg = null;
		String replySMSMsg = null;
		// Per-rule message first, and a blank one falls back to the global preference message.
		if (contact != null) {
			replyCallMsg = contact.getBlockedCallReplyMsg();
			if (StringUtils.isBlank(replyCallMsg)) {
				replyCallMsg = CTApp
						.getPrefString("call_blocker_reply_msg");
			}
			replySMSMsg = contact.getBlockedSMSReplyMsg();
			if (StringUtils.isBlank(replySMSMsg)) {
				replySMSMsg = CTApp
						.getPrefString("sms_blocker_reply_msg");
			}
		} else {
			replyCallMsg = CTApp
					.getPrefString("call_blocker_reply_msg");
			replySMSMsg = CTApp
					.getPrefString("sms_blocker_reply_msg");
		}
		// If both the rule and preference texts are blank, the field gets the default reply string
		// resource.
		if (!StringUtils.isBlank(replyCallMsg)) {
			callReplyMsgField.setText(replyCallMsg);
		} else {
			callReplyMsgField.setText(CTApp
					.getStringRes(R.string.msg_default_reply_blocked_call));
		}
		if (!StringUtils.isBlank(replySMSMsg)) {
			smsReplyMsgField.setText(replySMSMsg);
		} else {
			smsReplyMsgField.setText(CTApp
					.getStringRes(R.string.msg_default_reply_blocked_call));
		}
		// Chooser list is the stored blocked messages plus the preference call message, then the
		// SMS message only when it differs from the call one; e.g. both preferences set to the
		// same text add one entry, not two.
		replyMsgList = ContactUtils.getBlockedMessages();
		String callReplyMsg = CTApp
				.getPrefString("call_blocker_reply_msg");
		if (StringUtils.isNotBlank(callReplyMsg)) {
			replyMsgList.add(callReplyMsg);
		}
		String smsReplyMsg = CTApp
				.getPrefString("sms_blocker_reply_msg");
		if (StringUtils.isNotBlank(smsReplyMsg)
				&& !smsReplyMsg.equals(callReplyMsg)) {
			replyMsgList.add(smsReplyMsg);
		}
		// With nothing to choose from, the buttons are removed and each text field's layout weight
		// is set to 1.
		if (replyMsgList.isEmpty()) {
			// Hide the choosers when there is no message to choose from.
			chooseCallMsgButton.setVisibility(View.GONE);
			chooseSmsMsgButton.setVisibility(View.GONE);
			// Now, make the text fields take the full width.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) callReplyMsgField
					.getLayoutParams();
			layoutParams.weight = 1;
			callReplyMsgField.refreshDrawableState();
			layoutParams = (LinearLayout.LayoutParams) smsReplyMsgField
					.getLayoutParams();
			layoutParams.weight = 1;
			smsReplyMsgField.refreshDrawableState();
		} else {
			// Each updater wraps this activity and is handed to its chooser listener, keeping call
			// and SMS choices on separate paths.
			ReplyCallMsgUpdater callUpdater = new ReplyCallMsgUpdater(this);
			ReplySmsMsgUpdater smsUpdater = new ReplySmsMsgUpdater(this);
			if (replyMsgs == null) {
				replyMsgs = replyMsgList
						.toArray(new String[replyMsgList.size()]);
			}
			chooseCallMsgButton.setOnClickListener(new ChooseExistedCallMsgListener(
					this, callUpdater));
			chooseSmsMsgButton.setOnClickListener(new ChooseExistedSmsMsgListener(
					this, smsUpdater));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem saveItem = menu
				.add(CTApp.getStringRes(R.string.save))
				.setOnMenuItemClickListener(
						new SaveBlockerContactListener(this));
		saveItem.setIcon(R.drawable.ic_action_content_save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// Up/home closes the screen and returns false.
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dialogs keeps its context and icon in static fields, so every resume points them back at
		// this activity and the blocker icon.
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_main_blocker;
	}

}
