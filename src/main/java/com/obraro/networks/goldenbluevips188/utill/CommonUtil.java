/*
 * Static helpers for formatting phone numbers, money, dates and relative times, for padding and
 * splitting strings, and for digit and pattern checks, MD5 digests and toasts. Each method stands
 * alone except the date chain, where makeDateType parses a yyyyMMdd string and reformats it
 * through format and makeDataTypeDateFormat.
 */
package com.obraro.networks.goldenbluevips188.utill;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	public static int SEARCH_MAX = 0;
	public static int SEARCH_MIN = 1;

	public static final String MD5_KEY = "YOUR_MD5_KEY";

	/**
	 * Unit limits that formatTimeString divides by in turn: seconds, minutes, hours, days.
	 */
	private static class TIME_MAXIMUM {
		public static final int SEC = 60;
		public static final int MIN = 60;
		public static final int HOUR = 24;
		public static final int DAY = 30;
		public static final int MONTH = 12;
	}

	public static String telNumberFormat(String tel) {
		// Eight digits are split 4-4, so 12345678 gives 1234-5678. Anything else goes through the
		// regex, and a number that does not match comes back as two hyphens.
		if (tel.length() == 8) {
			return tel.substring(0, 4) + "-" + tel.substring(4);
		} else {
			String[] tels = getSplitTellNo(tel);
			return tels[0] + "-" + tels[1] + "-" + tels[2];
		}
	}

	public static String[] getSplitTellNo(String noStr) {
		Pattern TEL_PATTERN =
				Pattern.compile("^(01\\d{1}|02|0505|0502|0506|0\\d{1,2})-?(\\d{3,4})-?(\\d{4})");
		if (noStr == null) { return new String[]{"", "", ""}; }
		Matcher matcher = TEL_PATTERN.matcher(noStr);
		if (matcher.matches()) {
			return new String[]{matcher.group(1), matcher.group(2), matcher.group(3)};
		}
		return new String[]{"", "", ""};
	}

	public static String packetString(Object val, int cnt) {
		String retVal = "";
		if (val instanceof String) {
			retVal = (String) val;
		} else if (val instanceof Integer) {
			retVal = Integer.toString((Integer) val);
		}

		// Pads with spaces up to cnt; longer values are kept whole, and types other than String or
		// Integer start from empty.
		for (int i = retVal.length(); i < cnt; i++) {
			retVal += " ";
		}
		return retVal;
	}

	public static void showToastMessage(Context ctx, String msg) {
		Toast tost = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		tost.setGravity(Gravity.CENTER, 0, 0);
		tost.show();
	}

	public static String nullString(Object val) {
		if (val == null)
			return "";
		if (val instanceof String) {
			String strVal = (String) val;
			// For strings, any casing of null maps to empty; other objects map to empty only on an
			// exact lowercase null.
			if (strVal.toLowerCase().equals("null")) {
				return "";
			}
			return strVal.trim();
		} else {
			try {
				if (val.toString().equals("null"))
					return "";
				else
					return val.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	public static String addString(String val, int cnt) {
		// A negative count leaves the value unchanged.
		int padCount = cnt - val.length();
		for (int i = 0; i < padCount; i++) {
			val += " ";
		}
		return val;
	}

	/**
	 * <pre>
	 * =MD5 를 구한다.
	 * &#64;param bFData =MD5 값을 추출한다. =ORG DATA. 
	 * &#64;returns =MD5 값을 바이트형으르 리턴한다.  =MD5 VALUE.
	 */
	public static byte[] calculateMD5(byte[] bFData) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bFData);
			// Returns the 16-byte digest, or null on any exception.
			return md.digest();
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}

	}

	public static String[] makeArrayToParse(String sourceStr, String parser) {
		String[] retVal = null;
		int cnt = 0, totLeng = sourceStr.length();
		for (int i = 0; i < totLeng; i++) {
			try {
				// Counts the separator at every index; comparisons that run past the end throw and
				// are skipped.
				if (parser.equals(sourceStr.substring(i, i + parser.length()))) {
					cnt++;
				}
			} catch (Exception ex) {
			}
		}
		retVal = new String[cnt + 1];
		String temp = sourceStr;
		for (int i = 0; i <= cnt; i++) {
			if (i == cnt) {
				retVal[i] = temp;
			} else {
				retVal[i] = temp.substring(0, temp.indexOf(parser));
			}
			temp = temp.substring(temp.indexOf(parser) + parser.length());
		}
		// A trailing separator leaves an empty last piece, which is dropped: a,b, split on a comma
		// gives a and b. A leading empty piece is kept.
		if (retVal[retVal.length - 1].equals("")) {
			String[] retVal2 = new String[cnt];
			for (int i = 0; i < retVal.length - 1; i++) {
				retVal2[i] = retVal[i];
			}
			return retVal2;
		}

		return retVal;
	}

	public static String makeMoneyType(String sourceStr) {
		String returnValue = "";
		int length = sourceStr.length();
		int commaCnt = length / 3;
		// Sizes the first group: 1234567 has length 7, giving 3 groups with a first group of 1, so
		// the result is 1,234,567. When the length divides by 3, the first group is a full 3.
		int resUnit = length - (commaCnt * 3);
		if (length % 3 != 0) {
			commaCnt++;
		} else {
			resUnit = 3;
		}
		int startP = 0;
		int endP = resUnit;
		for (int i = 0; i < commaCnt; i++) {
			returnValue += sourceStr.substring(startP, endP);
			if (i != commaCnt - 1)
				returnValue += ",";

			startP = endP;
			endP = endP + 3;
		}

		return returnValue;
	}

	public static String makeDateType(String _src, String _pattern) {
		String retVal = "";
		try {
			// A parse or format failure yields empty.
			retVal = format(_src, "yyyyMMdd", _pattern);
		} catch (Exception e) {
			return retVal;
		}
		return retVal;
	}

	public static Date makeDataTypeDateFormat(String dateString, String pattern)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.parse(dateString);
	}

	public static String format(String date, String sourcePattern, String targetPattern)
			throws ParseException {
		return format(makeDataTypeDateFormat(date, sourcePattern), targetPattern);
	}

	public static String format(Date dt, String pattern) {
		SimpleDateFormat sdf;

		// A null pattern uses the locale's default SimpleDateFormat pattern.
		if (pattern == null)
			sdf = new SimpleDateFormat();
		else
			sdf = new SimpleDateFormat(pattern);

		return sdf.format(dt);
	}

	public static String makeDateType(String _src) {
		String retVal = "";
		try {
			retVal = makeDateType(_src, "yyyy/MM/dd");
		} catch (Exception e) {
			return retVal;
		}
		return retVal;
	}

	public static void println(String type, String _param) {
	}

	public static int getPosistion(ArrayList<Map> list, String key, String value) {
		int retVal = 0;
		int incP = 0;
		for (Map map : list) {
			String tmpVal = (String) map.get(key);
			// The last matching index wins; with no match the result is 0, the same as a match at
			// the first entry.
			if (tmpVal.equals(value))
				retVal = incP;
			incP++;
		}

		return retVal;
	}

	public static void printArrayList(ArrayList list) {
	}

	public static boolean haveNextPageData(int totalCnt, int currentPage, int increaseCnt) {
		boolean retVal = false;

		// True while the total exceeds the items before the current page: 25 items at 10 per page
		// gives true for page 3 (25 > 20) and false for page 4.
		if (totalCnt > (currentPage - 1) * increaseCnt)
			retVal = true;

		return retVal;
	}

	public static boolean NumberChk(String str) {
		// Only ASCII 0 to 9 count, so signs, spaces and decimal points fail; empty is false.
		if (str.equals("")) {
			return false;
		} else {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
			}
		}
		return true;
	}

	public static String onlyNumber(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ('0' <= c && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean checkPattern(String target, String reg) {
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(target);

		boolean matchFound = m.matches();

		return matchFound;
	}

	public static boolean checkEmailPattern(String target) {
		return checkPattern(target, ".+@.+\\.[a-z]+");
	}

	public static String formatTimeString(String stringDate) {
		String msg = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date tempDate = sdf.parse(stringDate);

			long curTime = System.currentTimeMillis();
			long regTime = tempDate.getTime();
			// Elapsed whole seconds; a future time gives a negative value and falls into the first
			// branch.
			long diffTime = (curTime - regTime) / 1000;

			// Each test divides diffTime in place before comparing: 5400 seconds becomes 90
			// minutes, then 1 hour, so the hour branch gives 1시간전. Thirty days or more shows
			// characters 2 to 10 of the input as yy.MM.dd, and any parse error leaves msg empty.
			if (diffTime < TIME_MAXIMUM.SEC)

				// sec
				msg = "방금전";
			else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN)

				// min
				msg = diffTime + "분전";
			else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR)

				// hour
				msg = (diffTime) + "시간전";
			else if ((diffTime /= TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY)

				// day
				msg = (diffTime) + "일전";
			else
				// month or more: show the date itself
				msg = stringDate.substring(2, 10).replace("-", ".").trim();
		} catch (Exception e) {

		}

		return msg;

	}

	public static String dateNowTimeFormatString(String format) {
		String curTimeFormatString = null;

		// A null or empty format falls back to yyyy-MM-dd HH:mm:ss.
		if (format == null || format.equals(""))
			curTimeFormatString = "yyyy-MM-dd HH:mm:ss";
		else
			curTimeFormatString = format;

		DateFormat dateFormat = new SimpleDateFormat(curTimeFormatString);
		return dateFormat.format(System.currentTimeMillis());
	}

	/**
	 * Md5 encryption.
	 * 
	 * @param s
	 *            MD5 로 암호화할 문자열
	 * @return MD5 로 암호화된 문자열
	 */
	public final static String md5(final String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Bytes come from the platform default charset, so non-ASCII input can hash
			// differently under other charsets.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking to 0–255 and left-padding each byte to two digits gives 32 lowercase hex
				// characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
