/*
 * Base class for byte-stream device connections. Subclasses implement connect, listen, read and
 * write, while this class holds the connection identity, the current connect state and a byte
 * queue. Subclasses report state changes through `setState`, which notifies the state listener on
 * a new thread. They report queue fill levels through `checkBufferSize`, which calls the buffer
 * listener when a size leaves the configured range. The short read and write overloads delegate to
 * the abstract offset-based versions with offset 0.
 */
package com.ellevio.lib.transport;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.collections.ByteQueue;

import java.util.Locale;

public abstract class ATransport {

    /**
     * Receives each state change accepted by `setState`, together with the caller's parameter
     * object. It runs on a newly started thread, not on the caller's thread.
     */
    public interface IConnectStateEventListener {
        void onStateChanged(ConnectState state, Object param);
    }

    /**
     * Raised by `checkBufferSize` when a size drops below the minimum or rises above the maximum.
     * Any `ATException` thrown here is caught and ignored.
     */
    public interface IBufferControlEventListener {
        void onOverflow() throws ATException;

        void onUnderflow() throws ATException;
    }

    protected String TAG = ATransport.class.getSimpleName();

    protected static final int INFO = 7;
    protected static final int IO = 8;
    protected static final int DUMP = 9;

    private IConnectStateEventListener mStateListener = null;
    private IBufferControlEventListener mBufferListener = null;

    /**
     * Volatile so a write from one thread is visible to reads on other threads. Reading several of
     * these fields together is still not atomic as a group.
     */
    protected volatile ConnectState mState = ConnectState.Disconnected;
    protected volatile ConnectType mConnType = ConnectType.Unknown;
    protected volatile DeviceType mDevType = DeviceType.Unknown;
    protected volatile String mDevName = "";
    protected volatile String mMacAddress = "";
    protected volatile String mAddress = "";
    protected volatile boolean mIsAutoConnect = false;
    protected volatile boolean mIsDeviceAttached = false;
    /**
     * Both limits start at 0 and only take effect once a buffer listener is registered.
     */
    private int mBufMin = 0;
    private int mBufMax = 0;

    protected ByteQueue mQueue = new ByteQueue();

    ////////////////////////////////////////////////////////////////////////////////
    // Constructor

    public ATransport() {
    }

    public ATransport(DeviceType deviceType, String deviceName, String address) {
        mDevType = deviceType;
        mDevName = deviceName;
        mAddress = address;
    }

    public ATransport(DeviceType deviceType, String deviceName, String address, boolean autoConnect) {
        mDevType = deviceType;
        mDevName = deviceName;
        mAddress = address;
        mIsAutoConnect = autoConnect;
    }

    public ATransport(DeviceType deviceType, String deviceName, String macAddr, String address) {
        mDevType = deviceType;
        mDevName = deviceName;
        mMacAddress = macAddr;
        mAddress = address;
    }

    public ATransport(DeviceType deviceType, String deviceName, String macAddr, String address, boolean autoConnect) {
        mDevType = deviceType;
        mDevName = deviceName;
        mMacAddress = macAddr;
        mAddress = address;
        mIsAutoConnect = autoConnect;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    public abstract void destroy();

    public abstract boolean connect();

    public abstract void disconnect();

    public abstract void listen();

    public abstract int write(byte[] buffer, int offset, int length);

    public abstract int write(byte[] buffer, int offset, int length, int timeoutMs);

    public abstract int available();

    public abstract int read(byte[] buffer, int offset, int length);

    public abstract int read(byte[] buffer, int offset, int length, int timeoutMs);

    public abstract boolean getDeviceAttached();

    public abstract boolean getAutoConnect();

    public abstract void setAutoConnect(boolean autoConnect);

    /**
     * Writes the whole array from offset 0. A null buffer throws `NullPointerException` at
     * `buffer.length` before the subclass is reached.
     */
    public int write(byte[] buffer) {
        return write(buffer, 0, buffer.length);
    }

    public int write(byte[] buffer, int length) {
        return write(buffer, 0, length);
    }

    public int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int length) {
        return read(buffer, 0, length);
    }

    public void setStateListener(IConnectStateEventListener listener) {
        mStateListener = listener;
    }

    /**
     * Stores the queue's size as reported at this moment, so later queue changes do not move the
     * limit. For example, bufMin 16 with a queue reporting 1024 gives the range 16..1024.
     */
    public void setBufferControlListener(int bufMin, IBufferControlEventListener listener) {
        mBufMin = bufMin;
        mBufMax = mQueue.getQueueSize();

        mBufferListener = listener;
    }

    public void setBufferControlListener(int bufMin, int bufMax, IBufferControlEventListener listener) {
        mBufMin = bufMin;
        mBufMax = bufMax;

        mBufferListener = listener;
    }

    public ConnectType getConnectType() {
        return mConnType;
    }

    public DeviceType getDeviceType() {
        return mDevType;
    }

    public void setDeviceType(DeviceType deviceType) {
        mDevType = deviceType;
    }

    public String getDeviceName() {
        return mDevName;
    }

    public void setDeviceName(String deviceName) {
        mDevName = deviceName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddr) {
        mMacAddress = macAddr;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public ConnectState getState() {
        return mState;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Protected Methods

    protected void setState(final ConnectState state, final Object params) {
        // Repeating the current state returns early, so the listener is not told about the same
        // state twice in a row.
        if (mState == state) {
            return;
        }

        mState = state;

        if (mStateListener == null) {
            return;
        }

        // Notify the listener on a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                mStateListener.onStateChanged(state, params);
            }
        }).start();
    }

    protected void checkBufferSize(int size) {
        if (mBufferListener == null) {
            return;
        }

        // The bounds are exclusive. With min 16 and max 1024, a size of 8 raises `onUnderflow`,
        // 2000 raises `onOverflow`, and 16 or 1024 raises neither.
        if (size < mBufMin) {
            try {
                mBufferListener.onUnderflow();
            } catch (ATException e) {
                // do nothing.
            }

        } else if (size > mBufMax) {
            try {
                mBufferListener.onOverflow();
            } catch (ATException e) {
                // do nothing.
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Override Methods

    @Override
    public String toString() {
        // Produces "[name], [mac], [addr], type, connType, state", with each enum rendered by its
        // own `toString`.
        return String.format(Locale.US, "[%s], [%s], [%s], %s, %s, %s",
                mDevName, mMacAddress, mAddress, mDevType, mConnType, mState);
    }
}
