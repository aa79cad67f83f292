/*
 * Binds the generic ATEAReader to the AT288 by building an ATDeviceAT288 over the given transport
 * and overriding the reader operations. The constructor runs the base constructor first, then
 * replaces TAG and mDevice. wakeUp and sleep hand off to the base class before logging. initReader
 * reports success without querying the device.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceAT288;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Date;

public class AT288Reader extends ATEAReader {

    /**
     * constructor
     * @param transport connected transport
     */
    public AT288Reader(ATransport transport) {
        // TAG and mDevice are assigned only after super returns, so nothing the base constructor
        // does can see these AT288 values.
        super(transport);
        TAG = AT288Reader.class.getSimpleName();
        // The device is built over the same transport passed to the base class, so the reader and
        // the device share one connection.
        mDevice = new ATDeviceAT288(transport);
    }


    @Override
    public void destroy() {
        // Only writes a log entry; no super.destroy() call is made here.
        ATLog.i(TAG, INFO, "INFO. destroy()");
    }

    @Override
    public ResultCode reset() {
        return null;
    }

    @Override
    public ResultCode defaultParameter() {
        return null;
    }

    @Override
    public ResultCode loadStoredData() {
        return null;
    }

    @Override
    public ResultCode saveStoredData(StoredDataList datas) {
        return null;
    }

    @Override
    public ResultCode removeAllStoreadData() {
        return null;
    }

    @Override
    public BuzzerState getBuzzer() throws ATException {
        return null;
    }

    @Override
    public void setBuzzer(BuzzerState buzzerState) throws ATException {
    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {
        return null;
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType type) throws ATException {
    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {
        return null;
    }

    @Override
    public void setButtonNotify(NotifyMethod method) throws ATException {

    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {
        return null;
    }

    @Override
    public void setAlertNotify(NotifyMethod method) throws ATException {

    }

    @Override
    public boolean getUseActionKey() throws ATException {
        return false;
    }

    @Override
    public void setUseActionKey(boolean isUse) throws ATException {

    }

    @Override
    public int getBatteryState() throws ATException {
        return 0;
    }

    @Override
    public int getAutoOffTime() throws ATException {
        return 0;
    }

    @Override
    public void setAutoOffTime(int nTime) throws ATException {
    }

    @Override
    public OperationMode getOperationMode() throws ATException {
        return null;
    }

    @Override
    public void setOperationMode(OperationMode operationMode) throws ATException {
    }

    @Override
    public Date getTime() throws ATException {
        return null;
    }

    @Override
    public void setTime(Date date) throws ATException {
    }

    @Override
    public String getSerialNo() throws ATException {
        return null;
    }

    @Override
    public void setSerialNo(String strSerial) throws ATException {
    }

    @Override
    public int getStoredTagCount() throws ATException {
        return 0;
    }

    @Override
    public void onStateChanged(ConnectState state, Object obj) {
        // Connection state changes are logged and not passed on to the base class handler.
        ATLog.i(TAG, INFO, "EVENT. onStateChanged(%s)", state);
    }

    @Override
    public synchronized boolean initReader() {
        // Returns true without any device exchange, so initialization counts as successful for
        // this model.
        return true;
    }


    @Override
    public void wakeUp(IATEAReaderEventListener listener) {
        // Hands the same listener to the base class first. The log line is written only if
        // super.wakeUp returns without throwing.
        super.wakeUp(listener);

        ATLog.i(TAG, INFO, "INFO. wakeUp()");
    }


    @Override
    public void sleep(IATEAReaderEventListener listener) {
        // Same order as wakeUp: the base class handles the listener, then the call is logged if it
        // did not throw.
        super.sleep(listener);

        ATLog.i(TAG, INFO, "INFO. sleep()");
    }

}
