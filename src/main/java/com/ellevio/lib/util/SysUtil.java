/*
 * Small platform helpers: a sleep that keeps interrupts visible and a reflective lookup of the
 * application context.
 */
package com.ellevio.lib.util;

import android.content.Context;

public class SysUtil {

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the flag again lets callers see the interrupt after the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The running application's context, or null when there is none.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
