/*
 * An Android bound service that gets the Bluetooth adapter and follows the state of a GATT link
 * through its callbacks. A client binds, gets this instance through LocalBinder, sets an
 * IBluetoothLeEvent listener and calls initialize. The GATT callback copies each connection state
 * into mConnectState, which isOpen reads. On connect it keeps the gatt handle and starts service
 * discovery. On disconnect it closes that handle and tells the listener. A completed
 * characteristic write sets a flag while connected, and reads and notifications are only logged.
 */
package com.ellevio.lib.transport.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

public class BluetoothLeService extends Service {

	/**
	 * These alias the BluetoothProfile values, so the callback's switch can match newState
	 * directly and mConnectState holds the same numbers.
	 */
	private static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
	private static final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
	private static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;
	private static final int STATE_DISCONNECTING = BluetoothProfile.STATE_DISCONNECTING;
	
	private final String TAG = BluetoothLeService.class.getSimpleName();
	private final int INFO = 7;
	private final int BLE_INFO_LEVEL = 10;
	
	/**
	 * The disconnect branch calls this listener without a null check, so setBluetoothLeEvent must
	 * run before a disconnect callback arrives.
	 */
	private IBluetoothLeEvent mBleEvent;

	/**
	 * Lets in-process clients reach this service instance directly once bound.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}
	
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	
	/**
	 * Volatile because the GATT callback writes it and isOpen reads it from other threads.
	 */
	private volatile int mConnectState = STATE_DISCONNECTED;
	private volatile boolean mIsSendPacket = false;
	/**
	 * Set to true by onCharacteristicWrite, and only while the state is connected.
	 */
	private volatile boolean mIsSentPacket = false;
	private byte[] mSendData = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		ATLog.i(TAG, INFO, "INFO. onUnvind()");
		return super.onUnbind(intent);
	}
		
	/**
	 * The connecting and disconnecting states both count as not open.
	 */
	public boolean isOpen() {
		return (mConnectState == STATE_CONNECTED);
	}
	
	public void setBluetoothLeEvent(IBluetoothLeEvent event) {
		mBleEvent = event;
	}
	
	/**
	 * The manager is fetched once and reused, but the adapter is fetched again on every call.
	 * Returns false if either is unavailable. This must succeed before a connected callback, which
	 * calls mBluetoothAdapter.
	 */
	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				ATLog.e(TAG, "ERROR. initialize() - Unable to initialize BluetoothManager.");
    			return false;
			}
		}
		
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			ATLog.e(TAG, "ERROR. initialize() - Unable to obtain a BluetoothAdapter.");
			return false;
		}
		
		ATLog.i(TAG, INFO, "INFO. initialize()");
		return true;
	}
	
	/**
	 * The same binder instance is returned to every onBind.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			ATLog.i(TAG, INFO, "EVENT. onConnectionStateChange() - status[%d] , newState[%d]", status, newState);
			
			switch (newState) {
				case STATE_DISCONNECTED:
					// A link that was still marked connected is disconnected before it is closed.
					if (mConnectState == STATE_CONNECTED && mBluetoothGatt != null)
						mBluetoothGatt.disconnect();
					
					if (mBluetoothGatt != null) {
						// close runs inside try so that even when it throws, finally still clears
						// the field and the state is still reset below.
						try {
							mBluetoothGatt.close();
						}
						catch (Exception e) {
							ATLog.e(TAG, "ERROR. onConnectionStateChange() - Failed to close(gatt) , exception");
						}
						finally {
							mBluetoothGatt = null;							
						}
					}
					
					mConnectState = STATE_DISCONNECTED;
					// The listener receives the raw GATT status, not newState.
					mBleEvent.onDisconnected(status);
					
					ATLog.i(TAG, INFO, "EVENT. onConnectionStateChange(STATE_DISCONNECTED) - state[%d]", status);
					break;
					
				case STATE_CONNECTING:
					mConnectState = STATE_CONNECTING;
					ATLog.i(TAG, INFO, "EVENT. onConnectionStateChange(STATE_CONNECTING)");
					break;
					
				case STATE_CONNECTED:
					mConnectState = STATE_CONNECTED;
					// The connected link's handle, used for service discovery and closed on disconnect.
					mBluetoothGatt = gatt;
					
					// Stops any device discovery still running on the adapter before GATT service
					// discovery begins.
					mBluetoothAdapter.cancelDiscovery();
					try {
						// If discovery cannot start, the method returns early and only logs the
						// error. mConnectState stays connected.
						if (mBluetoothGatt.discoverServices() == false) {
							ATLog.e(TAG, "ERROR. onConnectionStateChange(STATE_CONNECTED) - Failed to start service discovery");
							return;
						}
					}
					catch (Exception e) {
						ATLog.e(TAG, "ERROR. onConnectionStateChange(STATE_CONNECTED) - Failed to start service discovery , exception");
						return;
					}
					
					ATLog.i(TAG, INFO, "EVENT. onConnectionStateChange(STATE_CONNECTED) - mConnectState[%d]", mConnectState);
					break;
					
				case STATE_DISCONNECTING:
					mConnectState = STATE_DISCONNECTING;
					ATLog.i(TAG, INFO, "EVENT. onConnectionStateChange(STATE_DISCONNECTING)");
					break;
			}
		}

    
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed status is only logged. A successful one is logged too, and nothing else is
			// done either way.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				ATLog.e(TAG, "ERROR. onServicesDiscovered() - Failed to invalid status [0x%08X]", status);
				return;
			}
			
			ATLog.i(TAG, INFO, "EVENT. onServicesDiscovered() - status[%d] , mConnectState[%d]", status, mConnectState);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			byte[] data = characteristic.getValue();
			ATLog.i(TAG, INFO, "EVENT. onCharacteristicRead([%s])", Dump.dump(data));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// The write status is not examined, so any write completion while connected sets the
			// flag.
			if (mConnectState == STATE_CONNECTED) {
				mIsSentPacket = true;
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The value is cloned so that later updates to the characteristic cannot change the
			// bytes being logged.
			byte[] data = characteristic.getValue().clone();			
			ATLog.i(TAG, INFO, ">>>> RECV. [%04d], [%s]", data.length, Dump.dump(data));
		}
		
	};
}
