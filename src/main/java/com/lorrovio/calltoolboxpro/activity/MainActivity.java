/*
 * Main screen that lists each feature as a toggle preference. Tapping a feature opens its settings
 * activity, and toggling it runs the side effects in onFeatureToggled. The screen also handles
 * launches from notification extras, sets up defaults and a default profile on first run, and
 * shows a login dialog when secure mode is on. It builds the power menu item and the help,
 * settings, share and feedback submenu. swapToggleBackups saves every toggle and switches it off,
 * or restores the saved toggles.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.speech.tts.TextToSpeech.Engine;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.ReminderService;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.receiver.ImportantCallAlarmReceiver;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.DialogHelper;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class MainActivity extends SherlockPreferenceActivity {	

	/**
	 * Index i pairs with activityClasses[i], so both arrays must keep the same order and length.
	 */
	public static final String[] preferenceKeys = new String[] {
		"smart_answer",
		"auto_answer",
		"auto_bluetooth",
		"autospeaker",		
		"recorder",
		"blocker",
		"important_call",
		"announcer",
		"reminder",
		"vibrator",
		"scheduler",
	};


	protected Dialog dialog;
	private ProgressDialog progressDialog;

	private final int pendingCode = 1;
	private boolean isInitializing = false;

	private Class<?>[] activityClasses = new Class<?>[] { 
		SmartAnswerActivity.class, 
		AutoAnswerActivity.class,
		BtActivity.class, 
		AutospeakerActivity.class, 
		RecorderActivity.class, 
		BlockerActivity.class,
		ImportantCallActivity.class, 
		AnnouncerActivity.class, 
		ReminderActivity.class,
		VibratorActivity.class,
		SchedulesListActivity.class 
	};

	/**
	 * Each id is taken from ScheduledTask once per activity instance. This lets a pending task
	 * with that id be found, so it is not queued twice.
	 */
	private final int reminderTaskId = ScheduledTask.nextTaskId();
	private final int schedulerStartId = ScheduledTask.nextTaskId();
	private final int schedulerStopId = ScheduledTask.nextTaskId();

	MenuItem powerItem;

	/**
	 * One shared change listener serves all toggles, while each toggle gets its own click listener
	 * for its target class. Every key must exist in pref_main, since the result of findPreference
	 * is used without a null check.
	 */
	private void bindPreferenceHandlers() {
		AppEnabledPreferenceListener appToggleListener = new AppEnabledPreferenceListener(this);
		for(int i = 0; i < preferenceKeys.length; i++) {
			Preference btn = findPreference(preferenceKeys[i]);
			Class<?> clazz = activityClasses[i];
			btn.setOnPreferenceClickListener(new OpenActivityPreferenceListener(this, clazz));
			btn.setOnPreferenceChangeListener(appToggleListener);
		}
	}

	/**
	 * Reuses the single progress dialog created in onCreate, so this must not run before that. The
	 * dialog is not cancelable, so the user waits for the work to finish.
	 */
	void showProgress(String title) {
		progressDialog.setTitle(title);
		progressDialog.setMessage(CTApp.getStringRes(R.string.pls_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Runs the side effects of turning a feature on or off. Keys not handled here only change
	 * their stored flag. False means the feature could not be switched on.
	 */
	final boolean onFeatureToggled(String key, boolean enabled) {
		// For auto answer, the running notification (id 2) is shown only when the feature is
		// enabled and the show-icon flag is set, which defaults to true. Otherwise the
		// notification is cancelled. Enabling schedules the timeout, and disabling cancels it only
		// if the timeout option is on.
		if(key.equals("auto_answer")) {
			if(enabled) {
				if(CTApp.getBooleanOrDefault("auto_answer_show_icon", true)) {
					Notifications.showAutoAnswerNotification(CTApp.getStringRes(R.string.msg_auto_answer_running));
				} else {
					Notifications.cancelNotification(2);
				}
			} else {
				Notifications.cancelNotification(2);
			}

			if(enabled) {
				Utils.scheduleAutoAnswerTimeout();
			} else {
				if(CTApp.getBoolean("auto_answer_time_out_enabled")) {
					AlarmScheduler.cancelAutoAnswerTimeout();
				}
			}
		} else if(key.equals("announcer")) {
			if(enabled) {
				// The TTS data check uses request code 1 and is answered in onActivityResult. If
				// starting it throws, the toggle is set back to off, an error is shown and false
				// is returned.
				try {
					Intent intent = new Intent(Engine.ACTION_CHECK_TTS_DATA);
					startActivityForResult(intent, 1);
				} catch(Exception e) {
					AppLog.logException(e.getMessage(), e);
					disableAnnouncer();
					showTtsError();
					return false;
				}
			} else {
				AlarmScheduler.cancelSpeakSmsAlarm();
			}
		} else if(key.equals("reminder")) {
			if(!enabled) {
				AlarmScheduler.cancelReminderAlarm();
			} else {
				// The reminder start runs after 2000 ms, and only if no task with this id is
				// pending. Repeated quick toggles therefore queue only one start.
				if(!ScheduledTask.isScheduled(reminderTaskId)) {
					new ReminderStartTask(this).scheduleWithId(reminderTaskId, 2000);
				}
			}
		} else if(key.equals("blocker")) {
			if(enabled) {
				// The blocker service is needed only when SMS or call blocking is on. With both
				// off, enabling the feature starts nothing.
				boolean enableService = CTApp.getBoolean("sms_blocker") || CTApp.getBoolean("call_blocker");
				if(enableService && !BlockerService.isRunning()) {
					BlockerService.start();
				}
			} else {
				if(BlockerService.isRunning()) {
					BlockerService.stop();
				}
			}
		} else if(key.equals("scheduler")) {
			if(enabled) {
				if(!ScheduledTask.isScheduled(schedulerStartId)) {
					new SchedulerStartTask(this).scheduleWithId(schedulerStartId, 2000);
				}
			} else {
				if(!ScheduledTask.isScheduled(schedulerStopId)) {
					// Start and stop use separate ids, so a pending start does not prevent a stop
					// from being queued. Both wait, so they read the flag after the toggle stored it.
					new SchedulerStopTask(this).scheduleWithId(schedulerStopId, 2000);
				}
			}
		}
		return true;
	}

	/**
	 * With restore false, the state of every toggle is saved under its key plus _bk, and each
	 * enabled toggle is switched off. With restore true, each toggle whose _bk flag is set is
	 * switched back on. Every screen item is cast to TogglePref, so the screen must hold only such
	 * items.
	 */
	void swapToggleBackups(boolean restore) {
		for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			TogglePref pref = (TogglePref) getPreferenceScreen().getPreference(i);
			if(pref != null) {
				if(restore) {
					// Only toggles saved as on are touched. Those saved as off keep whatever state
					// they have now.
					if(CTApp.getBoolean(pref.getKey() + "_bk")) {
						pref.setChecked(true);
						if(pref.getToggleButton() != null) {
							pref.getToggleButton().setChecked(true);
						} else {
							//no toggle button, so toggle the feature directly
							onFeatureToggled(pref.getKey(), true);
						}
					}
				} else {
					boolean enabled = CTApp.getBoolean(pref.getKey());
					// The backup is written for every toggle, off ones included, so a later
					// restore reflects only this save.
					CTApp.putBooleanAndCommit(pref.getKey() + "_bk", enabled);
					if(enabled) {
						pref.setChecked(false);
						if(pref.getToggleButton() != null) {
							pref.getToggleButton().setChecked(false);
						} else {
							//no toggle button, so toggle the feature directly
							onFeatureToggled(pref.getKey(), false);
						}
					}
				}
			}
		}
		CTApp.commit();
	}

	/**
	 * Checks the extras in a fixed order and acts only on the first one found: important call,
	 * auto answer, reminder type, blocker, then recorder. Each handled extra is removed from the
	 * intent, so it is not handled again when onResume reads the same intent. Returns true when
	 * any extra was handled.
	 */
	private boolean handleNotificationIntent(Intent intent) {
		boolean handled = false;

		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				boolean isNotification = bundle.getBoolean("com.lorrovio.calltoolboxpro.important_call.notif", false);
				if(isNotification) {
					handled = true;
					intent.removeExtra("com.lorrovio.calltoolboxpro.important_call.notif");
					Notifications.cancelNotification(3);
					ImportantCallAlarmReceiver.resetAlarm();
					AlarmScheduler.cancelImportantCallAlarm();
					Utils.dialPhone();
					finish();
				} else {
					isNotification = bundle.getBoolean("com.lorrovio.calltoolboxpro.auto_answer.notif", false);
					if(isNotification) {
						handled = true;
						intent.removeExtra("com.lorrovio.calltoolboxpro.auto_answer.notif");
						startActivity(new Intent(CTApp.getInstance(), AutoAnswerActivity.class));
					} else {
						// A reminder type of 1 opens an SMS composer for the stored number, and
						// any other positive type dials. A type of zero or a missing extra means
						// there is no reminder.
						int type = bundle.getInt("com.lorrovio.calltoolboxpro.Reminder.notif", 0);
						if(type > 0) {
							handled = true;
							intent.removeExtra("com.lorrovio.calltoolboxpro.Reminder.notif");
							if(type == 1) {
								String number = bundle.getString("com.lorrovio.calltoolboxpro.Reminder.num.notif");
								intent.removeExtra("com.lorrovio.calltoolboxpro.Reminder.num.notif");
								PhoneControl.openSmsComposer(number);
							} else {
								Utils.dialPhone();
							}
							Utils.resetAlarmWindow();
							ReminderService.stop();
							finish();
						} else {
							handled = bundle.getBoolean("com.lorrovio.calltoolboxpro.blocker.notif", false);
							if(handled) {
								intent.removeExtra("com.lorrovio.calltoolboxpro.blocker.notif");
								Intent newIntent = new Intent(CTApp.getInstance(), BlockerActivity.class);
								newIntent.putExtra("com.lorrovio.calltoolboxpro.show_blocker_log", true);
								startActivity(newIntent);
							} else {
								handled = bundle.getBoolean("com.lorrovio.calltoolboxpro.Recorder.notif", false);
								if(handled) {
									intent.removeExtra("com.lorrovio.calltoolboxpro.Recorder.notif");
									Intent newIntent = new Intent(CTApp.getInstance(), RecorderActivity.class);
									newIntent.putExtra("com.lorrovio.calltoolboxpro.show_recording_files", true);
									startActivity(newIntent);
								}
							}
						}
					}
				}
			}
		}
		return handled;
	}

	final void showTtsError() {
		Dialogs.showMessageWithIcon(CTApp.getStringRes(R.string.announcement), CTApp.getStringRes(R.string.msg_tts_failed), R.drawable.ic_main_announcement);
	}

	final void disableAnnouncer() {
		((TogglePref) findPreference("announcer")).setChecked(false);
	}

	/**
	 * Clears first_run so this setup runs only once, turns the app on and records whether the read
	 * logs permission is held.
	 */
	private void initFirstRunDefaults() {
		CTApp.putBooleanAndCommit("first_run", false);
		CTApp.putBooleanAndCommit("app_enabled", true);
		CTApp.putBooleanAndCommit("read_logs_perm", Utils.hasReadLogsPermission());
		CTApp.commit();
	}

	private void runProfileSetup() {
		new StorageSetupTask(this, progressDialog).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			// Request 1 is the TTS data check. Any result other than CHECK_VOICE_DATA_PASS offers to
			// install TTS data.
			if(resultCode != Engine.CHECK_VOICE_DATA_PASS) {
				String title = CTApp.getStringRes(R.string.announcement);
				String message = CTApp.getStringRes(R.string.msg_none_tts);
				Dialogs.showMessageWithListeners(title, message, new TtsInstallTask(this), null, R.drawable.ic_main_announcement);	
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_main);

		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		// Stays true until onResume has bound the preference handlers.
		isInitializing = true;
		progressDialog = new ProgressDialog(this);

		if(CTApp.getBooleanOrDefault("first_run", true)) {
			initFirstRunDefaults();
			CallToolboxDatabase db = CallToolboxDatabase.getInstance(CTApp.getInstance());
			// The default profile is named with the lower-cased default string in the app's
			// default locale. If the insert returns an id of 0 or less, 1 is stored as the current
			// profile id instead.
			long pid = db.insertProfileWithDate(CTApp.getStringRes(R.string.def).toLowerCase(CTApp.defaultLocale), null, 1, 1, 0L);
			if(pid > 0) {
				CTApp.putLongAndCommit("curr_profile_id", pid);
			} else {
				CTApp.putLongAndCommit("curr_profile_id", 1L);
			}
			runProfileSetup();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The icon shows whether the app is enabled at the moment the menu is built. The item is
		// passed to its click listener and also kept in the field.
		MenuItem powerItem = menu.add(CTApp.getStringRes(R.string.on_off));
		if(CTApp.isAppEnabled()) {
			powerItem.setIcon(R.drawable.ic_action_power_on);
		} else {
			powerItem.setIcon(R.drawable.ic_action_power_off);
		}		
		powerItem.setOnMenuItemClickListener(new PowerToggleMenuListener(this, powerItem));
		powerItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.powerItem = powerItem;

		SubMenu subMenu = menu.addSubMenu("Action Items");
		subMenu.add(CTApp.getStringRes(R.string.help)).setIcon(R.drawable.ic_action_help).setOnMenuItemClickListener(new HelpMenuListener(this));
		subMenu.add(CTApp.getStringRes(R.string.settings)).setIcon(R.drawable.ic_action_gear_settings).setOnMenuItemClickListener(new SettingsMenuListener(this));
		subMenu.add(CTApp.getStringRes(R.string.menu_share_app)).setIcon(R.drawable.ic_action_share).setOnMenuItemClickListener(new ShareAppMenuListener(this));
		subMenu.add(CTApp.getStringRes(R.string.menu_contact_dev)).setIcon(R.drawable.ic_action_compose).setOnMenuItemClickListener(new FeedbackMenuListener(this));
		// getItem returns the submenu's own entry in the action bar, which gets the overflow icon
		// and is always shown.
		MenuItem actionItem = subMenu.getItem();
		actionItem.setIcon(R.drawable.ic_action_overflow);
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is not called, so the new intent is handled here while onResume keeps reading
		// the intent that first started the activity.
		handleNotificationIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the login dialog when the screen leaves. onResume shows it again if the user is
		// still not logged on.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialogs.context = this;
		Dialogs.defaultIcon = R.drawable.ic_launcher;
		// The login dialog appears only when no notification extra was handled, secure mode is on
		// and logon is not set. It is created once and then reshown on later resumes.
		if(!handleNotificationIntent(getIntent())) {
			if(CTApp.getBoolean("secure")) {
				if(!CTApp.getBoolean("logon")) {
					if(dialog == null) {
						dialog = DialogHelper.createLoginDialog(this);
					} else {
						if(!dialog.isShowing()) {
							dialog.show();
						}
					}
				}							
			}
		}
		// Handlers are bound again on every resume, replacing the listeners set before.
		bindPreferenceHandlers();
		isInitializing = false;
		// If the progress dialog is still showing, its title is switched to the initializing text.
		if(progressDialog != null) {
			if(progressDialog.isShowing()) {
				showProgress(CTApp.getStringRes(R.string.initializing));
			}
		}
	}
}
