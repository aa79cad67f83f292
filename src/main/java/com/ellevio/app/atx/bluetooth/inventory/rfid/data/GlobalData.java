/*
 * Saves and loads the last chosen reader in the private SharedPreferences file "GlobalData", with
 * one slot per connect type. Keys are the connect type name plus a suffix, so saving a Bluetooth
 * reader writes "Bluetooth_name" and "Bluetooth_address", and a later save of the same type
 * overwrites them. It also keeps two process-wide static Bluetooth flags that start as false.
 */
package com.ellevio.app.atx.bluetooth.inventory.rfid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevio.lib.transport.types.ConnectType;

/**
 * Bluetooth state flags and the last chosen reader, kept per connect type.
 */
public class GlobalData {

    private static final String PREF_NAME = "GlobalData";

    public static boolean isSupportBluetooth = false;
    public static boolean isEnableBluetooth = false;

    public static void saveDeviceInfo(Context context, DeviceItem item) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(item.getConnectType().name() + "_name", item.getName());
        editor.putString(item.getConnectType().name() + "_address", item.getAddress());
        // commit writes synchronously, so a loadDeviceInfo call made right after this returns sees
        // the new values.
        editor.commit();
    }

    /**
     * Returns null when no reader of this connect type was saved.
     */
    public static DeviceItem loadDeviceInfo(Context context, ConnectType connectType) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The address alone decides whether a reader was saved. A missing name falls back to ""
        // instead of making the load fail.
        String address = pref.getString(connectType.name() + "_address", null);
        if (address == null) {
            return null;
        }
        return new DeviceItem(connectType, pref.getString(connectType.name() + "_name", ""), address);
    }
}
