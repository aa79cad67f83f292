/*
 * Implements the button and alert notification settings for ATx88 readers by talking to an
 * ATDeviceATx88. Each accessor calls assertAction, then runs its device call in a block
 * synchronized on mDevice, so only one exchange runs at a time. On ATException it stores the code
 * in mLastError, runs checkError, logs and rethrows. On success, resetError runs while the lock is
 * still held. The two notify-method setters first reject vibration on ATD100.
 */
package com.ellevio.lib.atx88;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.types.NotifyTimeType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

public abstract class ATn88Reader extends ATx88Reader {

    /**
     * constructor
     *
     * @param transport connected transport
     */
    public ATn88Reader(ATransport transport) {

        super(transport);
        TAG = ATn88Reader.class.getSimpleName();
    }


    /**
     * constructor
     *
     * @param nSessionId session id
     * @param transport connected transport
     */
    public ATn88Reader(int nSessionId, ATransport transport) {

        // The session id goes straight through to ATx88Reader. TAG is reassigned after super in
        // both constructors.
        super(nSessionId, transport);
        TAG = ATn88Reader.class.getSimpleName();
    }


    /**
     * returns the button notify time
     *
     * @return time
     */
    @Override
    public NotifyTimeType getButtonNotifyTime() throws ATException {

        NotifyTimeType type = NotifyTimeType.No;

        // Runs outside the lock and before any device I/O, so a reader that fails this check never
        // touches the device.
        assertAction();

        synchronized (mDevice) {

            try {

                // getNotifyTerm returns the device's term code, which NotifyTimeType.valueOf maps
                // to the enum. setButtonNotifyTime writes back type.getCode(), so the getter and
                // setter use the same code.
                type = NotifyTimeType.valueOf(((ATDeviceATx88) mDevice).getNotifyTerm());
            } catch (ATException e) {

                // checkError takes no argument, so mLastError must hold this failure's code before
                // it runs. The original exception is then rethrown to the caller.
                mLastError = e.getCode();
                checkError();
                ATLog.e(TAG, e, "ERROR. getButtonNotifyTime() - Failed to get button notify time [%s]", e.getCode());
                throw e;
            }

            // Reached only when the device call succeeded, and runs while the mDevice lock is
            // still held.
            resetError();
        }

        ATLog.i(TAG, INFO, "INFO. getButtonNotifyTime() - [%s]", type);

        return type;
    }


    /**
     * set the button notify time
     *
     * @param type time
     */
    @Override
    public void setButtonNotifyTime(NotifyTimeType type) throws ATException {

        // A null type throws NullPointerException at type.getCode() inside the try, and the catch
        // does not handle it because it catches only ATException.
        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setNotifyTerm(type.getCode());
            } catch (ATException e) {

                mLastError = e.getCode();
                checkError();
                ATLog.e(TAG, e, "ERROR. setButtonNotifyTime([%s]) - Failed to set button notify time [%s]", type, e.getCode());
                throw e;
            }

            resetError();
        }

        ATLog.i(TAG, INFO, "INFO. setButtonNotifyTime([%s])", type);
    }


    /**
     * returns the button notify method
     *
     * @return button notify method
     */
    @Override
    public NotifyMethod getButtonNotify() throws ATException {

        NotifyMethod method;

        assertAction();

        synchronized (mDevice) {

            try {

                // The raw value from the device is wrapped in NotifyMethod. setButtonNotify sends
                // method.getValue(), the matching raw form.
                method = new NotifyMethod(((ATDeviceATx88) mDevice).getButtonNotify());
            } catch (ATException e) {

                mLastError = e.getCode();
                checkError();
                ATLog.e(TAG, e, "ERROR. getButtonNotify() - Failed to get button notify [%s]", e.getCode());
                throw e;
            }

            resetError();
        }

        ATLog.i(TAG, INFO, "INFO. getButtonNotify() - [%s]", method);

        return method;
    }


    /**
     * set the button notify method
     *
     * @param method Notify Method
     */
    @Override
    public void setButtonNotify(NotifyMethod method) throws ATException {

        // ATD100 has no vibration
        if ((getDeviceType() == DeviceType.ATD100) && (method.getMethod(1))) {

            // This guard runs before assertAction and the lock, so the call is rejected with
            // NotSupportedVibrate without any device exchange. Because && short-circuits, a null
            // method throws NullPointerException here only on an ATD100.
            ATLog.e(TAG, "ERROR. setButtonNotify() - not supported vibration function [%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupportedVibrate);
        }

        // Other device types, and an ATD100 with flag 1 clear, go on to the normal device write.
        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setButtonNotify(method.getValue());
            } catch (ATException e) {

                mLastError = e.getCode();
                checkError();
                ATLog.e(TAG, e, "ERROR. setButtonNotify([%s]) - Failed to set button notify [%s]", method, e.getCode());
                throw e;
            }

            resetError();
        }

        ATLog.i(TAG, INFO, "INFO. setButtonNotify([%s])", method);
    }


    /**
     * returns the alert notify method
     *
     * @return alert notify method
     */
    @Override
    public NotifyMethod getAlertNotify() throws ATException {

        NotifyMethod method;

        assertAction();

        synchronized (mDevice) {

            try {

                // Alert notify is read and wrapped the same way as the button notify value.
                method = new NotifyMethod(((ATDeviceATx88) mDevice).getAlertNotify());
            } catch (ATException e) {

                mLastError = e.getCode();
                checkError();
                ATLog.e(TAG, e, "ERROR. getAlertNotify() - Failed to get alert notify [%s]", e.getCode());
                throw e;
            }

            resetError();
        }

        ATLog.i(TAG, INFO, "INFO. getAlertNotify() - [%s]", method);

        return method;
    }


    /**
     * set the alert notify method
     *
     * @param method Notify Method
     */
    @Override
    public void setAlertNotify(NotifyMethod method) throws ATException {

        // ATD100 has no vibration
        if ((getDeviceType() == DeviceType.ATD100) && (method.getMethod(1))) {

            // Same ATD100 vibration guard as setButtonNotify, applied to the alert setting.
            ATLog.e(TAG, "ERROR. setAlertNotify() - not supported vibration function [%s]", getDeviceType());
            throw new ATException(ResultCode.NotSupportedVibrate);
        }

        assertAction();

        synchronized (mDevice) {

            try {

                ((ATDeviceATx88) mDevice).setAlertNotify(method.getValue());
            } catch (ATException e) {

                mLastError = e.getCode();
                checkError();
                ATLog.e(TAG, e, "ERROR. setAlertNotify([%s]) - Failed to set alert notify [%s]", method, e.getCode());
                throw e;
            }

            // The error state is cleared only after a successful write.
            resetError();
        }

        // Logged after the lock is released, so the log call does not hold up other device
        // exchanges.
        ATLog.i(TAG, INFO, "INFO. setAlertNotify([%s])", method);
    }
}
