/*
 * Shows alert dialogs that have a single OK button, built from either string resources or plain
 * text.
 */
package com.ellevio.app.atx.bluetooth.inventory.rfid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Message dialogs with a single OK button.
 */
public class MessageBox {

    /**
     * This dialog cannot be cancelled, so the user must press OK, which calls listener. Any
     * listener given here is the only way to react to the dialog closing.
     */
    public static void show(Activity activity, int message, int title, int icon, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * The dialog can be cancelled and has no listener, so it only informs the user.
     */
    public static void show(Activity activity, String message, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void show(Activity activity, int message, int title) {
        // Looks up both resource ids as strings, then uses the text overload.
        show(activity, activity.getString(message), activity.getString(title));
    }
}
