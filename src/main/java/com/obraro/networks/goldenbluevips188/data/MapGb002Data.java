/*
 * Parses a body of back-to-back fields into a map keyed by field name. Each field is key text, a
 * three-digit ASCII length, then that many value bytes decoded as EUC-KR. Fields are read in COMMS
 * order, and problems are written into the same map under "TC" (a code) and "TM" (a message).
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb002Data {

	private static final String TAG = "TAG";
	private static final boolean D = false;

	private final String charsetName = "EUC-KR";
	private final String[] COMMS = { "MBL_NO", "RSL_CD", "RSL_MSG", "ML", "EMP_NO", "EMP_NM", "BR_NM", "PST_NM", "AUTH_TYP_CD", "AUTH_TYP_NM", "DEAL_ENTPR_CNT" };

	private int index = 0;

	/**
	 * This is an instance field, so entries from earlier parseBodyData calls stay in the map.
	 */
	private HashMap<String, String> returnMap = new HashMap<String, String>();

	public HashMap<String, String> parseBodyData(String body) {
		String vTag;

		int curBody = 0;
		int lenBody; //bBody.length
		int keyLen;
		byte[] bBody = null;
		try {
			bBody = body.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			returnMap.put("TC", "001");
			returnMap.put("TM", e.getMessage());
			e.printStackTrace();
		}
		lenBody = bBody.length;

		int checkLen = lenBody - curBody;
		if (checkLen == 0) {
			returnMap.put("TC", "001");
			returnMap.put("TM", "데이터가 없습니다.");
			return returnMap;
		}
		if (checkLen < 5) {
			returnMap.put("TC", "002");
			returnMap.put("TM", "길이가 작습니다");
			return returnMap;
		}

		int c = 0;
		while (true) {
			int checkLen1 = lenBody - curBody;
			if (checkLen1 == 0) {
				break;
			}
			if (c >= COMMS.length) {
				break;
			}
			// The key bytes are not compared with vTag; only vTag.length() bytes are skipped, so
			// fields must arrive in COMMS order. For "MBL_NO005ABCDE" the loop skips 6 bytes,
			// reads "005" and stores MBL_NO = "ABCDE".
			if (checkLen1 >= 5) {
				byte[] bTemp1 = bBody;
				vTag = COMMS[c];

				try {
					keyLen = vTag.length(); //요구키
					curBody += keyLen; //recv (KEY) (LEN) VALUE skip

					byte[] bTemp2 = new byte[3];
					checkRange(bTemp1, curBody, 3);
					System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
					// A non-numeric length ends parsing with TC 003. A negative length, or one
					// that runs past the body, fails checkRange and ends with TC 004.
					int valueLen = Integer.parseInt(new String(bTemp2));

					curBody += 3; //recv KEY (LEN) (VALUE) skip
					checkRange(bTemp1, curBody, valueLen);
					bTemp2 = new byte[valueLen];
					System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);

					String vValue = new String(bTemp2, charsetName);

					returnMap.put(vTag, vValue);

					curBody += valueLen;

				} catch (NumberFormatException ne) {
					returnMap.put("TC", "003");
					returnMap.put("TM", ne.getMessage());
					return returnMap;
				} catch (StringIndexOutOfBoundsException se) {
					returnMap.put("TC", "004");
					returnMap.put("TM", se.getMessage());
					return returnMap;
				} catch (UnsupportedEncodingException uee) {
					returnMap.put("TC", "005");
					returnMap.put("TM", uee.getMessage());
					return returnMap;
				}
				c++;
			} else {
				returnMap.put("TC", "006");
				returnMap.put("TM", "에러처리");
				return returnMap;
			}

		}
		return returnMap;

	}

	/**
	 * Performs the same one-field step as the loop, but stores the key with t appended, so EMP_NO
	 * and 2 give "EMP_NO2". It returns the offset after the value.
	 */
	private int parseSubData(byte[] bTemp1, String vTag, int curBody, int t) {
		try {
			int keyLen = vTag.length(); //요구키
			curBody += keyLen; //recv (KEY) (LEN) VALUE skip

			byte[] bTemp2 = new byte[3];
			checkRange(bTemp1, curBody, 3);
			System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
			int valueLen = Integer.parseInt(new String(bTemp2));

			curBody += 3; //recv KEY (LEN) (VALUE) skip
			checkRange(bTemp1, curBody, valueLen);
			bTemp2 = new byte[valueLen];
			System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);

			String vValue = new String(bTemp2, charsetName);

			returnMap.put(vTag + t, vValue);

			curBody += valueLen;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		return curBody;

	}

	/**
	 * Comparing offset > buf.length - length avoids overflowing offset + length. A 10-byte buffer
	 * with offset 8 and length 3 throws, since 8 > 7.
	 */
	private static void checkRange(byte[] buf, int offset, int length) {
		if (length < 0 || offset < 0 || offset > buf.length - length) {
			throw new StringIndexOutOfBoundsException("length " + length + " at offset " + offset + " exceeds " + buf.length);
		}
	}
}
