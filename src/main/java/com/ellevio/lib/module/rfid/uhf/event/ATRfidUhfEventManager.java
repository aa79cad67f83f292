package com.ellevio.lib.module.rfid.uhf.event;

import android.os.Handler;
import android.os.Looper;

import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

/**
 * RFID UHF event manager. As in ATEAReaderEventManager, events are posted to the main looper in
 * order, events raised while no listener is registered are dropped, only the most recently added
 * listener is called, and its exceptions are logged. After destroy() every call does nothing.
 */
public class ATRfidUhfEventManager {

    private static final String TAG = ATRfidUhfEventManager.class.getSimpleName();

    private interface Event {
        void fire(IATRfidUhfEventListener listener);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ArrayList<IATRfidUhfEventListener> mListeners = new ArrayList<>();

    public void destroy() {
        if (mListeners == null) return;
        mListeners.clear();
        mListeners = null;
    }

    public void addListener(IATRfidUhfEventListener listener) {
        if (mListeners != null) mListeners.add(listener);
    }

    public void removeListener(IATRfidUhfEventListener listener) {
        if (mListeners != null) mListeners.remove(listener);
    }

    public void clear() {
        if (mListeners != null) mListeners.clear();
    }

    public void generateRfidUhfReadTag(final ATRfidUhf rfidUhf, final String epc, final Object params) {
        post("onRfidUhfReadTag", listener -> listener.onRfidUhfReadTag(rfidUhf, epc, params));
    }

    public void generateRfidUhfAccessResult(final ATRfidUhf rfidUhf, final ResultCode code, final ActionState action,
                                            final String epc, final String data, final Object params) {
        post("onRfidUhfAccessResult", listener -> listener.onRfidUhfAccessResult(rfidUhf, code, action, epc, data, params));
    }

    public void generateRfidUhfPowerGainChangedEventArgs(final ATRfidUhf rfidUhf, final int power, final Object params) {
        post("onRfidUhfPowerGainChanged", listener -> listener.onRfidUhfPowerGainChanged(rfidUhf, power, params));
    }

    private void post(final String name, final Event event) {
        if (mListeners == null || mListeners.isEmpty()) return;

        mHandler.post(() -> {
            try {
                // The listener is picked when the event is handled, not when it is posted.
                ArrayList<IATRfidUhfEventListener> listeners = mListeners;
                IATRfidUhfEventListener listener = (listeners == null || listeners.isEmpty())
                        ? null : listeners.get(listeners.size() - 1);
                if (listener != null) event.fire(listener);
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. %s()", name);
            }
        });
    }
}
