package com.obraro.networks.goldenbluevips188.common;

public class CommonConvert {

	/**
	 * Two hex digits per byte, e.g. a 24-hex tag ID gives 12 bytes. A non-hex digit throws
	 * NumberFormatException.
	 */
	public static byte[] GetArrayHexStringToByteArray(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
