/*
 * Preference tab for the blocker. onCreate inflates pref_blocker, attaches helper listeners to the
 * two blocker switches, the reply message entries and the notification entries, and starts
 * BlockerLoadTask. openEditPref edits a reply message: it opens a plain input dialog when a
 * message is already saved or there is nothing to choose from, and otherwise a chooser between
 * typing a new message and picking an existing one. replyMessages is shared across calls, with the
 * other blocker's reply kept as its last element while replyMsgAdded is set.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.util.List;

public class BlockerSettingsFragment extends CTPreferenceFragment implements TabListener {
	/**
	 * Created on first use in openEditPref and reused after that.
	 */
	private DialogInterface.OnClickListener choiceListener;
	ProgressDialog progressDialog;
	BlockerLoadTask loadTask;
	boolean settingsLoaded;
	EditPref pendingPref = null;
	boolean pendingPrefClick;
	/**
	 * Nothing in this class creates this list; it must be non-null before openEditPref runs.
	 */
	List<String> replyMessages;
	boolean replyMsgAdded;
	InputCallback replyCallback;
	private String[] actionChoices;
	
	final void openEditPref(EditPref pref) {
		// Offer the other blocker's reply message as an existing choice
		if (pref.getKey().equals("call_blocker_reply_msg")) {
			String smsReply = CTApp.getPrefString("sms_blocker_reply_msg");
			if (StringUtils.isNotBlank(smsReply)) {
				// replyMsgAdded marks the last element as the one added here, so it is replaced
				// rather than stacked: [A, B] becomes [A, B, C] on the first call and [A, B, D] on
				// the next. A blank reply from the other blocker leaves the list as it was.
				if (replyMsgAdded) replyMessages.remove(replyMessages.size() - 1);
				replyMessages.add(smsReply);
				replyMsgAdded = true;
			}
		}
		else {
			String callReply = CTApp.getPrefString("call_blocker_reply_msg");
			if (StringUtils.isNotBlank(callReply)) {
				if (replyMsgAdded) replyMessages.remove(replyMessages.size() - 1);
				replyMessages.add(callReply);
				replyMsgAdded = true;
			}
		}
		
		// A new callback is bound to the preference being edited on every call.
		replyCallback = new EditTextSaveCallback(this, pref);
		
		String savedMsg = CTApp.getPrefString(pref.getKey());
		
		// A non-blank saved message, or an empty list, goes straight to the input dialog, filled
		// with savedMsg.
		if (!StringUtils.isBlank(savedMsg) || replyMessages.isEmpty()) {
			Dialogs.showInputMessage(CTApp.getStringRes(R.string.def_reply_msg),
					savedMsg, replyCallback);
		}
		else {
			if (choiceListener == null) {
				choiceListener = new BlockerReplyDialogListener(this);
			}

			Dialogs.showItemList(actionChoices, choiceListener,
					CTApp.getStringRes(R.string.choose_actions), R.drawable.ic_main_blocker);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.pref_blocker);
		
		BlockerSettingsChangeListener blockerSettingsChangeListener 
			= new BlockerSettingsChangeListener(BlockerSettingsFragment.this);
		findPreference("call_blocker").setOnPreferenceChangeListener(blockerSettingsChangeListener);
		findPreference("sms_blocker").setOnPreferenceChangeListener(blockerSettingsChangeListener);
		
		PendingPrefClickListener pendingPrefClickListener = new PendingPrefClickListener(BlockerSettingsFragment.this);
		
		EditPref callBlockerReplyMsg = (EditPref) findPreference("call_blocker_reply_msg");
		EditPref smsBlockerReplyMsg = (EditPref) findPreference("sms_blocker_reply_msg");
		
		callBlockerReplyMsg.setOnPreferenceClickListener(pendingPrefClickListener);
		smsBlockerReplyMsg.setOnPreferenceClickListener(pendingPrefClickListener);
		
		Preference callNotifSettings = findPreference("call_blocker_notify");
		callNotifSettings.setOnPreferenceClickListener(new CallNotifSettingsClickListener(BlockerSettingsFragment.this));
		
		Preference smsNotifSettings = findPreference("sms_blocker_notify");
		smsNotifSettings.setOnPreferenceClickListener(new SmsNotifSettingsClickListener(BlockerSettingsFragment.this));
		
		// The order sets the chooser indexes: 0 types a new message, 1 picks an existing one.
		actionChoices = new String[] {CTApp.getStringRes(R.string.input_msg), CTApp.getStringRes(R.string.choose_existed_msg)};
		
		// Created before BlockerLoadTask starts and shown again in onResume if still showing.
		progressDialog = new ProgressDialog(getActivity());
				
		loadTask = new BlockerLoadTask(BlockerSettingsFragment.this);
		loadTask.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.settings));
		
		// Dialogs keeps its context and icon in static fields, so they are reset on each resume
		// for dialogs opened from this tab.
		Dialogs.context = getActivity();
		Dialogs.defaultIcon = R.drawable.ic_main_blocker;
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
			
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Selecting the tab puts this fragment in the content area under the tag settings;
		// unselecting only detaches it.
		ft.replace(android.R.id.content, this, "settings");
		ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		ft.detach(this);
	}
}
