/*
 * Preference screen for the call recorder that also acts as its own action bar tab listener,
 * swapping itself into the content area. onCreate loads the preferences, runs
 * StorageSummaryUpdater at once, attaches change listeners to two checkbox preferences and a click
 * listener to the cleanup entry. updateStorageInfo builds storageSummary from the recording
 * directory's location and used size, or an error text when no directory is available.
 * showMuteWarning offers a dialog with a don't-show-again checkbox, and saveMuteWarningDismissed
 * stores the dismissal only when asked to.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;

public class RecorderSettingsFragment extends CTPreferenceFragment
                                      implements ActionBar.TabListener {
  
  /**
   * Filled by updateStorageInfo: formatted HTML text, or the error string when storage is
   * inaccessible.
   */
  CharSequence storageSummary;
  ProgressDialog progressDialog;
  
  
  final void updateStorageInfo() {
    String recordingDir = Utils.getStorageDirectory("recorder");
     
    if (recordingDir != null) {
      File dir = new File(recordingDir);
      
      // If the path exists but is not a directory, storageSummary keeps its previous value, which
      // may be null.
      if (dir.isDirectory()) {
        long dirSize = Utils.getFolderSize(dir);
        DecimalFormat df = new DecimalFormat("#.##");
        String usedSpace = df.format((double) dirSize/1024);
        String usedSpaceInMb = df.format((double) dirSize/1048576);
        
        // Same rule as elsewhere: megabytes unless they round to "0". For example 3145728 bytes
        // gives "3MB" and 10240 bytes gives "10KB".
        if (!usedSpaceInMb.equals("0")) usedSpace = usedSpaceInMb + "MB";
        else usedSpace = usedSpace + "KB";                                
        
        String storageInfo = "<table><tr><td>" + CTApp.getStringRes(R.string.location) + ": </td><td><b>" + recordingDir + "</b></td></tr><br/>";
        storageInfo += "<tr><td>" + CTApp.getStringRes(R.string.total_used) + ": </td><td><b>" + usedSpace + "</b></td></tr></table>";
        storageSummary = Html.fromHtml(storageInfo);
      }
    } else {
      storageSummary = CTApp.getStringRes(R.string.err_cant_access_sdcard);
    }
  }

  
  void showMuteWarning(final CheckBoxPreference pref) {    
    // Skipped once the "recorder_btn_warn_mute" flag has been saved as true.
    if (!CTApp.getBoolean("recorder_btn_warn_mute")) {
      
      AlertDialog.Builder muteWarningDialog = new AlertDialog.Builder(getActivity());
      muteWarningDialog.setIcon(R.drawable.ic_main_recorder);
      muteWarningDialog.setTitle(R.string.warn);
      muteWarningDialog.setCancelable(true);

      View layout  = Dialogs.inflateLayout(R.layout.dlg_msg_mute);

      muteWarningDialog.setView(layout);

      TextView message = (TextView) layout.findViewById(R.id.dlg_msg);
      message.setText(R.string.warn_noway_rec);

      CheckBox dontShowAgain = (CheckBox) layout.findViewById(R.id.dontShowChk);

      // Both button callbacks get the checkbox, so either choice can record the don't-show-again
      // choice; the revert callback also gets the preference to undo.
      muteWarningDialog.setPositiveButton(R.string.never_mind, new MuteWarningKeepCallback(this, dontShowAgain));
      muteWarningDialog.setNegativeButton(R.string.revert, new MuteWarningUndoCallback(this, pref, dontShowAgain));

      muteWarningDialog.show();
    } 
  }

  
  /**
   * Only ever sets the flag to true; passing false leaves any saved value untouched.
   */
  void saveMuteWarningDismissed(boolean saveDismiss) {
    if (saveDismiss) CTApp.put("recorder_btn_warn_mute", true);
  }
    
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    addPreferencesFromResource(R.layout.pref_recorder);
    
    new StorageSummaryUpdater(this).run();
    
    CheckBoxPreference autoPref = (CheckBoxPreference)findPreference("recorder_auto");
    
    // Each change listener receives the same preference it is attached to.
    autoPref.setOnPreferenceChangeListener(new RecorderControlChangeListener(this, autoPref));
    
    CheckBoxPreference recorderControlPref = (CheckBoxPreference)findPreference("recorder_control");
    
    recorderControlPref.setOnPreferenceChangeListener(new RecorderAutoChangeListener(this, recorderControlPref));
    
    Preference cleanupPref = findPreference("rec_cleanup");
    
    cleanupPref.setOnPreferenceClickListener(new CleanupClickListener(this));        
    
    // Created here without being shown; onResume re-applies settings only if it is already
    // showing.
    progressDialog = new ProgressDialog(getActivity());
  }
  
  
  @Override
  public void onResume() {
    super.onResume();
          
    getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.settings));
    Dialogs.context = getActivity();
    Dialogs.defaultIcon = R.drawable.ic_main_recorder;
    
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }
    
  
  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

  
  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Replacing puts this fragment in the content area under the "settings" tag, and attach
    // restores it after an earlier detach from onTabUnselected.
    ft.replace(android.R.id.content, this, "settings");
    ft.attach(this);
  }

  
  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Detaching removes the view hierarchy but keeps the fragment instance for the next selection.
    ft.detach(this);
  }
}
