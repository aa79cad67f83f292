package com.ellevio.lib.reader.event;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

/**
 * Reader Notification Listener
 *
 */
public interface IATEAReaderEventListener {

    // Methods
    // ------------------------------------------------------------

    /**
     * Invoke Reader State
     *
     * @param reader Reader instance
     * @param state State Value
     *
     */
    void onReaderStateChanged(ATEAReader reader, ConnectState state, Object params);

    /**
     * Invoke Reader Action Changed
     *
     * @param reader Reader instance
     * @param code Result Codes
     * @param action Action State
     *
     */
    void onReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object params);

    /**
     * Invoke Reader Operation Mode State
     *
     * @param reader Reader instance
     * @param mode Operation Mode Value
     *
     */
    void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params);

    /**
     * Invoke Reader Battery State
     *
     * @param reader Reader instance
     * @param batteryState Battery State
     *
     */
    void onReaderBatteryState(ATEAReader reader, int batteryState, Object params);

    /**
     * Invoke Reader Key Changed
     *
     * @param reader Reader instance
     * @param type Key Type
     * @param state Key State
     *
     */
    void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params);

    /**
     * Invoke Reader Usb Charger Changed
     *
     * @param reader Reader instance
     * @param type Usb Charger Type
     * @param state Usb Charger State
     *
     */
    void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params);
}
