package com.obraro.networks.goldenbluevips188.utill;

public class Util {

	/**
	 * Two lowercase hex digits, e.g. (byte)0x80 gives "80" and 0x0A gives "0a".
	 */
	public static String getHexString(byte b) {
		return String.format("%02x", b & 0xff);
	}
}
