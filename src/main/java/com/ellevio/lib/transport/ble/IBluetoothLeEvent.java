/*
 * Callback for a dropped Bluetooth LE link, given its status code.
 */
package com.ellevio.lib.transport.ble;

public interface IBluetoothLeEvent {

	void onDisconnected(int status);
}
