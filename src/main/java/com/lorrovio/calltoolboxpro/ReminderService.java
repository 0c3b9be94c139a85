/*
 * Background service whose only work is to keep two ContentObservers registered, one on the whole
 * mms-sms provider and one on the call log, both also notified for descendant URIs. Both observers
 * share a Handler created in onCreate, which ties their callbacks to the looper of the thread that
 * created the service. start and stop only send intents. onDestroy clears both static flags and
 * unregisters whichever observers were created, ignoring errors. START_STICKY asks the system to
 * recreate the service after it is killed.
 */
package com.lorrovio.calltoolboxpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

public class ReminderService extends Service {

    public static boolean running = false;

    /**
     * Static, so it outlives a single service instance. It is set by the first non-null start
     * intent and cleared in onDestroy.
     */
    private static boolean isStarted = false;
    private Handler handler;
    private MmsObserver smsObserver;
    private CallLogObserver callLogObserver;

    //start service
    public static void start() {
        Context context = CTApp.getInstance();
        Intent reminderIntent = new Intent(context, ReminderService.class);
        context.startService(reminderIntent);
    }

    public static void stop() {
        Context context = CTApp.getInstance();
        Intent reminderIntent = new Intent(context, ReminderService.class);
        context.stopService(reminderIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If creating or registering an observer throws, the error is ignored and the service
        // keeps running. onDestroy then unregisters only the observers that exist.
        try {
            handler = new Handler();
            //register ContentObserver
            smsObserver = new MmsObserver(handler);
            callLogObserver = new CallLogObserver(handler);
            CTApp.getResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, this.smsObserver);
            CTApp.getResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this.callLogObserver);
        } catch (Exception e){
            //ignore
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        isStarted = false;
        //unregister ContentObserver
        try{
            if (smsObserver != null){
                CTApp.getResolver().unregisterContentObserver(smsObserver);
            }
            if (callLogObserver != null){
                CTApp.getResolver().unregisterContentObserver(callLogObserver);
            }
        } catch (Exception e){
            //ignore
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !isStarted){
            isStarted = true;
        }
        return START_STICKY;
    }

}
