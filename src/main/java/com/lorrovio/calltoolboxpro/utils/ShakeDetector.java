/*
 * Detects a shake from accelerometer events through one shared instance. Each event updates a
 * low-pass gravity estimate, and the largest component left after removing gravity is compared
 * with a threshold. Readings above the threshold are counted inside a time window that opens at
 * the first such reading. Once a shake is found, the result stays latched until reset or
 * releaseInstance clears it.
 */
package com.lorrovio.calltoolboxpro.utils;

import android.hardware.SensorEvent;

public class ShakeDetector {

    /**
     * This is compared with the largest signed component, so only a positive jolt above 4.5 on
     * some axis counts.
     */
    private static final float SHAKE_THRESHOLD = 4.5f;

    private static ShakeDetector instance = null;

    private float[] gravity = null;
    private float[] linearAcceleration = { 0, 0, 0 };

    private boolean triggered = false;

    long firstShakeTime = 0;
    int shakeCount = 0;

    public static ShakeDetector getInstance() {
        if (instance == null) {
            instance = new ShakeDetector();
        }
        return instance;
    }

    private void updateAcceleration(SensorEvent event) {
        // Low-pass filter: gravity keeps 80% of its old value. It starts from the first reading, so
        // a phone lying still gives linear 0 from the start, not a false jolt of 9.8.
        final float alpha = 0.8f;

        if (gravity == null) {
            gravity = event.values.clone();
        }
        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

        linearAcceleration[0] = event.values[0] - gravity[0];
        linearAcceleration[1] = event.values[1] - gravity[1];
        linearAcceleration[2] = event.values[2] - gravity[2];
    }

    private float getMaxLinearAcceleration() {
        float accel = linearAcceleration[0];
        if (linearAcceleration[1] > accel) {
            accel = linearAcceleration[1];
        }
        if (linearAcceleration[2] > accel) {
            accel = linearAcceleration[2];
        }
        return accel;
    }

    public boolean detectShake(SensorEvent event) {
        final long MIN_TRIGGER_SPAN = 500;
        final int MIN_TRIGGER_COUNT = 2;
        boolean detected = false;
        // Once triggered, keep reporting the shake until reset() is called.
        if (triggered)
            return true;
        updateAcceleration(event);
        if (getMaxLinearAcceleration() > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            if (0 == firstShakeTime) {
                firstShakeTime = now;
            }
            // The window is measured from the first reading over the threshold. A reading more
            // than 500 ms after it restarts the count from zero and is not counted itself.
            if ((now - firstShakeTime) > MIN_TRIGGER_SPAN) {
                reset();
            } else {
                // The third reading inside the window triggers the shake: readings at 0, 100 and
                // 200 ms give counts of 1, 2 and 3, and 3 exceeds 2.
                if (++shakeCount > MIN_TRIGGER_COUNT) {
                    detected = triggered = true;
                }
            }
        }
        return detected;
    }

    public void releaseInstance() {
        this.reset();
        // The next getInstance call builds a fresh detector, so the gravity estimate starts again
        // from its first reading.
        instance = null;
    }

    public void reset() {
        triggered = false;
        firstShakeTime = 0;
        shakeCount = 0;
    }
}
