/*
 * Carries reader events from whatever thread raises them onto the Android main thread and hands
 * each one to a single listener. Each generate method drops the event when the listener list is
 * gone or empty, wraps its arguments in an immutable args object, and posts it to a Handler on the
 * main looper with a message code. The Handler callback switches on that code and calls the
 * matching private dispatch method. That method picks the most recently added listener at delivery
 * time and calls it, logging any exception. After destroy the list is null, so all public methods
 * return without effect and queued messages find no listener.
 */
package com.ellevio.lib.reader.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * ATEA Reader Event Manager Class
 *
 */
public class ATEAReaderEventManager {

    // Constants
    // ------------------------------------------------------------

    /**
     * The Logging Tag.
     */
    private static final String TAG = ATEAReaderEventManager.class.getSimpleName();

    /**
     * Message codes that tie each generate method to its dispatch case in mEventCallback; a new
     * event type needs a distinct value here, a generate method that posts it, and a case that
     * handles it.
     */
    private static final int EVENT_STATE_CHANGED = 1000;
    private static final int EVENT_ACTION_CHANGED = 1001;
    private static final int EVENT_OPERATION_MODE_CHANGED = 1002;
    private static final int EVENT_BATTERY_STATE = 1003;
    private static final int EVENT_KEY_CHANGED = 1004;
    private static final int EVENT_USB_CHARGER_CHANGED = 1005;
    private static final int EVENT_NOTIFICATION_STATE = 1006;

    // Members
    // ------------------------------------------------------------

    /**
     * The Callback Handler.
     */
    private Handler mHandler;

    /**
     * The Event Listener Instances.
     */
    private ArrayList<IATEAReaderEventListener> mListeners;

    /**
     * The Handler Message Handler.
     */
    private Handler.Callback mEventCallback = new Handler.Callback() {
        // Returning true marks the message as consumed. Returning false for an unknown code lets
        // the Handler fall back to its own handleMessage.
        @Override
        public boolean handleMessage(Message message) {
            // The cast of message.obj depends on every sender pairing each code with the matching
            // args type; a mismatch would throw ClassCastException on the main thread.
            switch (message.what) {
                case EVENT_STATE_CHANGED:
                    onStateChanged((StateChangedEventArgs)message.obj);
                return true;
                case EVENT_ACTION_CHANGED:
                    onActionChanged((ActionChangedEventArgs)message.obj);
                return true;
                case EVENT_OPERATION_MODE_CHANGED:
                    onOperationModeChanged((OperationModeChangedEventArgs)message.obj);
                return true;
                case EVENT_BATTERY_STATE:
                    onBatteryState((BatteryStateEventArgs)message.obj);
                return true;
                case EVENT_KEY_CHANGED:
                    onKeyChanged((KeyChangedEventArgs)message.obj);
                return true;
                case EVENT_USB_CHARGER_CHANGED:
                    onUsbChargerChanged((UsbChargerChangedEventArgs)message.obj);
                return true;
                case EVENT_NOTIFICATION_STATE:
                    onNotificationState((NotificationStateEventArgs)message.obj);
                return true;
                default:
                return false;
            }
        }
    };

    // Constructor & Destructor
    // ------------------------------------------------------------

    /**
     * The Constructor.
     */
    public ATEAReaderEventManager() {
        mListeners = new ArrayList<>();
        // Binding the handler to the main looper makes every listener call run on the main thread,
        // whichever thread called a generate method.
        mHandler = new Handler(Looper.getMainLooper(), mEventCallback);
    }

    // Methods
    // ------------------------------------------------------------

    /**
     * Release resources
     */
    public void destroy() {
        // Once the list is set to null, add, remove, clear and generate all return early. Messages
        // already queued still run, but getLastListener then returns null, so they are dropped.
        if (mListeners == null) return;
        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
    }

    /**
     * Add Event Listener
     *
     * @param listener Event Listener instance
     */
    public void addListener(IATEAReaderEventListener listener) {
        if (mListeners == null) return;
        // Duplicates and null are accepted. Adding the same listener twice means one remove leaves
        // the other copy in place.
        mListeners.add(listener);
    }

    /**
     * Remove Event Listener
     *
     * @param listener Event Listener instance
     */
    public void removeListener(IATEAReaderEventListener listener) {
        if (mListeners == null) return;
        // ArrayList.remove(Object) removes only the first equal element.
        mListeners.remove(listener);
    }

    /**
     * Clear Event Listener.
     */
    public void clear() {
        if (mListeners == null) return;
        mListeners.clear();
    }

    /**
     * Generate Reader State Changed.
     */
    public void generateReaderStateChanged(ATEAReader reader, ConnectState state, Object params) {
        // Skipping at post time avoids queuing messages nobody would receive. The listener is
        // looked up again at delivery, because the list can change in between.
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        StateChangedEventArgs args = new StateChangedEventArgs(reader, state, params);
        // obtainMessage takes a Message from the global pool with what and obj set. sendMessage
        // appends it to the main queue, so events are delivered in posting order.
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_STATE_CHANGED, args));
    }

    /**
     * Generate Reader Action Changed.
     */
    public void generateReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object params) {
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        ActionChangedEventArgs args = new ActionChangedEventArgs(reader, code, action, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_ACTION_CHANGED, args));
    }

    /**
     * Generate Reader Operation Mode Changed.
     */
    public void generateReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params) {
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        // A mode change is dropped when the reader lacks the module that mode needs. For example,
        // Barcode with getBarcode() returning null is never posted, while any other mode always
        // passes. For Normal and Barcode, reader must be non-null here.
        if (mode == OperationMode.Normal && reader.getRfidUhf() == null) return;
        if (mode == OperationMode.Barcode && reader.getBarcode() == null) return;

        OperationModeChangedEventArgs args = new OperationModeChangedEventArgs(reader, mode, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_OPERATION_MODE_CHANGED, args));
    }

    /**
     * Generate Reader Battery State.
     */
    public void generateReaderBatteryState(ATEAReader reader, int batteryState, Object params) {
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        BatteryStateEventArgs args = new BatteryStateEventArgs(reader, batteryState, params);
        // The battery value is passed through as a raw int without any range check.
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_BATTERY_STATE, args));
    }

    /**
     * Generate Reader Key State.
     */
    public void generateReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params) {
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        KeyChangedEventArgs args = new KeyChangedEventArgs(reader, type, state, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_KEY_CHANGED, args));
    }

    /**
     * Generate Reader Usb Charger Changed.
     */
    public void generateReaderUsbChargerChanged(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) {
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        UsbChargerChangedEventArgs args = new UsbChargerChangedEventArgs(reader, type, state, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_USB_CHARGER_CHANGED, args));
    }

    /**
     * Generate Reader Notification State.
     */
    public void generateReaderNotificationState(ATEAReader reader, NotificationState state, Object params) {
        if (mListeners == null) return;
        if (mListeners.isEmpty() == true) return;

        NotificationStateEventArgs args = new NotificationStateEventArgs(reader, state, params);
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_NOTIFICATION_STATE, args));
    }

    /**
     * Only the last element is returned, so just one listener receives events: the newest. Tracing
     * it: add A, then add B, and B gets events while A gets none. Remove B, and A receives again.
     * An empty list gives index -1, which returns null.
     */
    private IATEAReaderEventListener getLastListener() {
        if (mListeners == null) return null;

        int last = mListeners.size() - 1;
        if (last < 0) return null;

        return mListeners.get(last);
    }

    private void onStateChanged(StateChangedEventArgs args) {
        IATEAReaderEventListener listener;

        // The listener is chosen when the message is handled, not when it was posted, so a
        // listener added after posting can still receive an earlier event.
        if ((listener = getLastListener()) == null) return;

        // The catch keeps a listener's exception from escaping into the main looper's dispatch,
        // which would otherwise crash the main thread.
        try {
            listener.onReaderStateChanged(args.Reader, args.State, args.Params);
        }
        catch (Exception e) {
            // The args object is formatted through its toString, which gives the reader and state
            // but not Params.
            ATLog.e(TAG, e, "ERROR. onReaderStateChange([%s])", args);
        }
    }

    private void onActionChanged(ActionChangedEventArgs args) {
        IATEAReaderEventListener listener;

        // The action event follows the same lookup and guarded call as the state event.
        if ((listener = getLastListener()) == null) return;

        try {
            // code and action reach the listener exactly as they were passed to
            // generateReaderActionChanged.
            listener.onReaderActionChanged(args.Reader, args.Code, args.Action, args.Params);
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. onReaderActionChanged([%s])", args);
        }
    }

    private void onOperationModeChanged(OperationModeChangedEventArgs args) {
        IATEAReaderEventListener listener;

        // By the time a message is handled, the listener lookup no longer checks the reader module
        // condition that generateReaderOperationModeChanged applied.
        if ((listener = getLastListener()) == null) return;

        try {
            listener.onReaderOperationModeChanged(args.Reader, args.Mode, args.Params);
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. onOperationModeChanged([%s])", args);
        }
    }

    private void onBatteryState(BatteryStateEventArgs args) {
        IATEAReaderEventListener listener;

        // A listener that has been removed since posting will not receive this battery event.
        if ((listener = getLastListener()) == null) return;

        try {
            listener.onReaderBatteryState(args.Reader, args.BatteryState, args.Params);
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. onBatteryState([%s])", args);
        }
    }

    private void onKeyChanged(KeyChangedEventArgs args) {
        IATEAReaderEventListener listener;

        // Key events use the same last-listener delivery. KeyChangedEventArgs has no toString, so
        // the log shows the default object form.
        if ((listener = getLastListener()) == null) return;

        try {
            listener.onReaderKeyChanged(args.Reader, args.Type, args.State, args.Params);
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. onKeyChanged([%s])", args);
        }
    }

    private void onUsbChargerChanged(UsbChargerChangedEventArgs args) {
        IATEAReaderEventListener listener;

        // USB charger events are delivered like the others. UsbChargerChangedEventArgs also lacks
        // a toString, so logged args show the default object form.
        if ((listener = getLastListener()) == null) return;

        try {
            listener.onReaderUsbChargerChanged(args.Reader, args.Type, args.State, args.Params);
        }
        catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. onUsbChargerChanged([%s])", args);
        }
    }

    // Notification state events are not forwarded to listeners.
    private void onNotificationState(NotificationStateEventArgs args) {
        // Notification events are queued and looked up but reach no callback, because the listener
        // interface declares no method for them.
        if (getLastListener() == null) return;
    }

    // Nested Types
    // ------------------------------------------------------------

    private class StateChangedEventArgs {
        /**
         * The fields are final and set once in the constructor, so values captured when an event
         * is posted cannot change before delivery.
         */
        private final ATEAReader Reader;
        private final ConnectState State;
        private final Object Params;

        protected StateChangedEventArgs(ATEAReader reader, ConnectState state, Object params) {
            Reader = reader;
            State = state;
            Params = params;
        }

        @Override
        public String toString() {
            // Used only in error logs. Locale.US keeps the formatting fixed whatever the device
            // locale is.
            return String.format(Locale.US, "[%s], %s", Reader, State);
        }
    }

    private class ActionChangedEventArgs {
        private final ATEAReader Reader;
        private final ResultCode Code;
        private final ActionState Action;
        private final Object Params;

        protected ActionChangedEventArgs(ATEAReader reader, ResultCode code, ActionState action, Object params) {
            Reader = reader;
            Code = code;
            Action = action;
            Params = params;
        }

        @Override
        public String toString() {
            // Params is left out of the logged text for action events.
            return String.format(Locale.US, "[%s], %s, %s", Reader, Code, Action);
        }
    }

    private class OperationModeChangedEventArgs {
        private final ATEAReader Reader;
        private final OperationMode Mode;
        private final Object Params;

        protected OperationModeChangedEventArgs(ATEAReader reader, OperationMode mode, Object params) {
            Reader = reader;
            Mode = mode;
            Params = params;
        }

        @Override
        public String toString() {
            // Params is shown in the log text, with the literal NULL when it is absent.
            return String.format(Locale.US, "[%s], %s, [%s]", Reader, Mode, Params == null ? "NULL" : Params);
        }
    }

    private class BatteryStateEventArgs {
        private final ATEAReader Reader;
        private final int BatteryState;
        private final Object Params;

        protected BatteryStateEventArgs(ATEAReader reader, int batteryState, Object params) {
            Reader = reader;
            BatteryState = batteryState;
            Params = params;
        }

        @Override
        public String toString() {
            // %d formats the raw battery int. Params is printed as NULL when missing.
            return String.format(Locale.US, "[%s], %d, [%s]", Reader, BatteryState, Params == null ? "NULL" : Params);
        }
    }

    private class KeyChangedEventArgs {
        private final ATEAReader Reader;
        private final KeyType Type;
        private final KeyState State;
        private final Object Params;

        /**
         * Holds the key type and state until dispatch, with no other processing.
         */
        protected KeyChangedEventArgs(ATEAReader reader, KeyType type, KeyState state, Object params) {
            Reader = reader;
            Type = type;
            State = state;
            Params = params;
        }
    }

    private class UsbChargerChangedEventArgs {
        private final ATEAReader Reader;
        private final UsbChargerType Type;
        private final UsbChargerState State;
        private final Object Params;

        /**
         * Holds the charger type and state until dispatch.
         */
        protected UsbChargerChangedEventArgs(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) {
            Reader = reader;
            Type = type;
            State = state;
            Params = params;
        }
    }

    private class NotificationStateEventArgs {
        private final ATEAReader Reader;
        private final NotificationState State;
        private final Object Params;

        /**
         * The fields are stored but never read, since onNotificationState forwards nothing.
         */
        protected NotificationStateEventArgs(ATEAReader reader, NotificationState state, Object params) {
            Reader = reader;
            State = state;
            Params = params;
        }
    }
}
