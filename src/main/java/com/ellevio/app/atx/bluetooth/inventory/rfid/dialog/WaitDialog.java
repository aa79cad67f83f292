package com.ellevio.app.atx.bluetooth.inventory.rfid.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time; a new show replaces the one already shown.
 */
public class WaitDialog {

    private static ProgressDialog mDialog = null;

    public static void show(Activity activity, String message) {
        hide();
        mDialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public static void hide() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
