/*
 * Holds the connect type, name and address of one reader, and carries them between activities as a
 * Parcelable. writeToParcel and CREATOR must handle the same three strings in the same order:
 * connect type name, then name, then address.
 */
package com.ellevio.app.atx.bluetooth.inventory.rfid.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.lib.transport.types.ConnectType;

/**
 * A reader chosen by the user: how it is connected, its name and its address.
 */
public class DeviceItem implements Parcelable {

    private ConnectType mConnectType;
    private String mName;
    private String mAddress;

    public DeviceItem(ConnectType connectType, String name, String address) {
        mConnectType = connectType;
        mName = name;
        mAddress = address;
    }

    public ConnectType getConnectType() {
        return mConnectType;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        // For example, connect type Bluetooth, name R1 and address A1 give "Bluetooth, [R1],
        // [A1]".
        return String.format("%s, [%s], [%s]", mConnectType, mName, mAddress);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written by its name, so mConnectType must not be null here.
        dest.writeString(mConnectType.name());
        dest.writeString(mName);
        dest.writeString(mAddress);
    }

    public static final Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads match the write order.
            // ConnectType.valueOf throws if the stored name matches no constant.
            return new DeviceItem(ConnectType.valueOf(in.readString()), in.readString(), in.readString());
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };
}
