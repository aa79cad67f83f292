/*
 * Matches attached USB devices to serial driver instances. getDefaultProbeTable registers
 * CdcAcmSerialDriver. findAllDrivers walks the UsbManager device list and calls probeDevice on
 * each device, keeping the drivers it gets. probeDevice picks CDC-ACM for devices whose class is
 * communications, otherwise looks up vendor and product IDs in the ProbeTable, then builds the
 * driver by reflection through its UsbDevice constructor. Every failure in probeDevice surfaces as
 * a RuntimeException, which findAllDrivers catches per device.
 */
package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ellevio.lib.util.diagnotics.ATLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

	// constant values.
	private static final String TAG = UsbSerialProber.class.getSimpleName();
	private static final int INFO = 7;
	
	// local class members.
    private final ProbeTable mProbeTable;

    // public members.
    public UsbSerialProber(ProbeTable probeTable) {
        mProbeTable = probeTable;
    }

    public static UsbSerialProber getDefaultProber() throws Exception {
        return new UsbSerialProber(getDefaultProbeTable());
    }

    public static ProbeTable getDefaultProbeTable() throws Exception {
        final ProbeTable probeTable = new ProbeTable();

        // Only the CDC-ACM driver is registered in the default table.
        probeTable.addDriver(CdcAcmSerialDriver.class);
        
        return probeTable;
    }

    /**
     * A null manager throws IllegalArgumentException. An empty device list yields an empty result.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) throws Exception {
        final List<UsbSerialDriver> result = new ArrayList<UsbSerialDriver>();

        if (usbManager == null) {
            ATLog.e(TAG, "ERROR. findAllDrivers() - USB manager is null");
            throw new IllegalArgumentException("USB manager is null");
        }
        
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
        	// probeDevice throws when no driver matches. Catching here logs the error and moves to
        	// the next device, so one unmatched device does not end the scan.
        	try {
                final UsbSerialDriver driver = probeDevice(usbDevice);
                if (driver != null) {
                    ATLog.i(TAG, INFO, "INFO. findAllDrivers() - Found Driver [%s]", usbDevice.getProductName());
                    result.add(driver);
                }
        	} catch (Exception e) {
        		ATLog.e(TAG, "ERROR. findAllDrivers() - Failed to probe the usb device.");
        	}
        }
        
        ATLog.i(TAG, INFO, "INFO. findAllDrivers()");
        return result;
    }

    public UsbSerialDriver probeDevice(UsbDevice usbDevice) throws Exception {
        if (usbDevice == null) {
        	ATLog.e(TAG, "probeDevice() - parameter is null !!!");
            throw new RuntimeException(new NullPointerException());
        }
    	
    	final int vendorId = usbDevice.getVendorId();
    	final int productId = usbDevice.getProductId();
    	// Only the device-level class is checked. A device reporting any other class goes to the
    	// table lookup instead.
    	final boolean isCdcAcm = (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_COMM);
    	
    	// For example, a device with class USB_CLASS_COMM gets CdcAcmSerialDriver whatever its IDs
    	// are. Otherwise the result is whatever findDriver returns for vendorId and productId.
    	final Class<? extends UsbSerialDriver> driverClass 
    		= (isCdcAcm ? CdcAcmSerialDriver.class : mProbeTable.findDriver(vendorId, productId));
    	
        // A missing driver class becomes a RuntimeException wrapping a NullPointerException,
        // rather than a null return.
        if (driverClass == null) {
        	ATLog.e(TAG, "ERROR. probeDevice() - driver class is null !!!");
            throw new RuntimeException(new NullPointerException());
        }
        
        try {
	        // getConstructor finds only public constructors, so each driver class needs a public
	        // constructor that takes a UsbDevice.
	        final Constructor<? extends UsbSerialDriver> ctor = driverClass.getConstructor(UsbDevice.class);
	        try {
	            final UsbSerialDriver driver = ctor.newInstance(usbDevice);
	    		ATLog.i(TAG, INFO, "INFO. probeDevice()");
	    		
	            return driver;
	        }
	        catch (InstantiationException e) {
	        	ATLog.e(TAG, "ERROR. probeDevice() - Instantiation Exception");
	        	throw new RuntimeException(e);
	        }
	        catch (IllegalAccessException e) {
	        	ATLog.e(TAG, "ERROR. probeDevice() - Illegal Access Exception");
	        	throw new RuntimeException(e);            
	        }
	        catch (InvocationTargetException e) {
	        	ATLog.e(TAG, "ERROR. probeDevice() - Invocation Target Exception");
	            throw new RuntimeException(e);            
	        }
        }
        catch (NoSuchMethodException e) {
        	ATLog.e(TAG, "ERROR. probeDevice() - No Such Method Exception");
            throw new RuntimeException(e);
        }
    }
}
