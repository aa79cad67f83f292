/*
 * Connects to a USB serial device through Android's USB host API and a serial driver layer, and
 * moves bytes between it and a shared receive queue. Connecting runs on a ConnectThread that
 * probes the first driver found, asks the user for permission if needed, opens the first port and
 * raises DTR and RTS. On success it starts a ReceiveThread that reads into mQueue and marks the
 * transport Connected. Callers write through the receive thread and read from mQueue, waiting on
 * its monitor. A broadcast receiver registered in every constructor passes the permission answer
 * to the waiting connect thread and, with auto-connect on, connects or disconnects as the device
 * is attached or detached.
 */
package com.ellevio.lib.transport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.transport.usbserial.UsbSerialDriver;
import com.ellevio.lib.transport.usbserial.UsbSerialPort;
import com.ellevio.lib.transport.usbserial.UsbSerialProber;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.IOException;
import java.util.List;

/**
 * Native Java USB Transport implementation
 */

public class ATransportUsb extends ATransport {
	private static final long serialVersionUID = -9121214999146122429L;
	
	/**
	 * Action string used both for the permission PendingIntent and in the receiver's filter, so
	 * the system's reply to requestPermission comes back to mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	/**
	 * Size of the receive thread's read buffer, 4096 bytes; one port read hands at most this many
	 * bytes to the queue.
	 */
	private static final int 	MAX_BUFFER_SIZE = 1024 * 4;
	/**
	 * Log level that must be enabled before getUsbCdcDevice lists every probed driver and
	 * interface.
	 */
	private static final int 	ENABLE_USB_INFO_LEVEL = 10;
	private static final boolean 	DEFAULT_USER_PERMISSION_GRANTED = false;
	
	private volatile Context  mContext;
	private volatile UsbManager mUsbManager;
	private PendingIntent 	mPermissionIntent;
	
	/**
	 * Whether the current driver's device has USB permission; together with mIsUsbOpened it lets
	 * open() skip reopening.
	 */
	private volatile boolean 		mIsUsbPermission;
	/**
	 * Set from open()'s result by the connect thread and cleared by close(); while it is true,
	 * connect attempts from the receiver and the auto-connect thread are skipped.
	 */
	private volatile boolean 		mIsUsbOpened;
	/**
	 * True while getUserPermission is still waiting for the permission broadcast; mUsbReceiver
	 * clears it when the answer arrives.
	 */
	private volatile boolean 		mIsWaitUserGrantAction;
	/**
	 * The user's answer carried by the last permission broadcast, read by getUserPermission once
	 * the wait ends.
	 */
	private volatile boolean 	 	mIsUserGrantAction;
	
	/**
	 * Connect thread in flight; ConnectThread.run compares itself to this under the object lock to
	 * learn whether it was cancelled.
	 */
	private volatile ConnectThread mConnectThread;
	/**
	 * Running receive thread, or null; write() returns 0 while it is null.
	 */
	private volatile ReceiveThread mReceiveThread;
	
	/**
	 * Static, so every constructor replaces the one prober shared by all instances; if the lookup
	 * throws, the field keeps whatever value it held before.
	 */
	private static UsbSerialProber mUsbProber;
	
	/**
	 * Driver opened by open(); while it is set, detectCdcDevice reports its device instead of
	 * probing, and close() clears it.
	 */
	private UsbSerialDriver mUsbDriver;
	/**
	 * Port opened by open() and handed to each new ReceiveThread; close() lowers its lines and
	 * closes it.
	 */
	private UsbSerialPort mUsbPort;
	
	/**
	 * Sets up the receiver and probes for an attached device, without any auto-connect.
	 */
	public ATransportUsb() {
		TAG = ATransportUsb.class.getSimpleName();
		mConnType = ConnectType.USB;
		
		mIsUsbPermission = DEFAULT_USER_PERMISSION_GRANTED;
		mIsUsbOpened = false;
		// Starts in the waiting state; getUserPermission sets it again before each request.
		mIsWaitUserGrantAction = true;
		mIsUserGrantAction = false;
		
		mConnectThread = null;
		mReceiveThread = null;
		
		try {
			mUsbProber = UsbSerialProber.getDefaultProber();
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. ATransportUsb() - Failed to initialize USB Serial Prober");
		}
		
		// Without a context there is no UsbManager, PendingIntent or receiver, so this instance
		// gets no permission answers or attach events.
		mContext = SysUtil.getContext();
		if (null != mContext) {
			mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			
			mPermissionIntent = PendingIntent.getBroadcast(
					mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// Stays registered until destroy() unregisters it.
			mContext.registerReceiver(mUsbReceiver, filter);			
		}
		else {
			ATLog.e(TAG, "ERROR. ATransportUsb() - Failed to initialize USB Broadcast Receiver");
		}
		
		try {
			// A non-null name means the prober found at least one serial driver, which alone marks
			// the device attached here; a detection failure leaves the flag unchanged.
			String deviceName = detectCdcDevice();
			if (null != deviceName) {
				mIsDeviceAttached = true;
			}
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. ATransportUsb() - Failed to detect the USB device");
		}
	}

	/**
	 * Same setup as the default constructor, also recording the device type, name and address.
	 */
	public ATransportUsb(DeviceType type, String name, String address) {
		super(type, name, address);
		TAG = ATransportUsb.class.getSimpleName();
		mConnType = ConnectType.USB;
		
		mIsUsbPermission = DEFAULT_USER_PERMISSION_GRANTED;
		mIsUsbOpened = false;
		mIsWaitUserGrantAction = true;
		mIsUserGrantAction = false;
		
		mDevType = type;
		mDevName = name;
		mAddress = address;
		mConnectThread = null;
		mReceiveThread = null;
		
		try {
			mUsbProber = UsbSerialProber.getDefaultProber();
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s) - Failed to initialize USB Serial Prober", type, name, address);
		}
		
		mContext = SysUtil.getContext();
		if (null != mContext) {
			mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			
			mPermissionIntent = PendingIntent.getBroadcast(
					mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mContext.registerReceiver(mUsbReceiver, filter);
		}
		else {
			ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s) - Failed to initialize USB Broadcast Receiver", type, name, address);
		}
		
		try {
			String deviceName = detectCdcDevice();
			if (null != deviceName) {
				mIsDeviceAttached = true;
			}
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s) - Failed to detect the USB device", type, name, address);
		}
	}
	
	/**
	 * Same setup as the other constructors; with auto-connect on and a device already found, it
	 * also starts a connect attempt.
	 */
	public ATransportUsb(final DeviceType type, final String name, final String address, final boolean autoConnect) {
		super(type, name, address, autoConnect);
		TAG = ATransportUsb.class.getSimpleName();
		mConnType = ConnectType.USB;
		
		mIsUsbPermission = DEFAULT_USER_PERMISSION_GRANTED;
		mIsUsbOpened = false;
		mIsWaitUserGrantAction = true;
		mIsUserGrantAction = false;
		
		mDevType = type;
		mDevName = name;
		mAddress = address;
		mConnectThread = null;
		mReceiveThread = null;

		try {
			mUsbProber = UsbSerialProber.getDefaultProber();
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s, %s) - Failed to initialize USB Serial Prober", 
					type, name, address, autoConnect);
		}

		mContext = SysUtil.getContext();
		if (null != mContext) {
			mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			
			mPermissionIntent = PendingIntent.getBroadcast(
					mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);

			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mContext.registerReceiver(mUsbReceiver, filter);
		}
		else {
			ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s, %s) - Failed to initialize USB Broadcast Receiver", 
					type, name, address, autoConnect);
		}
		
		try {
			String deviceName = detectCdcDevice();
			if (null != deviceName) {
				mIsDeviceAttached = true;
			}
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s, %s) - Failed to detect the USB device", 
					type, name, address, autoConnect);
		}
		
		// The connect is started from a separate thread, and only when the device was found above;
		// the thread skips connect() if a port is already open.
		if (mIsAutoConnect && mIsDeviceAttached) {
			Runnable autoConnectThread = new Runnable() {
				@Override
				public void run() {
					try {
						if (!mIsUsbOpened) {
							connect();	
						}
					} catch(Exception e) {
						ATLog.e(TAG, "ERROR. ATransportUsb(%s, %s, %s, %s) - Failed to connect the USB Port", 
								type, name, address, autoConnect);
					}
				}
			};
			
			(new Thread(autoConnectThread)).start();
		}
	
		ATLog.i(TAG, INFO, "INFO. ATransportUsb(%s, %s, %s, %s) - AutoConnect[%s] Attach[%s]", 
				type, name, address, autoConnect, mIsAutoConnect, mIsDeviceAttached);
	}
	
	/**
	 * Only unregisters the USB broadcast receiver; after this, permission answers and attach or
	 * detach events no longer reach this object.
	 */
	@Override	
	public void destroy() {
		if (null != mUsbReceiver) {
			if (null != mContext) {
				mContext.unregisterReceiver(mUsbReceiver);
			}
			else {
				ATLog.e(TAG, "ERROR. destroy() - Failed to deinitialize USB Broadcast Receiver");
			}
		}
		
		ATLog.i(TAG, INFO, "INFO. destroy()");
	}
	
	@Override
	public void setAutoConnect(boolean enable) {
		mIsAutoConnect = enable;
		ATLog.i(TAG, INFO, "INFO. setAutoConnect(%s)", mIsAutoConnect);
	}
	
	@Override
	public boolean getAutoConnect() {
		return mIsAutoConnect;
	}
	
	@Override	
	public boolean getDeviceAttached() {
		return mIsDeviceAttached;
	}
	
	/**
	 * Starts an asynchronous connect and returns true once the connect thread is running, so true
	 * does not mean the port opened; the later Connected or Disconnected state reports that. An
	 * existing Connected or Connecting state also returns true without doing anything, and false
	 * comes only when the thread cannot be created.
	 */
	@Override	
	public synchronized boolean connect() {
		
		if (mState == ConnectState.Connected) {
			ATLog.i(TAG, DUMP, "DUMP. connect() - Already usb is connected");
			return true;
		}
		else if (mState == ConnectState.Connecting) {
			ATLog.i(TAG, DUMP, "DUMP. connect() - Already usb is connecting");
			return true;
		}
		
		// Any old receive thread is stopped first, so its port is closed before open() probes
		// again.
		stopReceiveThread();
	
		// Set before the thread starts, so a second connect() waiting on this lock sees Connecting
		// and returns early.
		setState(ConnectState.Connecting, null);
		
		try {
			mConnectThread = new ConnectThread();
			mConnectThread.start();
		} catch(Exception e) {
			ATLog.e(TAG, e, "ERROR. connect() - Failed to create connect thread");
			
			setState(ConnectState.Disconnected, null);
			mConnectThread = null;
			return false;
		}
		
		// Polls every 100 ms until the new thread is alive.
		while (!mConnectThread.isAlive()) {
			SysUtil.sleep(100);
		}
	
		ATLog.i(TAG, INFO, "INFO. connect()");
		return true;
	}
	
	@Override
	public synchronized void listen() {
	}
	
	/**
	 * Stops the receive thread first, which closes the port and waits for its loop to end. It then
	 * marks a pending connect thread as cancelled by dropping the reference; that thread closes
	 * whatever it opens once it sees this.
	 */
	@Override	
	public synchronized void disconnect() {
		
		stopReceiveThread();
		stopConnectThread();
		
		setState(ConnectState.Disconnected, null);
	
		ATLog.i(TAG, INFO, "INFO. disconnect()");
	}
	
	/**
	 * Writes go through the receive thread because it holds the open port; returns 0 while not
	 * connected, otherwise the receive thread's result.
	 */
	@Override
	public synchronized int write(byte[] data, int offset, int length) {
		
		if (null == mReceiveThread) {
			ATLog.e(TAG, "ERROR. write(%s) - Failed to invalid receive", 
					Dump.dump(data, offset, length));
			return 0;
		}
		
		return mReceiveThread.write(data, offset, length);
	}
	
	/**
	 * Same as the three-argument write, passing the timeout on to the port write.
	 */
	@Override
	public synchronized int write(byte[] data, int offset, int length, int timeout) {
		
		if (null == mReceiveThread) {
			ATLog.e(TAG, "ERROR. write(%s) - Failed to invalid receive", 
					Dump.dump(data, offset, length));
			return 0;
		}
		
		return mReceiveThread.write(data, offset, length, timeout);
	}
	
	/**
	 * Bytes currently buffered in mQueue by the receive thread, returned without blocking.
	 */
	@Override
	public int available() {
		return mQueue.getSize();
	}

	/**
	 * Blocks with no time limit until at least one byte is queued, then makes a single dequeue of
	 * up to length bytes, so it may return fewer than requested; returns -2 on interrupt and -1 if
	 * the dequeue throws.
	 */
	@Override
	public int read(byte[] data, int offset, int length) {
		
		int recvBytes = 0;

		// Waiting on mQueue's monitor pairs with the receive thread's notifyAll after each
		// enqueue; the loop rechecks the size after every wake-up.
		synchronized(mQueue) {
			while(true) {
				if (mQueue.getSize() > 0) break;

				try {
					mQueue.wait();
				} catch(InterruptedException e) {
					ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data , Interrupted Excepton", length);
					return -2;
				}
			}
		}
		
		// The dequeue runs after the monitor has been released.
		if (mQueue.getSize() > 0) {
			try {
				recvBytes += mQueue.dequeue(data, offset + recvBytes, length - recvBytes);
			} catch(Exception e) {
				ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data", length);
				return -1;
			}
		}
		
		return recvBytes;
	}
	
	/**
	 * Collects exactly length bytes unless the timeout passes first, then returns the bytes
	 * gathered so far. Example: length 8, timeout 500, 3 bytes arriving at once and nothing after:
	 * the first pass dequeues 3, the next pass waits 500 ms, finds the queue empty with at least
	 * 500 ms elapsed, and returns 3.
	 */
	@Override
	public int read(byte[] data, int offset, int length, int timeout) {
		
		int recvBytes = 0;
		int readBytes = 0;
		long startTime = System.currentTimeMillis();
		
		while(recvBytes < length) {
			
			readBytes = 0;
			synchronized(mQueue) {
				// Each pass waits up to the full timeout, while the give-up check measures from
				// the start of the call; as with Object.wait, a timeout of 0 waits until notified.
				if (mQueue.getSize() == 0) {
					try {
						mQueue.wait(timeout);
					} catch(InterruptedException e) {
						ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data , Interrupted Excepton", length);
						return -2;
					}
				}
			}
		
			try {
				if (mQueue.getSize() > 0) {
					readBytes = mQueue.dequeue(data, offset + recvBytes, length - recvBytes);
				}
				else if ((System.currentTimeMillis() - startTime) >= timeout) {
					ATLog.e(TAG, "ERROR. read(%d) - Failed to read data, timeout[%d]", length, timeout);
					return recvBytes;
				}
			} catch(Exception e) {
				ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data", length);
				return -1;
			}

			recvBytes += readBytes;
		}

		return recvBytes;
	}

	/**
	 * Drops the connect thread reference so its run() treats itself as cancelled; cancel() does
	 * not wait for the thread.
	 */
	private synchronized void stopConnectThread() {
		
		if (mConnectThread == null) {
			return;
		}

		mConnectThread.cancel();
		mConnectThread = null;
	
		ATLog.i(TAG, INFO, "INFO. stopConnectThread()");
	}

	/**
	 * Called by the connect thread after a successful open. It replaces the connect thread with a
	 * receive thread on mUsbPort and waits until that thread is alive. The receive thread sets
	 * Connected itself; a failure to construct it sets Disconnected here.
	 */
	private synchronized void startReceiveThread() {

		stopConnectThread();
	
		try {
			mReceiveThread = new ReceiveThread(mUsbPort);
		} catch(Exception e) {
			ATLog.e(TAG, e, "ERROR. startReceiveThread() - Failed to start recieve thread");

			setState(ConnectState.Disconnected, null);
			return;
		}
		
		mReceiveThread.start();
		
		while (!mReceiveThread.isAlive()) {
			SysUtil.sleep(100);
		}
	
		ATLog.i(TAG, INFO, "INFO. startReceiveThread()");
	}
	
	/**
	 * Cancels and forgets the receive thread; its cancel closes the port and joins the thread.
	 */
	private synchronized void stopReceiveThread() {
		
		if (mReceiveThread == null) {
			return;
		}
		
		mReceiveThread.cancel();
		mReceiveThread = null;
	
		ATLog.i(TAG, INFO, "INFO. stopReceiveThread()");
	}
	
	/**
	 * Asks Android for access to the device and blocks the connect thread, polling every 100 ms,
	 * until mUsbReceiver records the user's answer and hasPermission agrees with it. If denied,
	 * the broadcast sets the answer false and ends the wait, the poll also reads false, and false
	 * is returned. If granted, polling continues until hasPermission returns true, then true is
	 * returned.
	 */
	private boolean getUserPermission(UsbDevice usbDevice) {
		
		boolean curPermissionState = false;
		
		mUsbManager.requestPermission(usbDevice, mPermissionIntent);
		mIsWaitUserGrantAction = true;
		
		// Wait until the user answers the permission request
		while (true) {
			// The empty branch keeps polling while no answer has arrived.
			if (!mIsUserGrantAction && mIsWaitUserGrantAction) {
			}
			else {
				if (curPermissionState == mIsUserGrantAction) {
					break;
				}
			}
			
			// Polled after the comparison, so a match is only seen on the following pass.
			curPermissionState = mUsbManager.hasPermission(usbDevice);
			
			SysUtil.sleep(100);
		}
		
		ATLog.i(TAG, INFO, "INFO. getUserPermission(%s) - [%s]",
				usbDevice.getProductName() == null ? "" : usbDevice.getProductName(),
				mIsUserGrantAction);
		
		return mIsUserGrantAction;
	}
	
	/**
	 * Probes all attached USB serial devices and returns the first driver found; an empty list, or
	 * a null driver or device, throws NullPointerException. The interface scan below only logs
	 * each interface and whether it is of the CDC data class; it does not change which driver is
	 * returned.
	 */
	private UsbSerialDriver getUsbCdcDevice() throws Exception {
		
		List<UsbSerialDriver> usbDriverList = null;
		
		try {
			usbDriverList = mUsbProber.findAllDrivers(mUsbManager);
		} catch(Exception e) {
			ATLog.e(TAG, "INFO. getUsbCdcDevice() - Failed to found usb driver - exception error");
		}
		
		if (usbDriverList.size() == 0) {
			ATLog.e(TAG, "ERROR. getUsbCdcDevice() - Failed to found the usb driver");
			throw new NullPointerException("Failed to found the usb driver");
		}
		
		UsbSerialDriver usbDriver = usbDriverList.get(0);
		if(null == usbDriver) {
			ATLog.e(TAG, "ERROR. getUsbCdcDevice() - usb driver is null");
			throw new NullPointerException("usb driver is null");
		}
		
		if (ATLog.isLogging(ENABLE_USB_INFO_LEVEL)) {
			for (UsbSerialDriver driver : usbDriverList) {
				ATLog.i(TAG, INFO, "INFO. getUsbCdcDevice() - Detect USB : [%s, %s(%04X), %s(%04X), %s]",
						driver.getDevice().getDeviceName() == null ? "" : driver.getDevice().getDeviceName(),
						driver.getDevice().getManufacturerName() == null ? "" : driver.getDevice().getManufacturerName(),
						driver.getDevice().getVendorId(),
						driver.getDevice().getProductName() == null ? "" : driver.getDevice().getProductName(), 
						driver.getDevice().getProductId(), 
						driver.getDevice().getSerialNumber() == null ? "" : driver.getDevice().getSerialNumber());
			}
		}

		UsbDevice usbDevice = usbDriver.getDevice();
		if(null == usbDevice) {
			ATLog.e(TAG, "ERROR. getUsbCdcDevice() - USB Device is null");
			throw new NullPointerException("usb device is null");
		}
		
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
			UsbInterface usbInterface = usbDevice.getInterface(i);
			
			if (ATLog.isLogging(ENABLE_USB_INFO_LEVEL)) {
				ATLog.i(TAG, INFO, "INFO. getUsbCdcDevice() - Interface [%s] , Class [%d] , Sub Class [%d]",
						usbInterface.getName() != null ? usbInterface.getName() : "",
						usbInterface.getInterfaceClass(), 
						usbInterface.getInterfaceSubclass());				
			}
			
			if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
				ATLog.d(TAG, INFO, "INFO. getUsbCdcDevice() - Detected USB CDC Device.");
			}
		}

		ATLog.i(TAG, INFO, "INFO. getUsbCdcDevice()");
		
		return usbDriver;
	}

	/**
	 * Returns the device name of the driver already held, else that of the first probed driver, or
	 * null when probing fails; probe errors are logged and not rethrown.
	 */
	private String detectCdcDevice() throws Exception {
		
		if (null != mUsbDriver) {
			ATLog.i(TAG, INFO, "INFO. detectCdcDevice() - Already USB Driver is opened");
			return mUsbDriver.getDevice().getDeviceName();
		}
		
		UsbSerialDriver driver = null;
		
		try {
			driver = getUsbCdcDevice();
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. detectCdcDevice() - Failed to found the usb drvier");
		}

		if (null == driver) {
			return null;
		}
		
		String deviceName = driver.getDevice().getDeviceName(); 
		
		ATLog.i(TAG, INFO, "INFO. detectCdcDevice() - %s", deviceName == null ? "" : deviceName);
		
		return deviceName;
	}
	
	/**
	 * Opens the first port of the first probed driver, asking for permission if needed, then
	 * raises DTR and RTS. It returns true at once if a driver is held with permission and an open
	 * port. A denied permission drops the driver and returns false; failures after the connection
	 * is opened also drop the driver and close that connection. On success mUsbDriver and mUsbPort
	 * stay set for the receive thread and close().
	 */
	private boolean open(final String address) throws Exception {
		
		if (null != mUsbDriver) {
			if (true == mIsUsbPermission && true == mIsUsbOpened) {
				ATLog.i(TAG, INFO, "INFO. open(%s) - Already USB Driver is opened", address);
				return true; // No need to do anything else
			}
		}
	
		try {
			// Probes again on every open, so a driver left from an earlier attempt is replaced.
			mUsbDriver = getUsbCdcDevice();
		} catch(Exception e) {
			ATLog.e(TAG, "ERROR. open(%s) - Failed to found the usb drvier", address);
			return false;
		}
		
		if (null == mUsbDriver) {
			ATLog.e(TAG, "INFO. open(%s) - USB Driver is null", address);
			return false;
		}
		
		// Try to get permission
		mIsUsbPermission = mUsbManager.hasPermission(mUsbDriver.getDevice());
		if (mIsUsbPermission == false) {
			ATLog.i(TAG, INFO, "INFO. open(%s) - request USB Permission", address);
			// Blocks until the user answers the system permission request.
			mIsUsbPermission = getUserPermission(mUsbDriver.getDevice());
		}
		
		// check permission
		if (false == mIsUsbPermission) {
			mUsbDriver = null;
			ATLog.e(TAG, "ERROR. open(%s) - USB Port don't get permission", address);
			return false;
		}
		
		List<UsbSerialPort> usbPortList;
		usbPortList = mUsbDriver.getPorts();
		
		// Only the first port of the driver is used.
		UsbSerialPort usbPort = usbPortList.get(0);
		mUsbPort = usbPort;
		
		if (null == usbPort) {
			ATLog.e(TAG, "ERROR. open(%s) - USB Port is null", address);
			return false;
		}

		// The port is opened over this connection, so each failure after this point closes it.
		UsbDeviceConnection usbDeviceConnection = mUsbManager.openDevice(mUsbDriver.getDevice());
		if (null == usbDeviceConnection) {
			ATLog.e(TAG, "ERROR. open(%s) - USB Connection is null", address);
			return false;
		}
		
		try {
			usbPort.open(usbDeviceConnection);
		} catch (IOException e) {
			ATLog.e(TAG, "ERROR. open(%s) - Failed to open the USB Port", address);
			mUsbDriver = null;
			usbDeviceConnection.close();
			return false;
		}
		
		int result;

		try {
			// DTR and then RTS are raised; a negative result or an IOException from either fails
			// the open.
			result = usbPort.setDTR(true);
		} catch (IOException e) {
			ATLog.e(TAG, e, "ERROR. open(%s) - Failed to set DTR of the USB Port", address);
			mUsbDriver = null;
			usbDeviceConnection.close();
			return false;
		}
		
		if(result < 0 ) {
			ATLog.e(TAG, "ERROR. open(%s) - Failed to set DTR of the USB Port [%d]", address, result);
			mUsbDriver = null;
			usbDeviceConnection.close();
			return false;
		}

		try {
			result = usbPort.setRTS(true);
		} catch (IOException e) {
			ATLog.e(TAG, e, "ERROR. open(%s) - Failed to set RTS of the USB Port", address);
			mUsbDriver = null;
			usbDeviceConnection.close();
			return false;
		}
		
		if(result < 0 ) {
			ATLog.e(TAG, "ERROR. open(%s) - Failed to set RTS of the USB Port[%d]", address, result);
			mUsbDriver = null;
			usbDeviceConnection.close();
			return false;
		}
		
		ATLog.i(TAG, INFO, "INFO. open(%s)", address);
		
		return true;
	}
	
	/**
	 * Lowers RTS, then DTR, then closes the port, each in its own try so one failure does not skip
	 * the rest. It always clears mIsUsbOpened and mUsbDriver, but clears mUsbPort only once the
	 * port closes.
	 */
	private void close() throws Exception {
		
		int result;
		
		try {
			if (null != mUsbPort) {
				result = mUsbPort.setRTS(false);
				if (result < 0) {
					ATLog.e(TAG, "ERROR. close() - Failed to clear RTS of the USB Port[%d]", result);
				}
			}
		} catch(IOException e) {
			ATLog.e(TAG, e, "ERROR. close() - Failed to clear RTS of the USB Port - IOException");
		}
		
		try {			
			if (null != mUsbPort) {
				result = mUsbPort.setDTR(false);
				if (result < 0) {
					ATLog.e(TAG, "ERROR. close() - Failed to clear DTR of the USB Port[%d]", result);
				}
			}
		} catch(IOException e) {
			ATLog.e(TAG, e, "ERROR. close() - Failed to clear DTR of the USB Port - IOException");
		}

		try {			
			if (null != mUsbPort) {
				mUsbPort.close();
				mUsbPort = null;
			}
		} catch(IOException e) {
			ATLog.e(TAG, "ERROR. close() - Failed to close the USB Port");
		}
		
		mIsUsbOpened = false;
		mUsbDriver = null;
		ATLog.i(TAG, INFO, "INFO. close()");
	}
	
	/**
	 * Runs open() off the caller's thread, since open may block on the permission answer, then
	 * either hands over to a receive thread or closes and reports Disconnected.
	 */
	private class ConnectThread extends Thread {

		public ConnectThread() throws Exception {
		}

		public void run() {
			ATLog.i(TAG, INFO, "+++ INFO. $ConnectThread.run()");

			try {
				// Passes an empty address; open uses it only in log text.
				mIsUsbOpened = open("");
			} catch(Exception e) {
				ATLog.e(TAG, "ERROR. $ConnectThread.run() - Failed to open the USB Port");
				
				// An exception from open closes and reports Disconnected like a failed open, but
				// skips the cancelled check below.
				try {
					close();
				} catch(Exception ee) {
					ATLog.e(TAG, ee, "ERROR. $ConnectThread.run() - Failed to close the USB Port");
				}
				
				setState(ConnectState.Disconnected, null);
				return;
			}
		
			// disconnect() does not wait for this thread, so a thread it cancelled closes what it
			// opened and leaves the state to that call.
			synchronized(ATransportUsb.this) {
				if (mConnectThread != this) {
					try {
						close();
					} catch(Exception e) {
						ATLog.e(TAG, e, "ERROR. $ConnectThread.run() - Failed to close the USB Port");
					}
					return;
				}
				// Clearing the field here makes the stopConnectThread call in startReceiveThread
				// return at once.
				mConnectThread = null;
			}
			
			// Success starts the receive thread, which sets Connected; a false open closes any
			// partial state and sets Disconnected.
			if (mIsUsbOpened) {
				startReceiveThread();
			}
			else {
				try {
					close();
				} catch(Exception e) {
					ATLog.e(TAG, e, "ERROR. $ConnectThread.run() - Failed to close the USB Port");
				}
				
				setState(ConnectState.Disconnected, null);
			}

			ATLog.i(TAG, INFO, "--- INFO. $ConnectThread.run()");
		}

		public void cancel() {
			// No join: run() may wait for the user's permission answer and then needs the lock
			// that the caller holds. run() sees it was cancelled once it takes that lock.
			ATLog.i(TAG, INFO, "INFO. $ConnectThread.cancel()");
		}
	}

	/**
	 * Owns the open port while connected: its loop moves every read into mQueue, and writes from
	 * the transport go straight to the same port.
	 */
	private class ReceiveThread extends Thread {

		private final UsbSerialPort mPort;
		
		public ReceiveThread(UsbSerialPort port) {
			mPort = port;
		}

		public void run() {
			byte[] recvBuffer = new byte[MAX_BUFFER_SIZE];
			int recvLen = 0;
			int queueSize = 0;
			
			ATLog.i(TAG, INFO, "+++ INFO. $ReceiveThread.run()");
		
			// Connected is set only once this thread runs, after the open has succeeded.
			setState(ConnectState.Connected, null);
			
			while(true) {
				
				try {
					// Any exception from this read closes the port, sets Disconnected, clears
					// mReceiveThread and ends the thread.
					recvLen = mPort.read(recvBuffer);
					
					if (ATLog.isLogging(DUMP)) {
						ATLog.i(TAG, DUMP, "RECV. [%4d] [%s]", recvLen, Dump.dump(recvBuffer, recvLen));
					}
				} catch(Exception e) {
					try {
						close();
					} catch(Exception ex) {
						ATLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to close the usb port");
					}
					
					setState(ConnectState.Disconnected, null);
					
					mReceiveThread = null;
					ATLog.i(TAG, INFO, "--- INFO. $ReceiveThread.run()");
					return;
				}
				
				// Reads that return nothing are retried at once.
				if (recvLen <= 0) {
					continue;
				}

				try {
					// Enqueue and notifyAll happen under mQueue's monitor, which wakes readers
					// blocked in either read().
					synchronized(mQueue) {
						queueSize = mQueue.enqueue(recvBuffer, 0, recvLen);
						mQueue.notifyAll();
					}
					
					// The new queue size goes to checkBufferSize after the monitor is released; an
					// enqueue error is logged and the loop goes on.
					checkBufferSize(queueSize);
				} catch(Exception e) {
					ATLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to enqueue");
				}
			}
		}

		/**
		 * Closes the port and then, if the thread is still alive, waits for run() to return.
		 */
		public void cancel() {

			try {
				close();
			} catch(Exception e) {
				ATLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close the usb port");
			}
			
			if (isAlive()) {
				try {
					join();
				}catch (InterruptedException e) {
					ATLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to wait terminate receive thread");
				}
			}

			ATLog.i(TAG, INFO, "INFO. $ReceiveThread.cancel()");
		}

		/**
		 * Returns 0 for null data, -1 without a port, -2 if the port write throws, and otherwise
		 * length; the count comes from the argument, not from the port.
		 */
		public int write(byte[] data, int offset, int length) {
		
			if (null == data) {
				ATLog.e(TAG, "ERROR. write() - Data is null");
				return 0;
			}
			
			if (null == mPort) {
				ATLog.e(TAG, "ERROR. write(%s, %d, %d) - Failed to initialize the usb port", Dump.dump(data, offset, length), offset, length);
				return -1;
			}
		
			try {
				mPort.write(data, offset, length);
			} catch(Exception e) {
				ATLog.e(TAG, e, "ERROR. write(%s, %d, %d) - Failed to write data", Dump.dump(data, offset, length), offset, length);
				return -2;
			}
			
			if (ATLog.isLogging(DUMP)) {
				ATLog.i(TAG, DUMP, "SEND. [%s<%s>] [%04d][%s]", getDeviceType(), getAddress(), length, Dump.dump(data, offset, length));
			}
			
			return length;
		}
		
		/**
		 * Same result codes as the untimed write; the timeout is passed to the port's write.
		 */
		public int write(byte[] data, int offset, int length, int timeout) {
			
			if (null == data) {
				ATLog.e(TAG, "ERROR. write() - Data is null");
				return 0;
			}
			
			if (null == mPort) {
				ATLog.e(TAG, "ERROR. write(%s, %d, %d, %d) - Failed to initialize the usb port", Dump.dump(data, offset, length), offset, length, timeout);
				return -1;
			}
			
			try {
				mPort.write(data, offset, length, timeout);
			} catch(Exception e) {
				ATLog.e(TAG, e, "ERROR. write(%s, %d, %d, %d) - Failed to write data", Dump.dump(data, offset, length), offset, length, timeout);
				return -2;
			}
			
			if (ATLog.isLogging(DUMP)) {
				ATLog.i(TAG, DUMP, "SEND. [%s<%s>] [%04d][%s]", getDeviceType(), getAddress(), length, Dump.dump(data, offset, length));
			}
			
			return length;
		}
	}

	/*
	 *	BroadcastReceiver when insert/remove the device USB plug into/from a USB port  
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
	
		// Runs on the main thread for each broadcast matched by the filter registered in the
		// constructors.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			ATLog.i(TAG, INFO, "INFO. $mUsbReceiver.onReceiver() - action [%s] AutoConnect[%s] Attach[%s] Open[%s]", 
					action, mIsAutoConnect, mIsDeviceAttached, mIsUsbOpened);
			
			if (ACTION_USB_PERMISSION.equals(action)) {
				// These two writes release getUserPermission on the connect thread; the answer
				// defaults to denied when the extra is missing.
				mIsUserGrantAction = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				mIsWaitUserGrantAction = false;
				
				if(!mIsUserGrantAction) {
					ATLog.e(TAG, "ERROR. $mUsbReceiver.onReceiver() - Failed to obtain permission for USB Device");
				}
			}
			else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				
				// Disconnects only with auto-connect on and a port open; the attached flag is
				// cleared in every case.
				if (mIsAutoConnect) {
					try {
						if (mIsDeviceAttached && mIsUsbOpened) {
							disconnect();
						}
					} catch(Exception e) {
						ATLog.e(TAG, "ERROR. $mUsbReceiver.onReceiver() - Failed to disconnect the USB Port");
						mIsDeviceAttached = false;
					}
				}
				
				mIsDeviceAttached = false;
			}
			else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mIsDeviceAttached = true;
				
				if (mIsAutoConnect) {
					try {
						// Reconnects only with auto-connect on and no port already open; connect()
						// returns while the open goes on in the connect thread.
						if (mIsDeviceAttached && !mIsUsbOpened) {
							connect();			
						}
					} catch(Exception e) {
						ATLog.e(TAG, "ERROR. $mUsbReceiver.onReceiver() - Failed to connect the USB Port");
					}
				}
			}
		}
	};
}
