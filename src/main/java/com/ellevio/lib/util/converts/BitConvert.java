/*
 * Converts between byte arrays and strings or numbers, with numbers carried as ASCII text: each
 * numeric reader decodes the bytes with toString and then parses the text, and each numeric writer
 * formats the number and encodes it with toBytes. The numeric readers catch parse failures, log
 * them and return 0 instead of throwing. The EA helpers handle a length-prefixed form in which one
 * leading byte gives the count of bytes that follow.
 */
package com.ellevio.lib.util.converts;

import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class BitConvert {

	private static final String TAG = BitConvert.class.getSimpleName();
	
	public static boolean isNullOrEmpty(byte[] value) {
		return value == null || value.length <= 0;
	}

	/**
	 * The low 7 bits of data[offset] give the count, capped at length - 1, and that many following
	 * bytes are written as uppercase hex, e.g. {0x82, 0x1A, 0x2B} gives "1A2B".
	 */
	public static String toEAString(byte[] data, int offset, int length) {
		
		if(isNullOrEmpty(data)) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		
		int len = data[offset] & 0x7F;
		
		if(len > length - 1) {
			len = length - 1;
		}
		
		for(int i = 0; i < len; i++) {
			builder.append(String.format(Locale.US, "%02X", data[offset + i + 1]));
		}
		
		return builder.toString();
	}
	
	/**
	 * Builds the form toEAString reads: a prefix of 0x80 OR'd with the pair count, then one byte
	 * per two hex characters, so "1A2B" gives {0x82, 0x1A, 0x2B}; a trailing odd character is
	 * ignored and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] toEABytes(String value) {
		
		if(StringUtil.isNullOrEmpty(value)) {
			return null;
		}
		
		int length = value.length() / 2;
		
		byte[] data = new byte[length + 1];
		
		data[0] = (byte) ((0x80 | length) & 0xFF);
		
		for(int i = 0; i < length; i++) {
			data[i + 1] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
		}
		
		return data;
	}
	
	/**
	 * Prefixes the array with its length as a plain byte, without the 0x80 flag that toEABytes
	 * sets: {0x41, 0x42} gives {0x02, 0x41, 0x42}; lengths above 255 keep only their low 8 bits.
	 */
	public static byte[] appendEABytes(byte[] data) {
		
		if(isNullOrEmpty(data)) {
			return null;
		}
		
		try {
			
			byte[] append = new byte[data.length + 1];
			
			append[0] = (byte) (data.length & 0x00FF);
			
			System.arraycopy(data, 0, append, 1, data.length);
			
			return append;
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. appendEABytes([%s]) - Failed to add binary length", Dump.dump(data));
			
			return null;
		}
	}
	
	/**
	 * Decodes with the ASCII charset; on failure the error is logged and an empty string is
	 * returned, the same result as for empty input.
	 */
	public static String toString(byte[] data) {
		
		if(isNullOrEmpty(data)) {
			return "";
		}
		
		String value = "";
		
		try {
			
			value = new String(data, "ASCII");
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toString([%s]) - Failed to get string", Dump.dump(data));
		}
		
		return value;
	}
	
	public static String toString(byte[] data, int offset, int length) {
		
		if(isNullOrEmpty(data)) {
			return "";
		}
		
		String value = "";
		
		try {
			
			value = new String(data, offset, length, "ASCII");
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toString([%s], %d, %d) - Failed to get string", Dump.dump(data), offset, length);
		}
		
		return value;
	}
	
	/**
	 * Parses the text as a decimal int and keeps the low 16 bits: "70000" gives 70000 & 0xFFFF =
	 * 4464, and "40000" becomes -25536 after the cast. Null, empty or unparsable input gives 0.
	 */
	public static short toShort(byte[] data) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		int value = 0;
		
		try {
			
			String val = toString(data);
			
			value = Integer.parseInt(val);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toShort([%s]) - Failed to get integer", Dump.dump(data));
			
			return 0;
		}
		
		return (short) (value & 0x0000FFFF);
	}
	
	public static short toShort(byte[] data, int offset, int length) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		int value = 0;
		
		try {
			
			String val = toString(data, offset, length);
			
			value = Integer.parseInt(val);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toShort([%s], %d, %d) - Failed to get integer", Dump.dump(data), offset, length);
			
			return 0;
		}
		
		return (short) (value & 0x0000FFFF);
	}
	
	/**
	 * Same as toShort(byte[]) but parses in the given radix, e.g. radix 16 turns "FF" into 255.
	 */
	public static short toShort(byte[] data, int radix) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		int value = 0;
		
		try {
			
			String val = toString(data);
			
			value = Integer.parseInt(val, radix);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toShort([%s], %d) - Failed to get integer", Dump.dump(data), radix);
			
			return 0;
		}
		
		return (short) (value & 0x0000FFFF);
	}
	
	public static short toShort(byte[] data, int offset, int length, int radix) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		int value = 0;
		
		try {
			
			String val = toString(data, offset, length);
			
			value = Integer.parseInt(val, radix);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toShort([%s], %d, %d, %d) - Failed to get integer", Dump.dump(data), offset, length, radix);
			
			return 0;
		}
		
		return (short) (value & 0x0000FFFF);
	}
	
	/**
	 * Parses as a long and the cast keeps the low 32 bits; the mask is the int literal -1 widened
	 * to a long, so it clears nothing. "4294967297" therefore gives 1.
	 */
	public static int toInteger(byte[] data) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		long value = 0;
		
		try {
			
			String val = toString(data);
			
			value = Long.parseLong(val);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toInteger([%s]) - Failed to get integer", Dump.dump(data));
			
			return 0;
		}
		
		return (int) (value & 0xFFFFFFFF);
	}
	
	/**
	 * A bad offset or length makes toString return an empty string, which fails to parse and so
	 * gives 0.
	 */
	public static int toInteger(byte[] data, int offset, int length) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		long value = 0;
		
		try {
			
			String val = toString(data, offset, length);
			
			value = Long.parseLong(val);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toInteger([%s], %d, %d) - Failed to get integer", Dump.dump(data), offset, length);
			
			return 0;
		}
		
		return (int) (value & 0xFFFFFFFF);
	}
	
	public static int toInteger(byte[] data, int radix) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		long value = 0;
		
		try {
			
			String val = toString(data);
			
			value = Long.parseLong(val, radix);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toInteger([%s], %d) - Failed to get integer", Dump.dump(data), radix);
			
			return 0;
		}
		
		return (int) (value & 0xFFFFFFFF);
	}
	
	public static int toInteger(byte[] data, int offset, int length, int radix) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		long value = 0;
		
		try {
			
			String val = toString(data, offset, length);
			
			value = Long.parseLong(val, radix);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toInteger([%s], %d, %d, %d) - Failed to get integer", Dump.dump(data), offset, length, radix);
			
			return 0;
		}
		
		return (int) (value & 0xFFFFFFFF);
	}
	
	/**
	 * Keeps the full long value; text outside the long range fails to parse and gives 0.
	 */
	public static long toLong(byte[] data) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		long value = 0;
		
		try {
			
			String val = toString(data);
			
			value = Long.parseLong(val);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toLong([%s]) - Failed to get long", Dump.dump(data));
			
			return 0;
		}
		
		return value;
	}
	
	public static long toLong(byte[] data, int radix) {
		
		if(isNullOrEmpty(data)) {
			return 0;
		}
		
		long value = 0;
		
		try {
			
			String val = toString(data);
			
			value = Long.parseLong(val, radix);
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. toLong([%s], %d) - Failed to get long", Dump.dump(data), radix);
			
			return 0;
		}
		
		return value;
	}
	
	/**
	 * True only for text that parses to a positive number, so "0", negative numbers and unparsable
	 * text all read as false.
	 */
	public static boolean toBoolean(byte[] data) {
		
		if(isNullOrEmpty(data)) {
			return false;
		}
		
		return toInteger(data) > 0;
	}
	
	/**
	 * The catch is for the checked exception that naming the charset by string can raise.
	 */
	public static byte[] toBytes(String value) {
		
		if(StringUtil.isNullOrEmpty(value)) {
			return null;
		}
		
		byte[] val = null;
		
		try {
			
			val = value.getBytes("ASCII");
			
		} catch (UnsupportedEncodingException ex) {
			
			ATLog.e(TAG, ex, "ERROR. toBytes([%s]) - Failed to convert from string", value);
			
			return null;
		}
		
		return val;
	}
	
	/**
	 * Formats with Locale.US so the digits and minus sign stay ASCII: -12 gives the bytes 0x2D,
	 * 0x31, 0x32.
	 */
	public static byte[] toBytes(int value) {
		return toBytes(String.format(Locale.US, "%d", value));
	}
	
	public static byte[] toBytes(long value) {
		return toBytes(String.format(Locale.US, "%d", value));
	}
	
	/**
	 * Stores "1" or "0", which toBoolean reads back as true or false.
	 */
	public static byte[] toBytes(boolean value) {
		return toBytes(value ? "1" : "0");
	}
}
