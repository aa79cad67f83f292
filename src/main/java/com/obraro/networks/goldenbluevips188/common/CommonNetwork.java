/*
 * Reports whether any active network exists, using the ConnectivityManager of the activity held in
 * CommonData, which must be set first; the network's connected state is not checked.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonNetwork {
    public static boolean IsNetworkConnected() {
        final ConnectivityManager CM = (ConnectivityManager) CommonData.GetActivityCurrent().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = CM.getActiveNetworkInfo();
        if (active != null) return true;
        return false;
    }
}
