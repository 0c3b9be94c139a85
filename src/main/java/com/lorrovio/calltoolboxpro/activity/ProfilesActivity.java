/*
 * Lists the saved profiles from the database and lets the user activate, rename or delete them
 * through dialogs. A tap or long press on a row goes to showItemOptions, which reads that row from
 * the shared cursor. For file-backed profiles it first checks the file on disk, then passes the
 * row's data, together with this activity, to a listener or task object that the dialog uses. The
 * activate, rename and delete helpers open their own confirmation or input dialogs, and a
 * successful delete refreshes the list by re-running the adapter filter. onCreate must run before
 * any of these, because it sets up the cursor, adapter, action labels and profilesDir that they
 * read.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.text.DateFormat;

public class ProfilesActivity extends CTSherlockActivity
                              implements AdapterView.OnItemClickListener,
                                         AdapterView.OnItemLongClickListener {

  private RelativeLayout noContactsView;
  private ListView contactsList;
  private LinearLayout contactInfoView;
  private TextView contactCountView;
  /**
   * Labels for all three actions (activate, rename, delete), offered for every profile type except
   * 1.
   */
  private String[] itemActions;
  /**
   * Type 1 profiles are offered only the activate action.
   */
  private String[] itemActionsDefault;
  private MenuItem addMenuItem;
  ProgressDialog progressDialog;  
  ProfilesCursorAdapter adapter;
  /**
   * The adapter displays this cursor, and showItemOptions repositions it to read the clicked row;
   * onDestroy closes it.
   */
  Cursor cursor;  
  /**
   * Stays null until the end of onCreate, so file paths built before then would begin with "null".
   */
  String profilesDir = null;
  DateFormat dateFormat;
  
  /**
   * Opens a text input that carries an error string for an empty name; ProfileCreateCallback
   * receives the entered name.
   */
  final void saveCurrentToProfile() {
    ProfileCreateCallback callbacks = new ProfileCreateCallback(this);
    Dialogs.showInputText(CTApp.getStringRes(R.string.save_curr_to_prof), null, null, CTApp.getStringRes(R.string.err_empty_profile_name), callbacks);
  }    
  
  private void showItemOptions(long id, int position, final View anchor) {    
    // Aligns the shared cursor with the clicked row. By this query, column 1 is the name, 2 the
    // file name, 3 the state and 4 the type.
    cursor.moveToPosition(position);
    
    String profName = cursor.getString(1);
    String profFileName = cursor.getString(2);
    int profType = cursor.getInt(4);
    int profState = cursor.getInt(3);
    
    String profFilePath = null;
    
    // Profiles of type 0 are backed by a file that has to exist on disk
    if (profType == 0) {
      profFilePath  = profilesDir + "/" + profFileName;
      
      boolean fileExists = true;
      
      // A blank file name counts as missing without touching the disk, and a directory at the path
      // also counts as missing.
      if (StringUtils.isBlank(profFileName)) fileExists = false;
      else {
        File profFile = new File(profFilePath);
        
        if (!profFile.exists() || profFile.isDirectory()) fileExists = false;
      }
      
      // When the file is missing, a message with a MissingProfileDeleteTask listener is shown in place of
      // the action list, and the method returns without opening the options.
      if (!fileExists) {
        MissingProfileDeleteTask deleteTask = new MissingProfileDeleteTask(this, id, profState);
        
        Dialogs.showMessageWithListeners(profName, CTApp.getStringRes(R.string.msg_del_prof_file_non_exists), deleteTask, null, -1);
        
        return;
      }      
    }

    // For any type other than 0, profFilePath is still null when it reaches the listener.
    ProfileActionDialogListener callback = new ProfileActionDialogListener(this, profState, id, profType, profFilePath, profName, profFileName);
    String[] items = profType == 1 ? itemActionsDefault : itemActions;              
    
    Dialogs.showItemList(items, callback, profName, -1);
  }  

   
  /**
   * Only asks for confirmation here; ProfileActivationTask receives the type, path and id it needs
   * to act on the user's answer.
   */
  void activateProfile(long id, int profType, String profFilePath) {
    ProfileActivationTask profileActivationTask = new ProfileActivationTask(this, profType, profFilePath, id);
    
    Dialogs.showMessageWithListenersAndIcon(CTApp.getStringRes(R.string.activate_prof), CTApp.getStringRes(R.string.msg_active_profile_confirm), profileActivationTask, 
                                            null, 1, -1);
  }
  
  final void deleteProfile(long profileId, String profFilePath) {    
    // The file is removed before the database row. A blank path skips the file, but the row is
    // still deleted.
    if (StringUtils.isNotBlank(profFilePath)) Utils.deleteFile(profFilePath);
    
    CallToolboxDatabase ctDb = CallToolboxDatabase.getInstance(CTApp.getInstance());
    
    if (ctDb.deleteProfile(profileId)) {
      // Filtering with a null constraint re-runs the adapter's query, so the deleted row
      // disappears from the list.
      adapter.getFilter().filter(null);
      
      ToastUtils.show(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_item_deleted), CTApp.getStringRes(R.string.profile)));
      
    } else ToastUtils.show(R.string.err_del_profile);            
  }
  
  
  void renameProfile(long profileId, String profile, String fileName) {
    ProfileRenameCallback callbacks = new ProfileRenameCallback(this, fileName, profileId);    
    Dialogs.showInputText(CTApp.getStringRes(R.string.rename_prof), profile, null, CTApp.getStringRes(R.string.err_empty_profile_name), callbacks);
  }

  
  /**
   * With confirmFirst false the profile and its file are deleted at once; otherwise
   * ProfileDeleteTask is attached to the confirmation dialog.
   */
  void confirmDeleteProfile(long profileId, String profFilePath, boolean confirmFirst) {
    if (!confirmFirst) this.deleteProfile(profileId, profFilePath);
    else {
      ProfileDeleteTask deleteTask = new ProfileDeleteTask(this, profileId, profFilePath);
      String msg = String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_del_one_item_confirm), CTApp.getStringRes(R.string.profile).toLowerCase(CTApp.defaultLocale));
      
      Dialogs.showMessageWithListenersAndIcon(CTApp.getStringRes(R.string.confirm_del), msg, deleteTask, null, 1, -1);
    }
  }
  
  
  /**
   * A count of zero or less hides the list and the info bar and shows the empty view. Otherwise
   * the count label is built, for example 3 gives "3 profiles", with the word lowercased in the
   * app locale.
   */
  final void updateProfileCount(Cursor cursor) {
    if (cursor.getCount() <= 0) {
      contactInfoView.setVisibility(View.GONE);
      contactsList.setVisibility(View.GONE);
      noContactsView.setVisibility(View.VISIBLE);
      
      contactCountView.setText(R.string.no_contacts);
    } else {
      contactInfoView.setVisibility(View.VISIBLE);
      contactsList.setVisibility(View.VISIBLE);
      noContactsView.setVisibility(View.GONE);
      
      if (cursor.getCount() == 1) contactCountView.setText(1 + " " + CTApp.getStringRes(R.string.profile).toLowerCase(CTApp.defaultLocale));
      else contactCountView.setText(cursor.getCount() + " " + CTApp.getStringRes(R.string.profiles).toLowerCase(CTApp.defaultLocale));
    }    
  }
    
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contacts_list_noloading);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    noContactsView = (RelativeLayout)this.findViewById(R.id.no_contacts);
    contactsList = (ListView) findViewById(R.id.contactsList);
    contactInfoView = (LinearLayout)this.findViewById(R.id.contact_info);
    contactCountView = (TextView)this.findViewById(R.id.contact_count);

    dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);

    CallToolboxDatabase ctDb = CallToolboxDatabase.getInstance(CTApp.getInstance());
    
    cursor = ctDb.queryProfiles();

    adapter = new ProfilesCursorAdapter(this, this, R.layout.profile_row, cursor);
    contactsList.setAdapter(adapter);
    contactsList.setItemsCanFocus(false);
    contactsList.setOnItemClickListener(this);
    contactsList.setOnItemLongClickListener(this);
    contactsList.setFastScrollEnabled(false);

    // Sets the initial list or empty state from the freshly queried cursor.
    updateProfileCount(cursor);    

    // Created here but never shown in this code. onResume only re-applies settings to it if it is
    // already showing.
    progressDialog = new ProgressDialog(this);

    itemActions = new String[] { CTApp.getStringRes(R.string.activate), CTApp.getStringRes(R.string.rename), CTApp.getStringRes(R.string.del) };
    itemActionsDefault = new String[] { CTApp.getStringRes(R.string.activate) };

    profilesDir = Utils.getStorageDirectory("profiles");    
  }
  
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    addMenuItem = menu.add(CTApp.getStringRes(R.string.add));    
    addMenuItem.setOnMenuItemClickListener(new AddProfileMenuListener(this));
    addMenuItem.setIcon(R.drawable.ic_action_add).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);     
    
    return true;
  }
  
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if (cursor != null && !cursor.isClosed()) cursor.close();
  }
  
    
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    showItemOptions(id, position, view);
  }
  
  
  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    // Returning true consumes the long press, so the same row doesn't also fire onItemClick.
    showItemOptions(id, position, view);
    
    return true;
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();

        // The home button closes this screen instead of passing the item to the superclass.
        return false;
    } 
    
    return super.onOptionsItemSelected(item);    
  }
  
  
  @Override
  public void onResume() {
    super.onResume();
    
    // Dialogs keeps its context and icon in static fields, so every resume points them back at
    // this activity and the profiles icon.
    Dialogs.defaultIcon = R.drawable.ic_profiles;
    Dialogs.context = this;
    
    // Re-applies the processing message and non-cancelable mode to a progress dialog that was
    // still showing when the activity resumed.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }    
  }
}
