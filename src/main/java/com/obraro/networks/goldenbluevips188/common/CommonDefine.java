package com.obraro.networks.goldenbluevips188.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonDefine {

	/**
	 * The manifest versionName without a prefix, or "" when the package can't be read.
	 */
	public static String GetStrVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
