/*
 * Keeps a process-wide list of the checked blocker entries (sect_type 4) read from the numbers
 * provider. The service itself only fills the list on creation and empties it on destruction. The
 * "blocker_total_num" preference stores the row count of the last full reload. ensureLoaded()
 * compares the list to that count and reloads when the list is missing or shorter.
 */
package com.lorrovio.calltoolboxpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;

import java.util.ArrayList;
import java.util.List;

public class BlockerService extends Service {
    private static boolean running;
    /**
     * Null before the first load and again after onDestroy(); getBlockedNumbers() rebuilds it in
     * that case.
     */
    private static List blockedNumbers;

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A negative size asks for a full reload that also saves the row count.
        loadBlockedNumbers(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        running = false;
        // Later callers get a new list through ensureLoaded(), because the field is set to null
        // here.
        blockedNumbers.clear();
        blockedNumbers = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means a sticky restart by the system, and such a start does not set the
        // flag.
        if(intent != null && !running){
            running = true;
        }

        return START_STICKY;
    }

    public static void start(){
        Context context = CTApp.getInstance();
        Intent serviceIntent = new Intent(context, BlockerService.class);
        context.startService(serviceIntent);
    }

    public static void stop(){
        Context context = CTApp.getInstance();
        Intent serviceIntent = new Intent(context, BlockerService.class);
        context.stopService(serviceIntent);
    }

    public static boolean isRunning(){
        return running;
    }

    public static synchronized void loadBlockedNumbers(int size) {
        AppLog.logInfo("load blocked numbers");
        try{
            // The list is replaced before the query runs, so a failed query leaves an empty or
            // partly filled list rather than the old one. A positive size only sets the starting
            // capacity.
            blockedNumbers = size > 0 ? new ArrayList(size) : new ArrayList() ;
            Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri,
                    ContactFilter.BLOCKER_COLUMNS, "sect_type=4 AND checked=1", null, null);
            // An empty result leaves the list empty. A null cursor throws here and the exception
            // is logged.
            if (cursor.moveToFirst()) {
                int _id_col = cursor.getColumnIndex("_id");
                int name_col = cursor.getColumnIndex("name");
                int number_col = cursor.getColumnIndex("number");
                int criteria_col = cursor.getColumnIndex("match_criteria");
                int block_type_col = cursor.getColumnIndex("block_type");
                do{
                    String number = cursor.getString(number_col);
                    ContactDTO dto = new ContactDTO(cursor.getLong(_id_col), cursor.getString(name_col),
                            number, cursor.getInt(criteria_col), 1);
                    dto.setSectType(4);
                    dto.setBlockType(cursor.getInt(block_type_col));
                    blockedNumbers.add(dto);
                } while (cursor.moveToNext());
            }

            // a negative size means a full reload, so remember the total count
            if(size < 0){
                CTApp.putIntAndCommit("blocker_total_num", cursor.getCount());
            }
            cursor.close();
        } catch(Exception e){
            AppLog.logException(e.getMessage(), e);
        }
    }

    public static void ensureLoaded(){
        int totalNumber = CTApp.getPrefInt("blocker_total_num");
        // Reloads when the list is missing or has fewer entries than the stored total; with a
        // stored total of 0, only a missing list triggers a reload.
        if(( blockedNumbers == null) || (blockedNumbers.size() < totalNumber)){
            BlockerService.loadBlockedNumbers(totalNumber);
        }
    }

    public static List getBlockedNumbers() {
        ensureLoaded();
        return blockedNumbers;
    }
}
