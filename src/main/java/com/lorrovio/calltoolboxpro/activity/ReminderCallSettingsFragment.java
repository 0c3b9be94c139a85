/*
 * Edits the missed-call reminder settings: on/off, reply message and notification tone. onCreate
 * loads the preferences from a resource, attaches click and change listeners, and starts a
 * ReminderCallLoadTask with its own progress dialog. The reply message can be typed, or chosen
 * from savedMessages when no reply is stored yet. The tone is picked with the system ringtone
 * picker and stored as a URI string. As a tab listener it puts itself into the activity's content
 * area when selected and detaches when left.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.util.List;

public class ReminderCallSettingsFragment
  extends CTPreferenceFragment
  implements Preference.OnPreferenceClickListener, ActionBar.TabListener
{
  /**
   * Can be null or empty until loaded. Only a non-empty list enables the choice between typing and
   * picking.
   */
  List savedMessages;
  /**
   * Created on first use and reused for later dialogs.
   */
  InputCallback replyListener;
  ProgressDialog progressDialog;
  boolean busy;
  private String[] choiceItems;
  private DialogInterface.OnClickListener choiceListener;
  ProgressTask loadTask;
  EditPref replyPref;
  String[] savedMessageItems = null;
  
  /**
   * Each fragment instance draws two ids from ScheduledTask when it is constructed.
   */
  final int disableTaskId = ScheduledTask.nextTaskId();
  final int enableTaskId = ScheduledTask.nextTaskId();
  
  /**
   * With no saved reply and a non-empty savedMessages, the user first picks between typing a message
   * and choosing an existing one. Otherwise the input dialog opens prefilled with the saved text.
   * savedMessages may still be null here.
   */
  final void showReplyMessageDialog()
  {
    if (replyListener == null)
      replyListener = new ReminderCallReplyCallback(this);
    
    String str = CTApp.getPrefString("reminder_call_reply_msg");
    if (StringUtils.isBlank(str) && (savedMessages != null) && (!savedMessages.isEmpty()))
    {
      if (choiceListener == null)
        choiceListener = new ReminderCallDialogListener(this);
      Dialogs.showItemList(choiceItems, choiceListener, CTApp.getStringRes(R.string.choose_actions), R.drawable.ic_main_blocker);
      return;
    }
    Dialogs.showInputMessage(CTApp.getStringRes(R.string.reply_msg), str, replyListener);
    return;
  }
  
  /**
   * Any OK result is taken as a ringtone pick, whatever the request code. A null picked URI is
   * stored as an empty string. super is called only on OK.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode == Activity.RESULT_OK)
    {
      Uri uri = data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
      String tone;
      if (uri != null)
        tone = uri.toString();
      else
        tone = "";
      CTApp.putStringAndCommit("reminder_call_tone", tone);
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Preferences must be loaded from the resource before findPreference below can find them.
    addPreferencesFromResource(R.layout.pref_reminder_call);
    replyPref = ((EditPref)findPreference("reminder_call_reply_msg"));
    replyPref.setOnPreferenceClickListener(new ReminderCallClickListener(this));
    findPreference("reminder_call").setOnPreferenceChangeListener(new ReminderCallChangeListener(this));
    progressDialog = new ProgressDialog(getActivity());
    // The load task starts in onCreate, so the dialogs may open before savedMessages is filled.
    loadTask = new ReminderCallLoadTask(this, progressDialog);
    loadTask.execute(new Void[0]);
    String[] arrayOfString = new String[2];
    arrayOfString[0] = CTApp.getStringRes(R.string.input_msg);
    arrayOfString[1] = CTApp.getStringRes(R.string.choose_existed_msg);
    choiceItems = arrayOfString;
    findPreference("reminder_call_tone").setOnPreferenceClickListener(this);
  }
  
  /**
   * The saved URI preselects the current tone, and silent and default entries are offered.
   */
  public boolean onPreferenceClick(Preference paramPreference)
  {
    // The stored tone is parsed back into the URI the picker shows as currently selected.
    Uri localUri1 = Uri.parse(CTApp.getPrefString("reminder_call_tone"));
    Intent localIntent = new Intent("android.intent.action.RINGTONE_PICKER");
    localIntent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION);
    localIntent.putExtra("android.intent.extra.ringtone.EXISTING_URI", localUri1);
    localIntent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true);
    localIntent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
    // Request code 0 is not checked in onActivityResult.
    startActivityForResult(localIntent, 0);
    return true;
  }
  
  public void onResume()
  {
    super.onResume();
    getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.call_settings));
    // Points the static Dialogs context and icon at this screen, since other screens set them too.
    Dialogs.context = getActivity();
    Dialogs.defaultIcon = R.drawable.ic_main_reminder;
    // A progress dialog that was showing when the screen paused is set to non-cancelable and shown
    // again.
    if ((progressDialog != null) && (progressDialog.isShowing()))
    {
      progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }
  
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction paramFragmentTransaction)
  {
    return;
  }
  
  public void onTabSelected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction)
  {
    paramFragmentTransaction.replace(android.R.id.content, this, "callsettings");
    paramFragmentTransaction.attach(this);
  }
  
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction paramFragmentTransaction)
  {
    paramFragmentTransaction.detach(this);
  }
}
