/*
 * Delivers decoded barcodes from the module thread to the main thread. generateDecodeBarcode wraps
 * the data in a DecodeBarcodeEventArgs and sends it as a Handler message. The callback unpacks the
 * message and calls only the listener that was added last. After destroy() the list is null, so
 * every method returns at once.
 */
package com.ellevio.lib.module.barcode.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

/**
 * Barcode Event Manager Class. Events are posted to the main looper and go to the most recently
 * added listener, as in ATEAReaderEventManager.
 */
public class ATBarcodeEventManager {

    private static final String TAG = ATBarcodeEventManager.class.getSimpleName();

    private static final int EVENT_DECODE_BARCODE = 1000;

    private Handler mHandler;

    private ArrayList<IATBarcodeEventListener> mListeners;

    /**
     * Handles only EVENT_DECODE_BARCODE and returns false for other message codes, so the
     * Handler's own handleMessage sees those instead.
     */
    private Handler.Callback mEventCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what != EVENT_DECODE_BARCODE) return false;
            onDecodeBarcode((DecodeBarcodeEventArgs) message.obj);
            return true;
        }
    };

    public ATBarcodeEventManager() {
        mListeners = new ArrayList<>();
        // The Handler is bound to the main looper, so listener callbacks run on the UI thread
        // whatever thread raised the event.
        mHandler = new Handler(Looper.getMainLooper(), mEventCallback);
    }

    public void destroy() {
        // Once destroyed, the list stays null, and adding listeners after that has no effect.
        if (mListeners == null) return;
        mListeners.clear();
        mListeners = null;
    }

    public void addListener(IATBarcodeEventListener listener) {
        if (mListeners == null) return;
        mListeners.add(listener);
    }

    public void removeListener(IATBarcodeEventListener listener) {
        if (mListeners == null) return;
        mListeners.remove(listener);
    }

    public void clear() {
        if (mListeners == null) return;
        mListeners.clear();
    }

    /**
     * Generate Decoded Barcode. Dropped while no listener is registered.
     */
    public void generateDecodeBarcode(ATBarcode barcode, String data, Object params) {
        if (mListeners == null) return;
        // Events raised while nobody listens are dropped here and are not queued for a later
        // listener.
        if (mListeners.isEmpty() == true) return;

        DecodeBarcodeEventArgs args = new DecodeBarcodeEventArgs(barcode, data, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_DECODE_BARCODE, args));
    }

    private void onDecodeBarcode(DecodeBarcodeEventArgs args) {
        IATBarcodeEventListener listener;

        // The list is checked again at delivery time, because listeners may have been removed or
        // the manager destroyed after the message was sent.
        if (mListeners == null || mListeners.isEmpty()) return;
        // addListener does not reject null, so a null last entry is possible; that event is then
        // skipped.
        if ((listener = mListeners.get(mListeners.size() - 1)) == null) return;

        try {
            listener.onDecodeBarcode(args.Barcode, args.Data, args.Params);
        }
        catch (Exception e) {
            // A listener exception is logged with the decoded data and does not reach the Handler,
            // so later events are still delivered.
            ATLog.e(TAG, e, "ERROR. onDecodeBarcode([%s])", args.Data);
        }
    }

    /**
     * Carries the barcode, data and params across the thread change as the message's obj.
     */
    private class DecodeBarcodeEventArgs {
        private final ATBarcode Barcode;
        private final String Data;
        private final Object Params;

        protected DecodeBarcodeEventArgs(ATBarcode barcode, String data, Object params) {
            Barcode = barcode;
            Data = data;
            Params = params;
        }
    }
}
