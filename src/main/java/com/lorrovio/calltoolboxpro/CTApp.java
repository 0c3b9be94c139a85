/*
 * Holds the Application instance and shares process-wide helpers through static methods. It keeps
 * the default shared preferences with one shared editor, lazily cached system services and
 * resources, and two lower-case labels. onCreate() fills the instance, preferences, editor and
 * labels, so static callers that need them must run after it. The put methods without "Commit"
 * only stage a change in the shared editor, and the change is saved by the next commit() or
 * *AndCommit call from any caller.
 */
package com.lorrovio.calltoolboxpro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

@SuppressWarnings("ALL")
public final class CTApp extends Application {

    /**
     * Set in onCreate(); the static getters that reach the context go through it.
     */
    private static CTApp instance;

    private static ContentResolver contentResolver;

    /**
     * Read once when the class loads.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private static String appName;

    /* -------------------------------------------------------------- resources -------------------------------------------------- */
    private static Resources resources;
    /**
     * Lower-cased with the English locale in initConstants(), not with the device language.
     */
    public static String unknownLabel;
    public static String hiddenLabel;

    public static final Locale defaultLocale = Locale.ENGLISH;

    /* -------------------------------------------------------------- preferences -------------------------------------------------- */
    private static SharedPreferences prefs;
    /**
     * One editor for the whole process, so staged changes from different callers are saved
     * together by whichever commit runs first.
     */
    private static SharedPreferences.Editor prefsEditor;

    /* -------------------------------------------------------------- system services -------------------------------------------------- */
    private static NotificationManager notificationManager;
    private static AudioManager audioManager;
    private static TelephonyManager telephonyManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static WifiManager wifiManager;
    private static SensorManager sensorManager;
    private static PowerManager powerManager;

    public static CTApp getInstance() {
        return instance;
    }

    public static String getAppName() {
        return appName;
    }

    /* -------------------------------------------------------------- generic getters -------------------------------------------------- */

    public static boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    /* ---------------------------------------------------------------- preferences --------------------------------------------------------------------- */

    public static CTApp putValue(String key, Object value) {
        // Boolean, Integer, Float and Long keep their types; any other object is stored as its
        // toString() text, and a null value throws.
        if (value instanceof Boolean) {
            prefsEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            prefsEditor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            prefsEditor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            prefsEditor.putLong(key, (Long) value);
        } else {
            prefsEditor.putString(key, value.toString());
        }

        // Returns the application instance so calls can be chained, for example putValue(k,
        // v).commit().
        return instance;
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static boolean hasPref(String key) {
        return getPrefs().contains(key);
    }

    public static void removePref(String key) {
        prefsEditor.remove(key);
    }

    public static void removeAndCommit(String key) {
        // Saves at once, along with any other changes still staged in the shared editor.
        prefsEditor.remove(key).commit();
    }

    public static void removeKeys(String... keys) {
        for (String key : keys) {
            prefsEditor.remove(key);
        }
        // All keys are removed in a single commit.
        prefsEditor.commit();
    }

    public static void putInt(String key, int value) {
        prefsEditor.putInt(key, value);
    }

    public static void putIntAndCommit(String key, int value) {
        prefsEditor.putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        prefsEditor.putLong(key, value);
    }

    public static void putLongAndCommit(String key, long value) {
        prefsEditor.putLong(key, value).commit();
    }

    public static void putStringAndCommit(String key, String value) {
        prefsEditor.putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
    }

    public static void putBooleanAndCommit(String key, boolean value) {
        prefsEditor.putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        prefsEditor.putString(key, value);
    }

    public static int getPrefInt(String key) {
        // A missing key reads as 0, so an unset option is the same as choosing its first value.
        return getPrefs().getInt(key, 0);
    }

    public static String getPrefString(String key) {
        // A missing key gives an empty string, not null.
        return getPrefs().getString(key, "");
    }

    public static long getPrefLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    public static void putFloat(String key, float value) {
        prefsEditor.putFloat(key, value);
    }

    public static void initConstants() {
        unknownLabel = getStringRes(R.string.unknown).toLowerCase(defaultLocale);
        hiddenLabel = getStringRes(R.string.hidden).toLowerCase(defaultLocale);
    }

    public static void commit() {
        // commit() writes synchronously, and its success flag is ignored here.
        prefsEditor.commit();
    }

    public static void put(String key, Object value){
        putValue(key, value);
        commit();
    }

    /* -------------------------------------------------------------- utilities -------------------------------------------------- */
    public static ContentResolver getResolver() {
        // Cached after first use; the instance must already be set by onCreate().
        if (contentResolver == null) contentResolver = getInstance().getContentResolver();
        return contentResolver;
    }

    public static boolean isAppEnabled() {
        return getPrefs().getBoolean("app_enabled", false);
    }

    public static Resources getResourcesHelper() {
        if (resources == null) resources = getInstance().getResources();
        return resources;
    }

    public static String getStringRes(int resId) {
        return getInstance().getString(resId);
    }

    public static String getFormattedString(int resId, Object[] args) {
        return getInstance().getString(resId, args);
    }

    public static NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) CTApp.getInstance()
                    .getSystemService(NOTIFICATION_SERVICE);
        return notificationManager;
    }

    public static AudioManager getAudioManager() {
        if (audioManager == null)
            audioManager = (AudioManager) CTApp.getInstance().getSystemService(AUDIO_SERVICE);
        return audioManager;
    }

    public static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) CTApp.getInstance().getSystemService(TELEPHONY_SERVICE);
        return telephonyManager;
    }

    public static WifiManager getWifiManager() {
        if (wifiManager == null)
            wifiManager = (WifiManager) CTApp.getInstance().getSystemService(WIFI_SERVICE);
        return wifiManager;
    }

    public static ConnectivityManager getConnectivityManager() {
        // Connectivity, keyguard and alarm managers are looked up again on every call instead of
        // being cached.
        return (ConnectivityManager) CTApp.getInstance().getSystemService(CONNECTIVITY_SERVICE);
    }

    public static KeyguardManager getKeyguardManager() {
        return (KeyguardManager) CTApp.getInstance().getSystemService(KEYGUARD_SERVICE);
    }

    public static PowerManager getPowerManager() {
        if (powerManager == null)
            powerManager = (PowerManager) CTApp.getInstance().getSystemService(POWER_SERVICE);
        return powerManager;
    }

    public static SensorManager getSensorManager() {
        if (sensorManager == null)
            sensorManager = (SensorManager) CTApp.getInstance().getSystemService(SENSOR_SERVICE);
        return sensorManager;
    }

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) CTApp.getInstance().getSystemService(ALARM_SERVICE);
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        // On a device without Bluetooth the adapter stays null, so the lookup runs again on each
        // call.
        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter;
    }

    public static Sensor getProximitySensor() {
        SensorManager sm = getSensorManager();
        // Returns null when the device has no such sensor.
        if (sm != null) return sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        return null;
    }

    public static Sensor getAccelerometer() {
        SensorManager sm = getSensorManager();
        if (sm != null) return sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return null;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    public void onCreate() {
        instance = CTApp.this;
        appName = getString(R.string.app_name);

        // The preferences and editor must exist before initConstants() or any static preference
        // helper runs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getInstance());
        prefsEditor = prefs.edit();

        // Makes English the default for all later locale-dependent formatting in the process, such
        // as the date-based recording file names.
        Locale.setDefault(defaultLocale);
        initConstants();
    }
}
