/*
 * Edits notification settings for the call blocker when the type extra is 1, and for the SMS
 * blocker for any other value, including the -1 used when the extra is missing. onCreate takes the
 * screen title and the type from intent extras and fills every field from preferences, with
 * defaults from string resources. onPause writes all fields back and commits, so edits are saved
 * whenever the screen leaves the foreground. Vibration and sound are always read from and written
 * to the call blocker keys.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

public class BlockerNotifSettingsActivity extends CTSherlockActivity {
	/**
	 * Compared with == 1 by unboxing; the int extra always yields a value, so this is not null
	 * after onCreate.
	 */
	private Integer notifType;
	private EditText titleEdit;
	private EditText contentEdit;
	private CheckBox showNotifBox;
	private CheckBox vibrateBox;
	private CheckBox soundBox;
	private CheckBox customNotifBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.title");
		notifType = getIntent().getIntExtra("com.lorrovio.calltoolboxpro.blocker.notifsettings.type", -1);
		setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.blocker_notif_settings);
		titleEdit = (EditText) findViewById(R.id.notif_title);
		contentEdit = (EditText) findViewById(R.id.notif_content);
		
		// A saved title that is blank falls back to the blocker name for calls or the SMS blocker
		// name for anything else.
		String savedTitle = CTApp.getPrefString(notifType == 1 ?
				"call_blocker_notif_title" : "sms_blocker_notif_title");
		
		if (StringUtils.isNotBlank(savedTitle)) {
			titleEdit.setText(savedTitle);
		}
		else {
			if (notifType == 1) {
				titleEdit.setText(CTApp.getStringRes(R.string.blocker));
			}
			else {
				titleEdit.setText(CTApp.getStringRes(R.string.sms_blocker));
			}
		}
		
		// The same fallback applies to the content, using the blocked-call or blocked-SMS message.
		String savedContent = CTApp.getPrefString(notifType == 1 ? 
				"call_blocker_notif_content" : "sms_blocker_notif_content");
		if (StringUtils.isNotBlank(savedContent)) {
			contentEdit.setText(savedContent);
		}
		else {
			if (notifType == 1) {
				contentEdit.setText(CTApp.getStringRes(R.string.msg_call_from_blocked));
			}
			else {
				contentEdit.setText(CTApp.getStringRes(R.string.msg_sms_from_blocked));
			}
		}
		
		TextView notifShowDesc = (TextView) findViewById(R.id.notifShowDesc);
		notifShowDesc.setText(notifType == 1 ?
				R.string.blocker_call_notify_sum : R.string.blocker_sms_notify_sum);
		
		showNotifBox = (CheckBox) findViewById(R.id.showNotif);
		// Shows the notification when no value has been saved yet.
		boolean showNotif = notifType == 1 ?
				CTApp.getBooleanOrDefault("call_blocker_notify", true)
				: CTApp.getBooleanOrDefault("sms_blocker_notify", true);
		showNotifBox.setChecked(showNotif);
		
		// The SMS blocker shares the call blocker's vibration and sound settings
		vibrateBox = (CheckBox) findViewById(R.id.notifVibr);
		vibrateBox.setChecked(notifType == 1 ? CTApp
				.getBoolean("call_blocker_notif_vibr") :
					CTApp.getBoolean("call_blocker_notif_vibr"));
		
		soundBox = (CheckBox) findViewById(R.id.notifSound);
		soundBox.setChecked(notifType == 1 ? CTApp
				.getBoolean("call_blocker_notif_sound") :
					CTApp.getBoolean("call_blocker_notif_sound"));
		
		customNotifBox = (CheckBox) findViewById(R.id.useCusNotif);
		// Unlike vibration and sound, the custom notification setting is stored separately for
		// calls and SMS.
		customNotifBox.setChecked(notifType == 1 ? CTApp
				.getBoolean("call_blocker_use_cus_notif") :
					CTApp.getBoolean("sms_blocker_use_cus_notif"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; the up button is still handled in onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Finishing leads to onPause, which saves the fields.
	        	finish();
	        	return false;
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		CTApp.putBoolean(notifType == 1 ?
							"call_blocker_notify"
							: "sms_blocker_notify",
						showNotifBox.isChecked());
		
		// The SMS blocker shares the call blocker's vibration and sound settings
		CTApp.putBoolean("call_blocker_notif_vibr",
						vibrateBox.isChecked());
		
		CTApp.putBoolean("call_blocker_notif_sound",
						soundBox.isChecked());
		
		CTApp.putBoolean(notifType == 1 ?
							"call_blocker_use_cus_notif"
							: "sms_blocker_use_cus_notif",
						customNotifBox.isChecked());
		
		// Text is trimmed before saving; an empty box saves an empty string, which onCreate
		// replaces with the default the next time the screen opens.
		CTApp.putString(notifType == 1 ?
							"call_blocker_notif_title"
							: "sms_blocker_notif_title",
						titleEdit.getText().toString().trim());
		
		CTApp.putString(notifType == 1 ?
							"call_blocker_notif_content"
							: "sms_blocker_notif_content",
						contentEdit.getText().toString().trim());
		
		CTApp.commit();
	}
	   
	@Override
	protected void onResume() {
		// Only calls through, so the lock dialog check in CTSherlockActivity still runs.
		super.onResume();
	}
}
