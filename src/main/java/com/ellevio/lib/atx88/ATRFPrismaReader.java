/*
 * Specializes ATx88Reader for a reader that has no button or alert notification settings.
 * initReader reads and records the firmware version, then disables the hardware key action. Either
 * failure makes it return false rather than throw. Each notification getter and setter logs an
 * error and throws ATException with ResultCode.NotSupported.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ATRFPrismaReader extends ATx88Reader {

    /**
     * constructor
     *
     * @param transport connected transport
     */
    public ATRFPrismaReader(ATransport transport) {

        super(transport);
        TAG = ATRFPrismaReader.class.getSimpleName();
    }

    @Override
    public synchronized boolean initReader() {

        // The cast expects the base class to have created an ATDeviceATx88. Any other device type
        // throws ClassCastException here, before the version check.
        ATDeviceATx88 at88 = (ATDeviceATx88) mDevice;

        // check version
        String strVersion = mDevice.getVersion();
        // A null or empty version stops initialization before anything is stored, so
        // mDeviceVersion stays unchanged and the key action is never written.
        if (StringUtil.isNullOrEmpty(strVersion)) {
            ATLog.e(TAG, "ERROR. initReader() - Failed to unknown firmware version");
            return false;
        }

        ATLog.i(TAG, INFO, "INFO. Version : [%s]", strVersion);
        mDeviceVersion.setVersion(strVersion);

        // disable key action
        try {
            // Runs only after the version is recorded. An ATException is logged and turned into a
            // false result, and the stored version is kept.
            at88.setKeyAction(0);
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. initReader() - Failed to disable key action");
            return false;
        }

        return true;
    }

    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {

        // Thrown without assertAction or any device exchange, so callers get NotSupported whatever
        // the connection state; the other five notification methods below follow the same pattern.
        ATLog.e(TAG, "ERROR. getButtonNotifyTime() - Failed to not supported method");
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setButtonNotifyTime(NotifyTimeType type) throws ATException {

        ATLog.e(TAG, "ERROR. setButtonNotifyTime([%s]) - Failed to not supported method", type);
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public NotifyMethod getButtonNotify() throws ATException {

        ATLog.e(TAG, "ERROR. getButtonNotify() - Failed to not supported method");
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setButtonNotify(NotifyMethod method) throws ATException {

        ATLog.e(TAG, "ERROR. setButtonNotify([%s]) - Failed to not supported method", method);
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public NotifyMethod getAlertNotify() throws ATException {

        ATLog.e(TAG, "ERROR. getAlertNotify() - Failed to not supported method");
        throw new ATException(ResultCode.NotSupported);
    }

    @Override
    public void setAlertNotify(NotifyMethod method) throws ATException {

        ATLog.e(TAG, "ERROR. setAlertNotify([%s]) - Failed to not supported method", method);
        throw new ATException(ResultCode.NotSupported);
    }
}
