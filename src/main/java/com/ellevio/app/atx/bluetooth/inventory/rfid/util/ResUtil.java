/*
 * Maps a device type or a connection type to a drawable resource id for display. Each method
 * starts from the shared unknown icon and keeps it for any enum value without a case. The two
 * methods are independent and hold no state.
 */
package com.ellevio.app.atx.bluetooth.inventory.rfid.util;

import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.obraro.networks.goldenbluevips188.R;

public class ResUtil {

    public static int getProductImage(DeviceType deviceType) {
        int nResId = R.drawable.atid_ic_unknown;

        // A null deviceType makes this switch throw NullPointerException instead of returning the
        // unknown icon.
        switch (deviceType) {
            case ATD100:
                nResId = R.drawable.atid_ic_product_atd100;
                break;
            case ATS100:
                nResId = R.drawable.atid_ic_product_ats100;
                break;
            case AT188:
            // AT188 and AT188N fall through to the same product image.
            case AT188N:
                nResId = R.drawable.atid_ic_product_at188;
                break;
            case AT388:
                nResId = R.drawable.atid_ic_product_at388;
                break;
        }

        return nResId;
    }

    public static int getConnectTypeImage(ConnectType connectType) {
        int nResId = R.drawable.atid_ic_unknown;

        // A null connectType throws NullPointerException here, as with the product switch.
        switch (connectType) {
            case Bluetooth:
                nResId = R.drawable.atid_ic_connect_type_bluetooth;
                break;
            case USB:
                nResId = R.drawable.atid_ic_connect_type_usb;
                break;
        }

        return nResId;
    }

}
