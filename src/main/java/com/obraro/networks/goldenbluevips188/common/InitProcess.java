/*
 * Reads the line number and a device identifier from TelephonyManager and stores them through
 * SettingInfo. Each static helper returns without saving when its permission check fails. The
 * instance side only keeps a context and a Handler, given through the constructor and setData.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.obraro.networks.goldenbluevips188.utill.CommonUtil;

public class InitProcess {
    private static final String TAG = "InitProcess";
    Context context;
    public Handler mHandler;
    public InitProcess(Context context) {
        this.context = context;

    }

    public void setData(Handler mHandler)
    {
        this.mHandler = mHandler;

    }

    public static void savePhoneNumber(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Skips only when all three permissions are denied. Any one grant lets it read, and a null
        // number is passed on unchanged.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        String phoneNumber = manager.getLine1Number();

        SettingInfo.setPhoneNumber(context, phoneNumber);
    }

    public static void saveDeviceId(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE; without it nothing is saved, not even the ANDROID_ID
        // fallback.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        String deviceId =  manager.getDeviceId();
        // fall back to ANDROID_ID when no device id is available
        if(CommonUtil.nullString(deviceId).equals(""))
        {
            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }

        SettingInfo.setDeviceId(context, deviceId);

    }
}
