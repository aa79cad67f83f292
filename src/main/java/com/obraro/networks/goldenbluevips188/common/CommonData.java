/*
 * Static holder for the most recently set Activity, plus helpers that use it for string resources,
 * the phone number, the package version and permission requests, and two more for date formatting
 * and fragment tag names. SetActivityCurrent must run before the activity-based helpers. Until
 * then GetActivityCurrent returns null; GetStrRes and GetVersion turn the resulting exception into
 * "" or 0.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 공통 Activity 저장소
 */
public class CommonData {
	/**
	 * mActivityBaseCurrent : 최근 실행 Activity 저장
	 * mAssetManager : AssetManager 저장
	 */
	private static Activity         mActivityBaseCurrent;
	private static AssetManager     mAssetManager;
	/**
	 * 설명 : mActivityBaseCurrent Setter
	 */
	static public void SetActivityCurrent(Activity objInput) {
		// A single slot for the whole process: each call replaces the previous activity.
		mActivityBaseCurrent = objInput;
	}

	/**
	 * 설명 : mActivityBaseCurrent Getter
	 */
	static public Activity GetActivityCurrent() {
		return mActivityBaseCurrent;
	}
	
	/**
	 * 설명 : mAssetManager Getter
	 */
	public static AssetManager GetAssetManager(Activity objActivity) {
    	// Re-read from the passed activity on every call, overwriting the cached field.
    	mAssetManager = objActivity.getAssets();
        return mAssetManager;
    }
	/**
	 * 설명 : R.string 설정 필요한 메시지 중 간단한 텍스트 Resource 전용 Message GET용
	 * @param nID : R.string.~~~value
	 * <br/>
	 */
	public static String GetStrRes(int nID) {
		// Returns "" both when no activity is set and when the id is not a string resource.
		try {
			return GetActivityCurrent().getResources().getString(nID);
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetStrPhoneNumber() {
		String[] arStrPermissions = new String[]{
				Manifest.permission.READ_PHONE_STATE
				, Manifest.permission.READ_SMS};

		// Below API 23 there are no runtime permissions, so the number is read directly; a null
		// number throws inside replace and yields "".
		if (Build.VERSION.SDK_INT < 23) {
			try {
				final TelephonyManager TELEPHONY_MANAGER = (TelephonyManager)GetActivityCurrent().getSystemService(Context.TELEPHONY_SERVICE);
				// Rewrites the +82 country prefix to a leading zero, e.g. +8210... becomes 010....
				return TELEPHONY_MANAGER.getLine1Number().replace("+82","0");
			} catch (Exception e) {
				return "";
			}
		}
		// Checks READ_PHONE_STATE, then READ_SMS. The first granted one reads the number, and each
		// denied one triggers a request first. E.g. with state denied and SMS granted, a request
		// is shown and the number is still returned through the SMS grant.
		for (String strPermission : arStrPermissions)
		{
			int nResult = PermissionChecker.checkSelfPermission(GetActivityCurrent(), strPermission);
			if (nResult == PackageManager.PERMISSION_GRANTED)
			{
				TelephonyManager tm = (TelephonyManager)GetActivityCurrent().getSystemService(Context.TELEPHONY_SERVICE);
				String strPhoneNumber = tm.getLine1Number();
				if(strPhoneNumber == null) {
					return "";
				}
				if(strPhoneNumber.length() > 0) {
					strPhoneNumber = strPhoneNumber.replace("+82","0");
				}

				return strPhoneNumber;
			} else {
				// The request is asynchronous, so this call still moves on to the next permission
				// or to ""; a later call can succeed once the user grants it.
				DoRequestPermission();
			}
		}
		return "";
	}

	/**
	 * Formats the current time with the given pattern in the default locale, e.g. "yyyyMMdd" gives
	 * the day stamp used in CommonLog file names.
	 */
	public static String GetStrDateTimeCurrent(String strFormat) {
    	SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        Calendar c1 = Calendar.getInstance();
        return sdf.format(c1.getTime());
    }
	/**
	 * Requests READ_PHONE_STATE alone with request code 1000; the current activity's
	 * onRequestPermissionsResult receives the answer.
	 */
	private static void DoRequestPermission() {
		final String[] arStrPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};

		List<String> listPermission = new ArrayList<>();
		for (String strPermission : arStrPermissions)
		{
			ActivityCompat.requestPermissions(GetActivityCurrent(), arStrPermissions, 1000);
		}
	}
	/**
	 * Returns the versionCode of the current activity's package, or 0 after a file log entry when
	 * the lookup fails or no activity is set.
	 */
	public static int GetVersion() {
		try {
			PackageInfo packageInfo = GetActivityCurrent().getPackageManager().getPackageInfo(GetActivityCurrent().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			CommonLog.SetFileLog("GetVersion", e);
		}
		return 0;
	}

	/**
	 * Maps 0 to the main menu tag and 1 to 7 to FRAGMENT1 to FRAGMENT7; any other value, negatives
	 * included, gives FRAGMENT_UNKNOWN.
	 */
	public static String GetStrFragmentName(int nFragment) {

		switch (nFragment) {
			case 0:
				return "FRAGMENT_MAIN_MENU";
			case 1:
				return "FRAGMENT1";
			case 2:
				return "FRAGMENT2";
			case 3:
				return "FRAGMENT3";
			case 4:
				return "FRAGMENT4";
			case 5:
				return "FRAGMENT5";
			case 6:
				return "FRAGMENT6";
			case 7:
				return "FRAGMENT7";
		}
		return "FRAGMENT_UNKNOWN";
	}
}
