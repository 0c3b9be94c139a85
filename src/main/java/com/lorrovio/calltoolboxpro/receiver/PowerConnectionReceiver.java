/*
 * Switches Bluetooth on while the device is charging and back off when charging stops. On a power
 * broadcast, if auto-Bluetooth-on-charging is enabled and an adapter exists, it registers a
 * PowerConnectionEventReceiver for battery-changed broadcasts and posts a PowerStateTask ten
 * seconds later, both built with this receiver. handleBatteryStatus records in "bt_turned_on" that
 * it enabled the adapter, and on discharge disables the adapter only if that flag is set, so an
 * adapter the user turned on is left alone.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.AppLog;

public class PowerConnectionReceiver extends BroadcastReceiver {
	private Handler handler;
	BroadcastReceiver batteryReceiver;
	
	/**
	 * A null argument is ignored. Errors, such as unregistering a receiver that is not registered,
	 * are logged and not rethrown.
	 */
	final void unregister(final BroadcastReceiver batteryReceiver) {
		if (batteryReceiver != null) {
			try {
				CTApp.getInstance().unregisterReceiver(batteryReceiver);
			} catch (final Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
	}
	
	/*!
	 * Enable or disable Bluetooth power, depending on the state of the
	 * battery charger.
	 */
	final void handleBatteryStatus(final BroadcastReceiver eventReceiver, final Intent currentIntent) {
		// A missing extra gives -1, which counts as not charging and leads to the disable path.
		final int status = currentIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// charging or full counts as connected to power
		final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		
		// May return null. onReceive registers the event receiver only after a non-null check.
		final BluetoothAdapter adapter = CTApp.getBluetoothAdapter();
		
		if (isCharging) {
			if (!adapter.isEnabled()) {
				try {
					adapter.enable();
					CTApp.putBooleanAndCommit("bt_turned_on", true);
				} catch (final Exception e) {
					AppLog.logException(e.getMessage(), e);
				}
			}
		} else {
			final boolean turnedOn = CTApp.getBoolean("bt_turned_on");
			
			if (adapter.isEnabled() && turnedOn) {
				try {
					adapter.disable();
					CTApp.removeAndCommit("bt_turned_on");
				} catch (final Exception e) {
					AppLog.logException(e.getMessage(), e);
				}
			}
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!CTApp.isAppEnabled()) {
			return;
		}
		
		boolean enabled = CTApp.getBoolean("auto_bluetooth");
		// The adapter check comes before the Bluetooth preference, so a device without Bluetooth
		// never registers the battery receiver.
		enabled = enabled && CTApp.getBluetoothAdapter() != null;
		enabled = enabled && CTApp.getBoolean("bt_charging");
		
		if (enabled) {
			try {
				batteryReceiver = new PowerConnectionEventReceiver(this);
				final IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver is also handed
				// the current battery state.
				CTApp.getInstance().registerReceiver(batteryReceiver, batteryIntentFilter);
				handler = new Handler();
				final PowerStateTask task = new PowerStateTask(this);
				handler.postDelayed(task, 10000);
			} catch (final Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
	}
}
