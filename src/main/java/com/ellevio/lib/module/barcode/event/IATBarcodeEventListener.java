package com.ellevio.lib.module.barcode.event;

import com.ellevio.lib.module.barcode.ATBarcode;

/**
 * Barcode Notification Listener
 *
 */
public interface IATBarcodeEventListener {

    /**
     * Invoke Decoded Barcode
     *
     * @param barcode Barcode module instance
     * @param data Decoded data, in the module's charset
     *
     */
    void onDecodeBarcode(ATBarcode barcode, String data, Object params);
}
