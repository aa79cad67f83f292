/*
 * Stores and reads the app's per-user settings and login details as key-value pairs, mostly in one
 * private SharedPreferences file named by MYPREF. Each setter opens that file, writes one or a few
 * keys and commits. Each getter reads its key back with a fixed default when the key is absent.
 * The setters and getters share no state beyond the keys they use, so a value is only seen by a
 * getter that uses the same key in the same file. getPhoneNumber also consults the device's
 * telephony service, and getVersionName reads package metadata.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class SettingInfo {
	private static final String TAG="SettingInfo";
	/**
	 * Name of the preferences file opened by every accessor here except setSparkNicname, which
	 * uses the default preferences file.
	 */
	private static final String MYPREF = "SettingInfo";
	
	/**
	 * Returns the installed versionName with a "Ver " prefix, for example "Ver 1.2"; returns null
	 * only if the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context)
	{
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return "Ver " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	//경고문 동의 여부
	public static void setTermsAgreement(Context context, boolean _bShow) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("TERM_AGREEMENT", _bShow);
		// commit writes the change to storage synchronously on the calling thread before
		// returning; its boolean result is not checked.
		edit.commit();
	}

	public static boolean getTermsAgreement(Context context)
	{
		// An agreement that was never saved reads as false, so a first run counts as not agreed.
		boolean bRet = false;
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		bRet = set.getBoolean("TERM_AGREEMENT", bRet);
		return bRet;
	}

	//전체요금제 안내 표출 여부
	public static void setIntroChrageMessgeShow(Context context, boolean _bShow) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("INTRO_CHRAGE_SHOW", _bShow);
		edit.commit();
	}

	public static boolean getIntroChrageMessgeShow(Context context)
	{
		boolean bRet = false;
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		bRet = set.getBoolean("INTRO_CHRAGE_SHOW", bRet);
		return bRet;
	}

	//최신 키워드 표출 여부
	public static void setKeywordMessgeShow(Context context, boolean _bShow) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("KEYWORD_SHOW", _bShow);
		edit.commit();
	}

	public static boolean getKeywordMessgeShow(Context context)
	{
		boolean bRet = false;
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		bRet = set.getBoolean("KEYWORD_SHOW", bRet);
		return bRet;
	}

	/**
	 * Only flips the LOGIN flag; the stored ID, password, nickname and JID stay in place after
	 * logging out with false.
	 */
	public static void setLogin(Context context, boolean _bLogin) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("LOGIN", _bLogin);
		edit.commit();
	}
	public static boolean getLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getBoolean("LOGIN", false);
	}
		
	public static void setNewUser(Context context, boolean _bNewUser) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("NewUser", _bNewUser);
		edit.commit();
	}
	public static boolean getNewUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getBoolean("NewUser", false);
	}
	
	public static void setAutoLogin(Context context, boolean _bAutoLogin) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("AUTOLOGIN", _bAutoLogin);
		edit.commit();
	}
	
	public static boolean getAutoLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getBoolean("AUTOLOGIN", false);
	}
	
	public static void setServerID(Context context, String _strServerID) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("SERVERID", _strServerID);
		edit.commit();
	}
	
	/**
	 * Saves all four credential strings and sets LOGIN to true in a single commit, so getLogin
	 * reports true afterwards and the five keys are written together.
	 */
	public static void setLogin(Context context, String _strLoginID, String _strPassword, String _strNicName, String _strLoginJID) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("LOGINID", _strLoginID);
		edit.putString("PASSWORD", _strPassword);
		edit.putString("NICNAME", _strNicName);
		// Stored under the key "JJID", which is the key getLoginJID reads.
		edit.putString("JJID", _strLoginJID);
		edit.putBoolean("LOGIN", true);
		edit.commit();
	
	}
	public static void	setNicname(Context context,String _strNicName)
	{
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("NICNAME", _strNicName);
		edit.commit();
	}

	public static void	setUserImg(Context context,String _strUserImg)
	{
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("USERIMAGE", _strUserImg);
		edit.commit();
	}

	public static void setSparkNicname(Context context, String _strNicName){
		// Writes "userName" to the default shared preferences, not the MYPREF file, so getNicname
		// does not see this value.
		SharedPreferences sparkSet = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sparkEdit=sparkSet.edit();
		sparkEdit.putString("userName", _strNicName);
		sparkEdit.commit();
	}
	/**
	 * Returns an empty string when no server ID has been saved; the other string getters here
	 * follow the same rule.
	 */
	public static String getServerID(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("SERVERID", "");
	}
	
	public static String getLoginID(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("LOGINID", "");
	}
	
	public static String getLoginJID(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("JJID", "");
	}
	public static void setLoginPassword(Context context, String _strPassword)
	{
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("PASSWORD", _strPassword);
		edit.commit();
	}
	public static String getLoginPassword(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("PASSWORD", "");
	}

	public static String getUserImg(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("USERIMAGE", "");
	}
	
	public static String getNicname(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("NICNAME", "");
	}
	public static void setDeviceId(Context context, String _strDeviceId) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("DeviceId", _strDeviceId);
		edit.commit();
	}
	
	public static String getDeviceId(Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getString("DeviceId", "");
	}
	public static void setDeviceChanged(Context context, boolean _bDevice) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("DEVICE-CHANGE", _bDevice);
		edit.commit();
	}
	
	public static boolean getDeviceChanged(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		return sp.getBoolean("DEVICE-CHANGE", false);
	}
	
	public static void setPhoneNumber(Context context, String _strPhone) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("PHONE", _strPhone);
		edit.commit();
	}
	/**
	 * Picks the stored number or, when the server URL lacks the prefix checked below, the device's
	 * own line number. A stored number is reduced to digits, and a leading 82 is turned into 0.
	 */
	public static String getPhoneNumber(Context context)
	{
		String strPhone = "";
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		// When nothing is stored, the default "empty" has no digits, so after filtering the method
		// returns "".
		strPhone = sp.getString("PHONE", "empty");
		// A stored value equal to this exact literal is replaced by the other fixed literal before
		// digit filtering.
		if(strPhone.equals("15555215554"))
			strPhone = "0101234567";

		// Outside the production server, read the number from the device
		if(CommonInfo.server_url.indexOf("http://app.service.example")<0)
		{
			// The telephony service comes from the current activity held in CommonData, while the
			// permission is checked against the passed context. A non-null line number is returned
			// as the device gives it, without the digit filter or the 82 rewrite. If the
			// permission is missing or the number is null, the stored value is used instead.
			TelephonyManager tm = (TelephonyManager) CommonData.GetActivityCurrent().getSystemService(Context.TELEPHONY_SERVICE);
			if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& tm.getLine1Number() != null) {
				return tm.getLine1Number();
			}
		}
		// getOnlyNumber keeps only the ASCII digits 0-9, dropping '+', spaces and dashes.
		strPhone = smartrgUtil.getOnlyNumber(strPhone);
		// Country prefix rewrite: "+82 10-1234-5678" filters to "821012345678", then becomes "0" +
		// "1012345678" = "01012345678". Any filtered value starting with 82 is rewritten this way,
		// whatever its length.
		if(strPhone.startsWith("82"))
		{
			strPhone = "0" + strPhone.substring(2,strPhone.length());
		}
		
		return strPhone;
	}
	
	public static void setAlramUri(Context context, String _alramUri) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putString("ALRAM_URI", _alramUri);
		edit.commit();
	}
		
	public static String getAlramUri(Context context) {
		String returnAlramUri = null;
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		returnAlramUri = sp.getString("ALRAM_URI", null);
		// An unset alarm URI is returned as the four-letter string "null", not a null reference,
		// so callers must compare against that text.
		if(returnAlramUri == null)
			returnAlramUri = "null";
		return returnAlramUri;
	}
	
	public static void setVibration(Context context, boolean _bVibration) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putBoolean("VIBRATION", _bVibration);
		edit.commit();
	}
		
	public static boolean getVibration(Context context) {
		// Vibration reads as off until setVibration has stored a value.
		boolean returnVibration = false;
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		returnVibration = sp.getBoolean("VIBRATION", returnVibration);
		return returnVibration;
	}
	public static void setSync(Context context, int _nSync) {
		SharedPreferences set = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = set.edit();
		edit.putInt("SYNC", _nSync);
		edit.commit();
	}
	public static int getSync(Context context) {
		// A sync value that was never stored reads as 0.
		int returnSync = 0;
		SharedPreferences sp = context.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
		returnSync = sp.getInt("SYNC", returnSync);
		return returnSync;
	}
}
