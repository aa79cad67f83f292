/*
 * Kind of link to a reader: Bluetooth, USB, Wifi or Unknown.
 */
package com.ellevio.lib.transport.types;

public enum ConnectType {

    Unknown,
    Bluetooth,
    USB,
    Wifi
}
