package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A serial driver for one USB device. Implementations need a public constructor taking the
 * UsbDevice, which UsbSerialProber calls by reflection.
 */
public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
