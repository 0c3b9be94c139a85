/*
 * Base class for services that hold PhoneControl's shared partial wake lock for their lifetime;
 * binding is not offered, because onBind returns null.
 */
package com.lorrovio.calltoolboxpro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

/**
 * A service that keeps the CPU awake from onCreate to onDestroy through the shared partial wake
 * lock.
 */
public abstract class WakeLockService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PhoneControl.getPartialWakeLock().acquire();
    }

    @Override
    public void onDestroy() {
        // Release runs only while the lock is held, so onDestroy never releases a lock that is
        // already free.
        if (PhoneControl.getPartialWakeLock().isHeld()) {
            PhoneControl.getPartialWakeLock().release();
        }
        super.onDestroy();
    }
}
