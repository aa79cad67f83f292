package com.ellevio.lib.module.rfid.uhf.event;

import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;

/**
 * Callbacks of an RFID UHF module; they run on the main thread.
 */
public interface IATRfidUhfEventListener {

    void onRfidUhfReadTag(ATRfidUhf rfidUhf, String epc, Object params);

    void onRfidUhfAccessResult(ATRfidUhf rfidUhf, ResultCode code, ActionState action, String epc, String data, Object params);

    void onRfidUhfPowerGainChanged(ATRfidUhf rfidUhf, int power, Object params);
}
