/*
 * Starts phone call monitoring when a call is active. Its CallMonitor listener is kept in a static
 * field and reused by every service instance in the process. A start command stops the service at
 * once when the phone is idle; otherwise it starts a CallMonitor session and listens for call
 * state and call forwarding changes. onDestroy() stops listening, handles a pending SMS sender,
 * cancels the notification and schedules recording cleanup.
 */
package com.lorrovio.calltoolboxpro;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

import com.lorrovio.calltoolboxpro.receiver.SMSReceiver;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;

public final class MainService extends WakeLockService {

    /**
     * Set outside this class; onDestroy() passes it to SMSReceiver.handleSms() and then clears it.
     */
    public static String pendingSender = null;

    private static boolean running = false;
    private static CallMonitor callListener;

    public static boolean isRunning() {
        return running;
    }

    public static void start() {
        Context context = CTApp.getInstance();
        Intent serviceIntent = new Intent(context, MainService.class);
        context.startService(serviceIntent);
    }

    public static void stop() {
        Context context = CTApp.getInstance();
        Intent serviceIntent = new Intent(context, MainService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created only once per process and kept after the service is destroyed.
        if (callListener == null) {
            callListener = new CallMonitor();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Accepts only a start that carries an intent while no session is running and no
        // CallMonitor instance exists.
        if (intent != null && !running && !CallMonitor.isInstanceCreated()) {
            if (PhoneControl.isIdle()) {
                // When no call is active, the service stops itself, and RecordService is stopped
                // too.
                stopSelf();
                RecordService.stopIfRunning();
            } else {
                running = true;
                callListener.startSession();
                CTApp.getTelephonyManager().listen(callListener,
                        PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            CTApp.getTelephonyManager().listen(callListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) {
            // ignore
        }
        // A sender still pending when the service ends is handled here with a null first argument.
        if(pendingSender != null){
            // service is destroyed, handle the pending sms
            SMSReceiver.handleSms(null, pendingSender);
        }
        pendingSender = null;
        running = false;
        Notifications.cancelDefaultNotification();
        if (RecordService.hasSavedRecord) {
            RecordService.scheduleAutoClean();
        }
        // The base class onDestroy() runs last, after all the cleanup above.
        super.onDestroy();
    }

}
