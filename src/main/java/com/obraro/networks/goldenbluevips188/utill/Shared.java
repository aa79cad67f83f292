/*
 * Saves and reads String, int, boolean and long values under string keys in one private preference
 * file; each getter returns the caller's default when the key is absent.
 */
package com.obraro.networks.goldenbluevips188.utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "right_now_shared" preference file opened with MODE_PRIVATE. Every setter
 * uses commit, so the value is written to disk before the call returns.
 */
public class Shared {
	/**
	 * Opened once in the constructor; every instance opens the same file name, so all instances
	 * see the same data.
	 */
	SharedPreferences pref = null; 

	public Shared(Context context) { 
		pref = context.getSharedPreferences("right_now_shared", Context.MODE_PRIVATE);
	}

	/**
	 * Removes every key in the file, including keys written by other code that uses the same file.
	 */
	public void clearPref() {
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public void setString(String KeyValue, String saveValue) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KeyValue, saveValue);
		editor.commit();
	}

	public String getString(String KeyValue, String defValue) {
		return pref.getString(KeyValue, defValue);
	}

	public void setInt(String KeyValue, int saveValue) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KeyValue, saveValue);
		editor.commit();
	}

	public int getInt(String KeyValue, int defValue) {
		return pref.getInt(KeyValue, defValue);
	}

	public void setBoolean(String KeyValue, boolean saveValue) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KeyValue, saveValue);
		editor.commit();
	}

	public boolean getBoolean(String keyValue, boolean defValue) {
		return pref.getBoolean(keyValue, defValue);
	}

	/**
	 * The Long is unboxed before saving, so passing null throws NullPointerException.
	 */
	public void setLong(String KeyValue, Long saveValue) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(KeyValue, (long)saveValue);
		editor.commit();
	}

	/**
	 * Reading a key saved as another type, such as an int written by setInt, throws
	 * ClassCastException instead of returning the default.
	 */
	public long getLong(String keyValue, long defValue) {
		return pref.getLong(keyValue, defValue);
	}
}
