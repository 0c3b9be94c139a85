/*
 * Shows saved call recordings as a searchable list tab and lets the user act on one recording
 * through a tap menu or on several through a long-press selection mode. onCreateView opens a
 * database cursor and wraps it in a RecordingsAdapter. Taps go to showRecordingMenu, and long
 * presses start an action mode whose callback and background tasks are all given this fragment.
 * checkedIds and checkedNames hold the current selection keyed by row id, and their entries are
 * written together. Every file path is built as recordingsDir plus "/" plus the file name from
 * cursor column 6. Deletes, renames and note edits refilter the adapter with queryText.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RecordingsFragment
  extends SherlockFragment
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionBar.TabListener, SearchView.OnQueryTextListener
{
  /**
   * Started by the first long press and finished in onPause.
   */
  ActionMode actionMode;
  RecordingsAdapter adapter;
  /**
   * A new callback is made on each long press. Every path that changes the selection calls its
   * updateTitle.
   */
  RecordingsActionModeCallback actionCallback;
  private TextView countText;
  private RelativeLayout emptyView;
  private LinearLayout contactInfoView;
  private ListView listView;
  /**
   * Created in onActivityCreated, so it is still null while onCreateView runs. It is shared by
   * every background task started here and shown again in onResume if it was showing.
   */
  private ProgressDialog progressDialog;
  DateFormat dateFormat;
  /**
   * Seven labels set in onCreateView. Index 2 is rewritten to lock or unlock for each row before
   * the menu opens, so the lock entry must stay at that index.
   */
  private String[] menuItems;
  DateFormat timeFormat;
  private MenuItem deleteItem;
  /**
   * When true, a tap or long press toggles the row's checkbox instead of opening the menu or
   * starting a new selection.
   */
  boolean selectionMode;
  private MenuItem searchItem;
  /**
   * Filled in onCreateView. Until then every built path starts with "null/".
   */
  public String recordingsDir = null;
  /**
   * The search text reused whenever the list is refiltered after a change.
   */
  String queryText;
  Cursor cursor;
  /**
   * Maps a row id to Boolean.TRUE. A row is selected exactly when its id is a key here.
   */
  android.support.v4.util.LongSparseArray checkedIds = new android.support.v4.util.LongSparseArray();
  /**
   * Maps a selected row id to its file name. shareSelected reads a name for every key of
   * checkedIds, so both arrays must always have the same keys.
   */
  android.support.v4.util.LongSparseArray checkedNames = new android.support.v4.util.LongSparseArray();
  Map photoCache = new HashMap();
  private final int startIndex = 1;
  /**
   * A select-all over more rows than this runs in a background task. With this value, 16 rows go
   * to the task and 15 are selected inline.
   */
  private final int asyncSelectThreshold = 15;
  
  /**
   * Reads row position. Column 1 is the title, falling back to column 2 and then to the "unknown"
   * string. Column 6 is the file name under recordingsDir, column 7 the lock flag (1 means
   * locked), and column 8 is passed to the item listener.
   */
  private void showRecordingMenu(long id, int position)
  {
    File file;
    RecordingMenuListener listener;
    cursor.moveToPosition(position);
    String title = cursor.getString(1);
    String number = cursor.getString(2);
    String fileName = cursor.getString(6);
    int locked = cursor.getInt(7);
    String notes = cursor.getString(8);
    // With a null recordingsDir the path still builds, as "null/<name>", and then fails the exists
    // check.
    String filePath = recordingsDir + "/" + fileName;
    // A blank file name would make filePath the directory itself, so it counts as having no file. A
    // directory at the path also counts as missing.
    boolean hasFileName = !StringUtils.isBlank(fileName);
    boolean fileExists = false;
    if (hasFileName && ((file = new File(filePath)).exists()) && (!file.isDirectory()))
      fileExists = true;
    if (title == null)
      if (StringUtils.isNotBlank(number))
        title = number;
      else
        title = CTApp.getStringRes(R.string.unknown);
    // If the row's file is gone, no menu is shown. Instead a message appears whose positive action
    // deletes the row by id.
    if (!fileExists)
    {
      Dialogs.showMessageWithListeners(title, CTApp.getStringRes(R.string.msg_del_rec_file_non_exists), new DeleteRecCallback(this, id), null, -1);
      return;
    }
    // The listener is given the row's id, file, lock state, notes and number, so menu actions do
    // not need the cursor, which later filtering may move.
    listener = new RecordingMenuListener(this, id, fileName, locked, filePath, notes, number);
    if (locked == 1)
      menuItems[2] = CTApp.getStringRes(R.string.unlock);
    else
      menuItems[2] = CTApp.getStringRes(R.string.lock);
    Dialogs.showItemList(menuItems, listener, title, -1);
  }
  
  /**
   * Opens a text input prefilled with the current note, paramString. The NoteSaveCallback bound to
   * row paramLong receives the entered text.
   */
  void showNoteDialog(long paramLong, String paramString)
  {
    NoteSaveCallback localObject = new NoteSaveCallback(this, paramLong);
    Dialogs.showTextInput(CTApp.getStringRes(R.string.note), paramString, localObject, null);
  }
  
  /**
   * Runs in two steps. With paramBoolean false it only asks for confirmation, and the confirm
   * button runs a DeleteRecTask holding the file name and id. With paramBoolean true it deletes
   * the database row by id.
   */
  void deleteRecording(long paramLong, String paramString, boolean paramBoolean)
  {
    String localObject;
    if (!paramBoolean)
    {
      localObject = CTApp.getStringRes(R.string.confirm_del);
      Locale localLocale = CTApp.defaultLocale;
      String str = CTApp.getStringRes(R.string.msg_del_one_item_confirm);
      Object[] arrayOfObject = new Object[1];
      // The format string's single slot gets the lowercased recording label.
      arrayOfObject[0] = CTApp.getStringRes(R.string.rec).toLowerCase(CTApp.defaultLocale);
      Dialogs.showMessageWithListenersAndIcon(localObject, String.format(localLocale, str, arrayOfObject), new DeleteRecTask(this, paramString, paramLong), null, 1, -1);
      return;
    }
    // paramBoolean is reused to hold whether the delete succeeded. On failure nothing is shown and
    // the list is not refiltered.
    paramBoolean = CallToolboxDatabase.getInstance(CTApp.getInstance()).deleteRecording(paramLong);
    if (paramBoolean)
    {
      // Refilters with the current search text.
      adapter.getFilter().filter(queryText);
      localObject = String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_item_deleted), new Object[] { CTApp.getStringRes(R.string.rec) });
      ToastUtils.showToast(localObject);
      return;
    }
  }

  /**
   * paramBoolean true selects every row. Above 15 rows this runs in RecordingsSelectAllTask with the
   * shared progress dialog, otherwise inline. False is the long-press path: it records row
   * paramLong with file name paramString, but only when paramLong is positive.
   */
  void refreshAfterChange(boolean paramBoolean, long paramLong, String paramString)
  {
    if (paramBoolean) {
      if (cursor.getCount() > asyncSelectThreshold)
        new RecordingsSelectAllTask(this, progressDialog).execute(new Void[0]);
      else {
        selectAll();
        actionCallback.updateTitle();
        adapter.notifyDataSetChanged();
      }
    }
    else {
      // The long-press path drops any earlier selection, so the new action mode starts with just
      // the pressed row.
      checkedIds.clear();
      checkedNames.clear();
      // A long press on a row with a non-positive id leaves the selection empty but still
      // refreshes the title and the list.
      if (paramLong > 0L) {
        checkedIds.put(paramLong, Boolean.valueOf(true));
        checkedNames.put(paramLong, paramString);
      }
      actionCallback.updateTitle();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Locks (lock true) or unlocks the file fileName in recordingsDir by renaming it,
   * then stores the new name and lock flag in row id. With refilter set it refilters with the
   * current query. Returns false when the file is missing, its name has the wrong shape, anything
   * throws before the rename completes, or the row was not updated.
   */
  final boolean renameRecording(long id, String fileName, boolean lock, boolean refilter)
  {
    boolean renamed = false;
    boolean dbRenamed = false;
    
    try
    {
      // A missing path or a directory returns false before anything is renamed or written.
      File localFile = new File(new StringBuilder(String.valueOf(recordingsDir)).append("/").append(fileName).toString());
      if (!localFile.isFile())
        return false;
      // Only 8 or 9 underscore-separated parts lead to a rename. For any other count renamed stays
      // false, so the database is not touched and false is returned.
      String[] nameParts = fileName.split("_");
      // Locking inserts a "_Lock" part before the extension, unlocking strips the last part again
      if (lock)
      {
        if (nameParts.length == 8)
        {
          // Example: "a_b_c_d_e_f_g_h.amr" has 8 parts and becomes "a_b_c_d_e_f_g_h_Lock.amr". A
          // name without a dot makes lastIndexOf return -1, substring throws, and the catch
          // returns false.
          int i = fileName.lastIndexOf(".");
          String str1 = fileName.substring(0, i);
          String str2 = fileName.substring(i, fileName.length());
          fileName = new StringBuilder(str1).append("_").append("Lock").append(str2).toString();
          renamed = localFile.renameTo(new File(new StringBuilder(String.valueOf(recordingsDir)).append("/").append(fileName).toString()));
        }
      }
      else if (nameParts.length == 9)
      {
        // Example: "a_b_c_d_e_f_g_h_Lock.amr" keeps ".amr" and cuts at the last "_", giving
        // "a_b_c_d_e_f_g_h.amr". The last part is removed whatever it says.
        String str1 = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        String str2 = fileName.substring(0, fileName.lastIndexOf("_"));
        fileName = new StringBuilder(str2).append(str1).toString();
        renamed = localFile.renameTo(new File(new StringBuilder(String.valueOf(recordingsDir)).append("/").append(fileName).toString()));
      }
    }
    catch (Exception ex)
    {
      AppLog.logException(ex.getMessage(), ex);
      return false;
    }
    
    // The database is written only after the file rename succeeded. If the update throws or fails,
    // the file keeps its new name and the method returns false.
    if (renamed)
    {
      // A selected recording keeps its new name for the selection's later actions.
      if (checkedIds.get(id) != null)
        checkedNames.put(id, fileName);
      try
      {
        CallToolboxDatabase db = CallToolboxDatabase.getInstance(CTApp.getInstance());
        dbRenamed = db.updateRecordingFileAndLock(id, fileName, lock ? 1 : 0);
      }
      catch (Exception ex)
      {
        AppLog.logException(ex.getMessage(), ex);
      }
    }
    
    // Refiltering runs even when nothing was renamed, and its errors are only logged, so they
    // never change the result.
    if (refilter)
      try
      {
    	  adapter.getFilter().filter(queryText);
      }
      catch (Exception ex)
      {
    	  AppLog.logException(ex.getMessage(), ex);
      }
    return dbRenamed;
  }

  /**
   * An empty selection returns false without starting a task. Otherwise the NotesUpdateTask is
   * started, and the result is whether its progressValue is already positive when execute returns.
   */
  boolean updateSelectedNotes(String notes)
  {
    int i = checkedIds.size();
    boolean bool2 = false;
    if (i > 0)
    {
      NotesUpdateTask notesTask = new NotesUpdateTask(this, progressDialog, notes);
      notesTask.execute(new Void[0]);
      boolean bool1 = bool2;
      if (notesTask.progressValue > 0)
        bool1 = true;
      return bool1;
    }
    return false;
  }
  
  /**
   * Follows the same pattern as updateSelectedNotes, using LockRecordingsTask and passing
   * paramBoolean on to it.
   */
  boolean lockSelectedRecords(boolean paramBoolean)
  {
    int i = checkedIds.size();
    boolean bool2 = false;
    if (i > 0)
    {
      LockRecordingsTask localLockSelectedTask = new LockRecordingsTask(this, progressDialog, paramBoolean);
      localLockSelectedTask.execute(new Void[0]);
      boolean bool1 = bool2;
      if (localLockSelectedTask.progressValue > 0)
        bool1 = true;
      return bool1;
    }
    return false;
  }

  /**
   * Returns the selected row ids as strings in LongSparseArray key order, which is ascending. An
   * empty selection gives an empty array.
   */
  final String[] getSelectedIds()
  {
    String[] arrayOfString = new String[checkedIds.size()];
    for (int i = 0; i < checkedIds.size(); i++)
      arrayOfString[i] = String.valueOf(checkedIds.keyAt(i));
    return arrayOfString;
  }
  
  /**
   * Follows the same start-then-check pattern as updateSelectedNotes, using
   * DeleteSelectedRecordingsTask.
   */
  final boolean deleteSelectedRecords()
  {
    if (checkedIds.size() > 0)
    {
      DeleteSelectedRecordingsTask localDeleteSelectedTask2 = new DeleteSelectedRecordingsTask(this, progressDialog);
      localDeleteSelectedTask2.execute(new Void[0]);
      boolean bool = false;
      if (localDeleteSelectedTask2.progressValue > 0)
        bool =true;
      
      return bool;
    }
    return false;
  }
  
  /**
   * Builds one full path per selected id and hands the list to Utils.shareFiles. An empty
   * selection does nothing.
   */
  final void shareSelected()
  {
    if (checkedIds.size() > 0)
    {
      ArrayList localArrayList = new ArrayList();
      for (int i = 0; i < checkedIds.size(); i++)
        localArrayList.add(new StringBuilder(String.valueOf(recordingsDir)).append("/").append((String)checkedNames.get(checkedIds.keyAt(i))).toString());
      Utils.shareFiles(getSherlockActivity(), localArrayList);
      return;
    }
  }
  
  /**
   * Adds every row of the current, possibly filtered, cursor to the selection without clearing it
   * first. Ids already present are just overwritten. The cursor is left on the last row.
   */
  final void selectAll()
  {
    for (int i = 0; i < cursor.getCount(); i++)
    {
      cursor.moveToPosition(i);
      long l = cursor.getLong(0);
      String str = cursor.getString(6);
      checkedIds.put(l, Boolean.valueOf(true));
      checkedNames.put(l, str);
    }
  }
  
  /**
   * With no rows only the empty view is shown. Otherwise the label reads "1 " plus the lowercased
   * singular string for one row, or e.g. "3 " plus the lowercased plural string for three.
   */
  final void updateEmptyState()
  {
    if (cursor.getCount() <= 0)
    {
      listView.setVisibility(View.GONE);
      contactInfoView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      countText.setText(R.string.no_recs);
      return;
    }
    contactInfoView.setVisibility(View.VISIBLE);
    listView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    if (cursor.getCount() == 1)
    {
      TextView localTextView = countText;
      StringBuilder localStringBuilder2 = new StringBuilder("1 ");
      String str = CTApp.getStringRes(R.string.rec).toLowerCase(CTApp.defaultLocale);
      localStringBuilder2 = localStringBuilder2.append(str);
      localTextView.setText(localStringBuilder2.toString());
    }
    else
    {
      TextView localTextView = countText;
      StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(cursor.getCount())).append(" ");
      String recs = CTApp.getStringRes(R.string.recs).toLowerCase(CTApp.defaultLocale);
      localStringBuilder1 = localStringBuilder1.append(recs);
      localTextView.setText(localStringBuilder1.toString());
    }
  }
  
  /**
   * Runs after onCreateView, so progressDialog becomes usable only from this point.
   */
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    setHasOptionsMenu(true);
    progressDialog = new ProgressDialog(getActivity());
  }
  
  /**
   * Only request code 1 collapses the search and refilters with an empty query.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((resultCode == Activity.RESULT_OK) && (requestCode == 1))
    {
      // Assumes onCreateOptionsMenu has already run; otherwise searchItem is null.
      MenuItem localMenuItem = searchItem;
      if (localMenuItem.isActionViewExpanded())
        searchItem.collapseActionView();
      adapter.getFilter().filter("");
    }
  }
  
  /**
   * Clears the menu first so no earlier items stay next to the search and delete entries.
   */
  public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
  {
    paramMenu.clear();
    // The SearchView uses the action bar's themed context so it matches the bar's styling. Its
    // text changes come back to onQueryTextChange and onQueryTextSubmit.
    SearchView localSearchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
    localSearchView.setQueryHint(CTApp.getStringRes(R.string.search_contact_hint));
    localSearchView.setOnQueryTextListener(this);
    searchItem = paramMenu.add(CTApp.getStringRes(R.string.search)).setIcon(R.drawable.abs__ic_search).setActionView(localSearchView);
    searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    deleteItem = paramMenu.add(CTApp.getStringRes(R.string.del));
    deleteItem.setOnMenuItemClickListener(new DeleteAllMenuListener(this));
    deleteItem.setIcon(R.drawable.ic_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }
  
  /**
   * The cursor opened here stays open until the view is made again or onDestroy. recordingsDir
   * remains null until it is assigned near the end of this method.
   */
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.contacts_list_noloading, paramViewGroup, false);
    emptyView = ((RelativeLayout)localView.findViewById(R.id.no_contacts));
    listView = ((ListView)localView.findViewById(R.id.contactsList));
    contactInfoView = ((LinearLayout)localView.findViewById(R.id.contact_info));
    countText = ((TextView)localView.findViewById(R.id.contact_count));
    ((TextView)localView.findViewById(R.id.no_contacts_txt)).setText(R.string.no_recs);
    // When the view is rebuilt, for example when the tab is attached again, the previous cursor is
    // closed before a new one replaces it.
    if (cursor != null)
      cursor.close();
    cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryRecordings(null);
    adapter = new RecordingsAdapter(this, getSherlockActivity(), R.layout.recording_row, cursor);
    listView.setAdapter(adapter);
    listView.setItemsCanFocus(false);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setFastScrollEnabled(false);
    // The count label is set from the new cursor before the date formats, menu labels and
    // recordingsDir below exist.
    updateEmptyState();
    dateFormat = android.text.format.DateFormat.getMediumDateFormat(getSherlockActivity());
    timeFormat = new SimpleDateFormat("hh:mm a", CTApp.defaultLocale);
    menuItems = new String[] { CTApp.getStringRes(R.string.play), CTApp.getStringRes(R.string.play_external), CTApp.getStringRes(R.string.lock), CTApp.getStringRes(R.string.send), CTApp.getStringRes(R.string.del), CTApp.getStringRes(R.string.note), CTApp.getStringRes(R.string.call_num) };
    recordingsDir = Utils.getStorageDirectory("recorder");
    Notifications.cancelNotification(6);
    new MarkRecordingsReadTask(this).runNow();
    return localView;
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // Checks isClosed so a cursor already closed is not closed again.
    if ((cursor != null) && (!cursor.isClosed()))
      cursor.close();
  }
  
  /**
   * Rows with an id of zero or less are ignored. In selection mode a tap only flips the row's
   * checkbox through the view holder stored in the row's tag.
   */
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (paramLong > 0L)
    {
      if (!selectionMode)
      {
        showRecordingMenu(paramLong, paramInt);
      }
      else
      {
    	RecordingViewHolder localObject = (RecordingViewHolder)paramView.getTag();
        if (localObject != null)
          localObject.checkBox.setChecked(!localObject.checkBox.isChecked());
      }
    }
  }
  
  /**
   * actionCallback must be assigned before refreshAfterChange, which calls its updateTitle.
   * Returning true consumes the long press, so no click follows it.
   */
  public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (!selectionMode)
    {
      actionMode = getSherlockActivity().startActionMode(actionCallback = new RecordingsActionModeCallback(this, false));
      // Moves the cursor to the pressed row to read its file name from column 6.
      cursor.moveToPosition(paramInt);
      refreshAfterChange(false, paramLong, cursor.getString(6));
    }
    else
    {
      
    	RecordingViewHolder localObject;
      if ( (localObject = (RecordingViewHolder)paramView.getTag()) != null)
        localObject.checkBox.setChecked(!localObject.checkBox.isChecked());
    }
    return true;
  }
  
  /**
   * Finishing the action mode here means selection mode never survives leaving the screen.
   */
  public void onPause()
  {
    super.onPause();
    if (actionMode != null)
      actionMode.finish();
  }
  
  /**
   * Filters the list on every keystroke with the typed text. Returning true marks the event as
   * handled.
   */
  public boolean onQueryTextChange(String paramString)
  {
    adapter.getFilter().filter(paramString);
    return true;
  }
  
  public boolean onQueryTextSubmit(String paramString)
  {
    adapter.getFilter().filter(paramString);
    return true;
  }
  
  /**
   * Dialogs keeps a static context and default icon, so each screen sets its own here before
   * showing dialogs.
   */
  public void onResume()
  {
    super.onResume();
    getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.recordings));
    Dialogs.defaultIcon = R.drawable.ic_main_recorder;
    Dialogs.context = getSherlockActivity();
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
  
  /**
   * Puts this fragment into the activity's content area under the tag "recordings".
   */
  public void onTabSelected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction)
  {
    paramFragmentTransaction.replace(android.R.id.content, this, "recordings");
    paramFragmentTransaction.attach(this);
  }
  
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction paramFragmentTransaction)
  {
    // Detaching keeps the fragment instance so the tab can attach it again, which rebuilds its
    // view through onCreateView.
    paramFragmentTransaction.detach(this);
  }
}
