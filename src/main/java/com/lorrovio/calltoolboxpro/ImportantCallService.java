/*
 * Watches the call log while this service is alive. onCreate() registers an observer on the call
 * log URI and its descendant URIs, bound to a Handler on the thread that created the service.
 * onDestroy() removes it. Registration errors are ignored, so the service keeps running without
 * the observer.
 */
package com.lorrovio.calltoolboxpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

public class ImportantCallService extends Service {
    private static boolean running;
    private ServiceContentObserver contentObserver;
    private Handler handler;

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // The Handler is created in onCreate(), so observer callbacks are delivered on the
            // main thread.
            handler = new Handler();
            contentObserver = new ServiceContentObserver(this, handler);
            CTApp.getResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, contentObserver);
        } catch(Exception e){
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set only by a start that carries an intent, not by a sticky restart, and is
        // cleared in onDestroy().
        if(intent != null && !running){
            running = true;
        }

        return START_STICKY;
    }

    public static void start(){
        Context context = CTApp.getInstance();
        Intent serviceIntent = new Intent(context, ImportantCallService.class);
        context.startService(serviceIntent);
    }

    public static void stop(){
        Context context = CTApp.getInstance();
        Intent serviceIntent = new Intent(context, ImportantCallService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        try{
            if(contentObserver != null){
                // Runs only when registration got as far as creating the observer; failures here
                // are swallowed.
                CTApp.getResolver().unregisterContentObserver(contentObserver);
            }
        } catch(Exception e){
        }
    }
}
