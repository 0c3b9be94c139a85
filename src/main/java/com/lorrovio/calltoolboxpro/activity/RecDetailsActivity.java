/*
 * Shows one call recording and plays it: the contact and number in the action bar, the call
 * direction icon, time, notes, file path and size. onCreate reads the recording id from the intent
 * extras, queries that row and passes it to showRecording. The next and previous listeners on the
 * media controller also receive this activity, and showRecording takes a non-null navDirection for
 * such navigation. showRecording releases the previous AudioPlayer before building a new one,
 * while stopPlayback releases the player on delete, on a missing file and on destroy. onPrepared
 * enables the menu items and schedules PlayerReadyRunnable. When the database row is deleted,
 * finish reports RESULT_OK to the caller.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.AudioPlayer;
import com.lorrovio.calltoolboxpro.tools.CTMediaController;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.MediaPlayerCallbacks;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecDetailsActivity extends CTSherlockActivity
                                implements MediaPlayerCallbacks {  

  long recDate;
  /**
   * Id of the recording on screen. showRecording updates it only at its very end, after comparing
   * the incoming row against it.
   */
  long recId;
  /**
   * Built by showRecording even when the file is missing; deleteRecording deletes this path.
   */
  String filePath;
  String recNotes;
  AudioPlayer mediaPlayer;
  CTMediaController mediaController;
  String searchString;    
  /**
   * Set only when the database row is removed, and read by finish to decide the result.
   */
  boolean deleted;
  private MenuItem deleteMenuItem;
  private MenuItem sendMenuItem;
  private MenuItem noteMenuItem;
  private TextView timeView;
  TextView notesView;
  private TextView filePathView;
  View notesSeparator;
  private ImageView callTypeIcon;
  private String recordingsDir;
  private Handler handler;
  private DateFormat dateFormat;
  private DateFormat timeFormat;
  
  
  /**
   * Deletes the file first. Only if that succeeds are the controls disabled, the details cleared
   * and the database row removed. If the file delete fails, nothing changes and no toast is shown.
   * The toast appears whether or not the row deletion succeeds.
   */
  final void deleteRecording() {
    stopPlayback();
    
    if (Utils.deleteFile(filePath)) {
      mediaController.disableTransport();
      
      clearDetails();
    
      CallToolboxDatabase ctDb = CallToolboxDatabase.getInstance(CTApp.getInstance());
    
      if (ctDb.deleteRecording(recId)) deleted = true;
    
      ToastUtils.show(R.string.msg_rec_deleted);
    }
  }  
  
  
  final void showRecording(Cursor cursor, Integer navDirection) {
    // An empty cursor leaves the screen and recId unchanged.
    if (!cursor.moveToFirst()) return;
    
    long recId = cursor.getLong(0);
    
    if (navDirection != null) {
      // If a navigation query returns the recording already shown, there is none further in that
      // direction. navDirection 1 means next; any other value means previous.
      if (recId == this.recId) {
        if (navDirection == 1) ToastUtils.show(R.string.msg_no_next_rec);
        else ToastUtils.show(R.string.msg_no_prev_rec);
        
        return;
      }
    }
    
    String contactName = cursor.getString(1);
    String phoneNumber = cursor.getString(2);
    int callType = cursor.getInt(3);
    long callDate = cursor.getLong(5);
    String relativePath = cursor.getString(6);
    recNotes = cursor.getString(8);
    
    // A null name falls back to the number, and a blank number falls back to the unknown label.
    if (contactName == null) {
      if (StringUtils.isNotBlank(phoneNumber)) contactName = phoneNumber; 
      else contactName = CTApp.getStringRes(R.string.unknown);
    }
    
    getSupportActionBar().setTitle(contactName);

    // A subtitle is shown only when it would differ from the title. A blank number shows the
    // lowercased hidden label.
    if (StringUtils.isBlank(phoneNumber) || !phoneNumber.equals(contactName)) {
      if (!StringUtils.isNotBlank(phoneNumber)) phoneNumber = CTApp.getStringRes(R.string.hidden).toLowerCase(CTApp.defaultLocale);
      
      getSupportActionBar().setSubtitle(phoneNumber);
    } else getSupportActionBar().setSubtitle(null);

    // Type 0 shows the outgoing icon; every other value shows the incoming icon.
    if (callType == 0) callTypeIcon.setImageResource(R.drawable.ic_outgoing_call_small);
    else callTypeIcon.setImageResource(R.drawable.ic_incoming_call_small);
                
    Calendar callDateCal = Calendar.getInstance();
    Calendar todayCal = Calendar.getInstance();
    
    callDateCal.setTimeInMillis(callDate);
    
    String dateLabel = Utils.formatDayLabel(callDateCal, todayCal, dateFormat);                  
    
    timeView.setText(Utils.formatDate(callDateCal, timeFormat) + ", " + dateLabel);
    
    if (StringUtils.isNotBlank(recNotes)) {
      notesView.setText(recNotes);            
      notesSeparator.setVisibility(View.VISIBLE);
    } else {
      notesView.setText("");
      notesSeparator.setVisibility(View.GONE);
    }
    
    filePath = recordingsDir + "/" + relativePath;
    long fileSize = 0;
    String fileSizeString = "0MB";
    
    filePathView.setOnLongClickListener(new PathLongClickListener(this));
    
    File recFile = new File(filePath);
    
    // Size example: 512000 bytes is "0.49" MB, so "0.49MB". 2048 bytes rounds to "0" MB, so it is
    // shown as "2KB". A path that is not a regular file keeps "0MB".
    if (recFile.isFile()) {
      DecimalFormat df = new DecimalFormat("#.##");
      fileSize = recFile.length();
      String sizeInKb = df.format((double) fileSize/1024);
      String sizeInMb = df.format((double) fileSize/1048576);              
        
      if (!sizeInMb.equals("0")) fileSizeString = sizeInMb + "MB";
      else fileSizeString = sizeInKb + "KB"; 
      
      try {
        // Frees the player of the recording shown before, so two players never hold files at once.
        if (mediaPlayer != null) mediaPlayer.release();      
        
        mediaPlayer = new AudioPlayer(filePath, this);          
        mediaController.setMediaPlayer(mediaPlayer);
        
        // The controller is left disabled here; the player later reports readiness through
        // onPrepared.
        mediaController.setEnabled(false);
      } catch (Exception e) {
        ToastUtils.show(R.string.err_play_audio);
        AppLog.logException(e.getMessage(), e);
      }
    } else {
      // The earlier recording's player stops with nothing to play in its place.
      stopPlayback();
      mediaController.disableTransport();
      ToastUtils.show(R.string.err_file_not_exists);
    }
    
    filePathView.setText(filePath + " (" + fileSizeString + ")");
    
    // Stored last, so the same-recording check above compares against the recording shown before
    // this call.
    this.recId = recId;
    recDate = callDate;    
  }
  
  
  private void setMenuItemsEnabled(boolean enabled) {
    if (noteMenuItem != null) noteMenuItem.setEnabled(enabled);
    
    if (deleteMenuItem != null) deleteMenuItem.setEnabled(enabled);
    
    if (sendMenuItem != null) sendMenuItem.setEnabled(enabled);
  }
  
  
  private void stopPlayback() {
    
    mediaController.disableUnsupportedButtons();
    
    if (mediaPlayer != null) mediaPlayer.release();
  }
  
  
  private void clearDetails() {    
    filePathView.setText("");
    notesView.setText("");
    setMenuItemsEnabled(false);
    notesSeparator.setVisibility(View.GONE);    
  }
  
  
  @Override
  public void finish() {
    // The caller receives RESULT_OK with an empty intent only after a successful row deletion;
    // otherwise the result is left as it was.
    if (deleted) setResult(RESULT_OK, new Intent());
    
    super.finish();
  }
  
  
  @Override
  public void onCompletion(MediaPlayer mp) {}
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            
    setContentView(R.layout.rec_details);
    
    Bundle extras = getIntent().getExtras();
    recId = extras.getLong("com.lorrovio.calltoolboxpro.extra_details_rec_id");
    searchString = extras.getString("com.lorrovio.calltoolboxpro.extra_details_search_string");

    dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
    // 12-hour clock with AM/PM marker in the app locale, for example "02:05 PM".
    timeFormat = new SimpleDateFormat("hh:mm a", CTApp.defaultLocale);    

    mediaController = (CTMediaController)findViewById(R.id.mediaCtrl);            
    
    handler = new Handler();
    
    callTypeIcon = (ImageView) findViewById(R.id.call_type);
    timeView = (TextView) findViewById(R.id.call_time);
    notesView = (TextView) findViewById(R.id.rec_notes);
    filePathView = (TextView) findViewById(R.id.file_loc);    
    notesSeparator = findViewById(R.id.notesSep);
   
    // The next listener is passed first and the previous listener second.
    mediaController.setPrevNextListeners(new RecNextClickListener(this), new RecPrevClickListener(this));
                       
    recordingsDir = Utils.getStorageDirectory("recorder");    
    
    CallToolboxDatabase ctDb = CallToolboxDatabase.getInstance(CTApp.getInstance());
    
    Cursor cursor = ctDb.queryRecording(recId);
           
    showRecording(cursor, null);
    
    // showRecording copies every value it needs out of the cursor, so closing it right afterwards
    // is fine.
    cursor.close();
  }
  
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    deleteMenuItem = menu.add(CTApp.getStringRes(R.string.del));    
    deleteMenuItem.setOnMenuItemClickListener(new RecDeleteMenuListener(this));
    deleteMenuItem.setIcon(R.drawable.ic_action_delete).
                   setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    
    noteMenuItem = menu.add(CTApp.getStringRes(R.string.note)).setIcon(R.drawable.ic_action_note);
    noteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    noteMenuItem.setOnMenuItemClickListener(new NoteMenuListener(this));    
    
    sendMenuItem = menu.add(CTApp.getStringRes(R.string.send));    
    sendMenuItem.setOnMenuItemClickListener(new ShareRecMenuListener(this));
    sendMenuItem.setIcon(R.drawable.ic_action_share).
                 setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    
    return true;
  }  
  
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    stopPlayback();
  }
  
  
  @Override
  public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
    ToastUtils.show(R.string.err_play_audio);
    
    // Returning true marks the playback error as handled after the toast.
    return true;
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        
        return false;
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  
  @Override
  public void onPause() {
    super.onPause();
  }
  
  
  @Override
  public void onPrepared(MediaPlayer mp) {
    setMenuItemsEnabled(true);
    
    // Menu items become usable once the file is prepared, and PlayerReadyRunnable runs 500 ms
    // later on the main thread's handler.
    handler.postDelayed(new PlayerReadyRunnable(this), 500);
  }
  
  
  @Override
  public void onResume() {
    super.onResume();
    
    // Points the static Dialogs context and icon at this screen on each resume.
    Dialogs.defaultIcon = R.drawable.ic_main_recorder;
    Dialogs.context = this;
  }
}
