/*
 * Base reader that ties an ATransport connection to device modules and a set of event listeners.
 * Subclasses supply mDevice and the modules, implement the abstract parameter and stored-data
 * calls, and receive transport state through onStateChanged, because the constructor registers the
 * reader as the transport's state listener. The protected onReader* methods update cached state
 * and fan events out to listeners through ATEAReaderEventManager. connect and disconnect are
 * synchronized and share mIsDisconnecting, so only one disconnect request reaches the transport
 * per connection; checkError triggers that disconnect after repeated failures, and resetError
 * clears the count.
 */
package com.ellevio.lib.reader;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.rfid.hf.ATRfidHf;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.reader.event.ATEAReaderEventManager;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.Version;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Date;
import java.util.Locale;

public abstract class ATEAReader implements IReader, ATransport.IConnectStateEventListener {

    //!< Constant ( protected )
    protected static final int INFO                     = 6;
    /**
     * The number of failures checkError tolerates. The fourth failure in a row, with no resetError
     * in between, triggers disconnect.
     */
    protected static final int RETRY_COUNT              = 3;
    /**
     * Default of mCheckInterval: the battery is polled once the link has been idle this long (ms).
     */
    protected static final int DEFALT_BATTERY_CHECK_INTERVAL = 3 * 1000;

    //!< Member variable
    private int mSessionId;

    /**
     * Counts wakeUp calls not yet matched by sleep; the count is never negative.
     */
    private int mRefCount;
    /**
     * Also updated by wakeUp(listener) and sleep(listener), which add or remove the listener as
     * they change the reference count.
     */
    private ATEAReaderEventManager mListeners;

    protected ATransport mTransport;
    /**
     * Set by subclasses. connect, listen and disconnect refuse to run while it is null, and
     * getProtocol needs it to be set.
     */
    protected ATDevice mDevice;

    /**
     * Holds the last state passed to onReaderStateChanged. getState reads the transport instead,
     * so the two can differ.
     */
    private volatile    ConnectState mState;
    /**
     * A copy of mState taken at each sleep, read back through getBackupState.
     */
    private volatile    ConnectState mBackupState;

    protected Version mDeviceVersion;

    /**
     * Written on failure by connect, listen and disconnect, and by setLastError; a successful
     * connect does not reset it.
     */
    protected ResultCode mLastError;

    //!< Exception control
    protected int           mCheckInterval;
    /**
     * Counts consecutive failures reported through checkError; resetError sets it back to zero.
     */
    protected int           mFailCount;
    /**
     * Wall-clock milliseconds of the latest checkError or resetError call; stays 0 until either
     * one runs.
     */
    protected long          mLastTime;

    /**
     * Set once disconnect has reached the transport and cleared by a successful connect, so the
     * transport is not asked to disconnect more than once.
     */
    protected boolean       mIsDisconnecting;

    //!< Module
    protected ATRfidUhf     mRfidUhf;
    protected ATRfidHf      mRfidHf;
    protected ATBarcode     mBarcode;

    /**
     * volatile, so a state written by one thread through setAction or onReaderActionChanged is
     * visible to other threads reading getAction.
     */
    protected volatile ActionState mAction;

    //!< Constructor / Destructor
    public ATEAReader(ATransport transport) {
        // This constructor sets session id 0 and explicitly nulls every module field.
        mSessionId = 0;

        mRefCount = 0;
        mListeners = new ATEAReaderEventManager();
        mTransport = transport;

        mDevice = null;
        mRfidUhf = null;
        mRfidHf = null;
        mBarcode = null;

        mState = ConnectState.Disconnected;
        mBackupState = mState;

        mAction = ActionState.Stop;

        // A fresh Version backs getVersion, getVersionHexa and getSerialNo.
        mDeviceVersion = new Version();

        mLastError = ResultCode.NoError;

        // Starts at 3000 ms; setCheckInterval stores any value without checking it.
        mCheckInterval = DEFALT_BATTERY_CHECK_INTERVAL;

        mFailCount = 0;
        mLastTime = 0;

        mIsDisconnecting = false;

        // From this point on, transport state changes arrive at the subclass's onStateChanged.
        transport.setStateListener(this);
    }

    /**
     * Same setup as the other constructor but with a caller-chosen session id; the module fields
     * are left at their default null.
     */
    public ATEAReader(int sessionId, ATransport transport) {
        mSessionId = sessionId;

        mRefCount = 0;
        mListeners = new ATEAReaderEventManager();
        mTransport = transport;

        mDevice = null;

        mState = ConnectState.Disconnected;
        mBackupState = mState;

        mAction = ActionState.Stop;

        mDeviceVersion = new Version();

        mLastError = ResultCode.NoError;

        mCheckInterval = DEFALT_BATTERY_CHECK_INTERVAL;

        mFailCount = 0;
        mLastTime = 0;

        mIsDisconnecting = false;

        transport.setStateListener(this);
    }

    protected ConnectState getBackupState() {
        return mBackupState;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public ATransport getTransport() {
        return mTransport;
    }

    /**
     * The device type, name and address accessors all delegate to the transport, which holds these
     * values.
     */
    @Override
    public DeviceType getDeviceType() {
        return mTransport.getDeviceType();
    }

    @Override
    public void setDeviceType(DeviceType value) {
        mTransport.setDeviceType(value);
    }

    @Override
    public String getDeviceName() {
        return mTransport.getDeviceName();
    }

    @Override
    public void setDeviceName(String value) {
        mTransport.setDeviceName(value);
    }

    @Override
    public String getAddress() {
        return mTransport.getAddress();
    }

    @Override
    public void setAddress(String value) {
        mTransport.setAddress(value);
    }

    public ConnectType getConnectType() {
        return mTransport.getConnectType();
    }

    /**
     * Reads the transport's live state, not mState.
     */
    public ConnectState getState() {
        return mTransport.getState();
    }

    public void setAutoConnect(boolean value) {
        mTransport.setAutoConnect(value);
    }

    public boolean getAutoConnect() {
        return mTransport.getAutoConnect();
    }

    public boolean getDeviceAttached() {
        return mTransport.getDeviceAttached();
    }

    @Override
    public String getVersion() {
        return mDeviceVersion.getVersionString();
    }

    @Override
    public int getVersionHexa() {
        return mDeviceVersion.getVersionHexa();
    }

    @Override
    public ActionState getAction() {
        return mAction;
    }

    @Override
    public void setAction(ActionState mAction) {
        this.mAction = mAction;
    }

    public int getCheckInterval() {
        return mCheckInterval;
    }

    public void setCheckInterval(int value) {
        mCheckInterval = value;
    }

    @Override
    public void checkError() {
        ++mFailCount;
        mLastTime = System.currentTimeMillis();

        // Example: three failures leave mFailCount at 3 and the link up; the fourth makes it 4,
        // which is greater than 3, and calls disconnect. Any later failure calls disconnect again,
        // but that call returns early while mIsDisconnecting is set.
        if (mFailCount > RETRY_COUNT) {
            disconnect();
        }
    }

    @Override
    public void resetError() {
        mFailCount = 0;
        mLastTime = System.currentTimeMillis();
    }

    @Override
    public ResultCode getLastError() {
        return mLastError;
    }

    @Override
    public void setLastError(ResultCode mLastError) {
        this.mLastError = mLastError;
    }

    /**
     * Requires mDevice to be set, since the call goes straight to it.
     */
    @Override
    public IProtocol getProtocol() {
        return mDevice.getProtocol();
    }

    public ATRfidUhf getRfidUhf() {
        return mRfidUhf;
    }

    public ATRfidHf getRfidHf() {
        return mRfidHf;
    }

    public ATBarcode getBarcode() {
        return mBarcode;
    }

    /**
     * Tears down the modules first, then the transport, then the listeners. The null checks skip
     * any module a subclass never created.
     */
    public void destroy() {
        if (mRfidUhf != null)
            mRfidUhf.destroy();

        if (mRfidHf != null)
            mRfidHf.destroy();

        if (mBarcode != null)
            mBarcode.destroy();

        if (mTransport != null)
            mTransport.destroy();

        mListeners.destroy();
    }

    public void wakeUp() {
        ++mRefCount;
    }

    /**
     * Pairs with sleep(listener), which removes the listener and then lowers the count.
     */
    public void wakeUp(IATEAReaderEventListener listener) {
        mListeners.addListener(listener);
        wakeUp();
    }

    public void sleep() {
        --mRefCount;

        // Clamped so that an extra sleep cannot push the count below zero. For example, wakeUp
        // once and sleep twice leaves 0, and the next wakeUp makes it 1.
        if (mRefCount < 0)
            mRefCount = 0;

        // The snapshot is taken on every sleep, even when other references remain.
        mBackupState = mState;
    }

    public void sleep(IATEAReaderEventListener listener) {
        mListeners.removeListener(listener);
        sleep();
    }

    /**
     * True once every wakeUp has been matched by a sleep, or when none was ever made.
     */
    protected boolean isEmptyRef() {
        return mRefCount == 0;
    }

    public void addListener(IATEAReaderEventListener listener) {
        mListeners.addListener(listener);
    }

    public void removeListener(IATEAReaderEventListener listener) {
        mListeners.removeListener(listener);
    }

    public void clearListener() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        // Produces the device type followed by the address in angle brackets.
        return String.format(
                Locale.US,
                "%s<%s>",
                mTransport.getDeviceType(),
                mTransport.getAddress()
        );
    }

    /**
     * Fails with InvalidModule before touching the transport when there is no device object;
     * otherwise reports ConnectFail if the transport refuses.
     */
    public synchronized boolean connect() {
        if (mDevice == null) {
            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. connect() - Failed to invalid module object");
            return false;
        }

        if (!mTransport.connect()) {
            mLastError = ResultCode.ConnectFail;

            ATLog.e(TAG, "ERROR. connect() - Failed to connect device");
            return false;
        }

        // Re-arms disconnect for the new connection.
        mIsDisconnecting = false;

        ATLog.i(TAG, INFO, "INFO. connect()");
        return true;
    }

    /**
     * Uses the same module check as connect but returns nothing, so callers must read getLastError
     * to learn of an InvalidModule failure.
     */
    public synchronized void listen() {
        if (mDevice == null) {
            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. listen() - Failed to invalid module object");
            return;
        }

        mTransport.listen();

        ATLog.i(TAG, INFO, "INFO. listen()");
    }

    public synchronized void disconnect() {
        if (mDevice == null) {
            mLastError = ResultCode.InvalidModule;

            ATLog.e(TAG, "ERROR. disconnect() - Failed to invalid module object");
            return;
        }

        // Repeat calls, including those made by checkError, stop here until connect succeeds
        // again.
        if (mIsDisconnecting) {
            ATLog.i(TAG, INFO, "INFO. disconnect() - Already disconnect!!!");
            return;
        }

        if (mTransport != null) {
            mTransport.disconnect();

            mIsDisconnecting = true;
        }

        ATLog.i(TAG, INFO, "INFO. disconnect()");
    }

    public String getSerialNo() throws ATException{
        return mDeviceVersion.getSerialNo();
    }

    /**
     * Caches the state, which sleep later copies into mBackupState, then notifies listeners with
     * this reader as the source.
     */
    protected void onReaderStateChanged(ConnectState value, Object tag ) {
        mState = value;
        mListeners.generateReaderStateChanged(this, value, tag);
    }

    /**
     * Unlike setAction, this also notifies listeners and passes along the result code.
     */
    protected void onReaderActionChanged(ResultCode result, ActionState value, Object tag ) {
        mAction = value;
        mListeners.generateReaderActionChanged(this, result, value, tag);
    }

    /**
     * These event helpers keep no state of their own and only forward to the listeners.
     */
    protected void onReaderOperationModeChanged(OperationMode mode, Object tag) {
        mListeners.generateReaderOperationModeChanged(this, mode, tag);
    }

    protected void onReaderBatteryState(int percent, Object tag) {
        mListeners.generateReaderBatteryState(this, percent, tag);
    }

    protected void onReaderKeyChanged(KeyType type, KeyState state, Object tag) {
        mListeners.generateReaderKeyChanged(this, type, state, tag);
    }

    protected void onReaderUsbChargerChanged(UsbChargerType type, UsbChargerState value, Object tag) {
        mListeners.generateReaderUsbChargerChanged(this, type, value, tag);
    }

    protected void onReaderNotificationState(NotificationState type, Object tag) {
        mListeners.generateReaderNotificationState(this, type, tag);
    }

    //!< Diagnostics
    protected String TAG = ATEAReader.class.getSimpleName();

    public abstract boolean initReader();

    public abstract ResultCode defaultParameter();

    public abstract int getStoredTagCount() throws ATException;

    public abstract ResultCode loadStoredData();

    public abstract ResultCode removeAllStoreadData();

    public abstract ResultCode saveStoredData(StoredDataList value);

    /**
     * Called by the transport through the listener registered in the constructor.
     */
    @Override
    public abstract void onStateChanged(ConnectState state, Object tag);

    public abstract OperationMode getOperationMode() throws ATException;

    public abstract void setOperationMode(OperationMode value) throws ATException;

    public abstract int getAutoOffTime() throws ATException;

    public abstract void setAutoOffTime(int value) throws ATException;

    public abstract Date getTime() throws ATException;

    public abstract void setTime(Date value) throws ATException;

    public abstract boolean getUseActionKey() throws ATException;

    public abstract void setUseActionKey(boolean value) throws ATException;

    public abstract BuzzerState getBuzzer() throws ATException;

    public abstract void setBuzzer(BuzzerState value) throws ATException;

    public abstract NotifyTimeType getButtonNotifyTime() throws ATException;

    public abstract void setButtonNotifyTime(NotifyTimeType value) throws ATException;

    public abstract NotifyMethod getButtonNotify() throws ATException;

    public abstract void setButtonNotify(NotifyMethod value) throws ATException;

    public abstract NotifyMethod getAlertNotify() throws ATException;

    public abstract void setAlertNotify(NotifyMethod value) throws ATException;

    public abstract int getBatteryState() throws ATException;

    public abstract void setSerialNo(String value) throws ATException;

    public abstract ResultCode reset();

}
