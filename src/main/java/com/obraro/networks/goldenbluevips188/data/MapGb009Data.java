/*
 * Parses an EUC-KR response body into a string map: header fields followed by a repeated list of
 * rows. parseBodyData reads the COMMS fields in order as tag, three-digit length and value. On
 * DATA_CNT it calls parseSubData for every field of every row, threading the returned cursor
 * through each call. Errors become TC and TM entries in the same map, and the method returns
 * early.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb009Data {
	private static final String TAG = "TAG";
	private static final boolean D = false;
	private final String charsetName = "EUC-KR";
	
	/**
	 * DATA_CNT is last, so its rows close the body and nothing may follow them.
	 */
	private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "SUM_RFID_QTY", "SUM_AC_QTY", "SUM_QTY_DIFF", "SUM_ACHV_RT", "SUM_PGS_ENTPR_CNT", "DATA_CNT"};
	
	/**
	 * Ten fields per row, stored as name + row index, e.g. BIZ_NM2 for row 2.
	 */
	private final String[] BIZS = {"SEQ", "BIZ_NO", "BIZ_NM", "AR_ID", "SIDO", "SIGUNGU", "AC_QTY", "SL_INST_QTY", "QTY_DIFF", "ACHV_RT"};
	
	private int index = 0;
	/**
	 * Shared across both methods and never cleared between calls on one instance.
	 */
	private HashMap<String, String> returnMap = new HashMap<String, String>();
	
	public MapGb009Data() {
	}
	
	public HashMap<String, String> parseBodyData(String body) {
		int curBody = 0;
		
		byte[] bBody = null;
		try {
			bBody = body.getBytes(charsetName);
		} catch(UnsupportedEncodingException uee) {
			returnMap.put("TC", "001");
			returnMap.put("TM", uee.getMessage());
			uee.printStackTrace();
		}
		
		int lenBody = bBody.length;
		// An empty body gives TC 001 and under 5 bytes gives TC 002. Success leaves no TC entry.
		int checkLen = lenBody - curBody;
		if(checkLen == 0) {
			returnMap.put("TC", "001");
			returnMap.put("TM", "데이터가 없습니다.");
			return returnMap;
		} else if(checkLen < 5) {
			returnMap.put("TC", "002");
			returnMap.put("TM", "길이가 작습니다");
			return returnMap;
		}
		
		int c = 0;
		while(true) {
			// Only an exact end of body breaks the loop. A remainder under 5 bytes, or more fields
			// than COMMS holds, gives TC 006.
			checkLen = lenBody - curBody;
			if(checkLen == 0) {
				break;
			} else if(checkLen < 5) {
				returnMap.put("TC", "006");
				returnMap.put("TM", "에러처리");
				return returnMap;
			}
			
			byte[] bTemp1 = bBody;
			if(c >= COMMS.length) {
				returnMap.put("TC", "006");
				returnMap.put("TM", "에러처리");
				return returnMap;
			}
			String vTag = COMMS[c];
			int keyLen = vTag.length();
			curBody += keyLen;
			
			try {
				byte[] bTemp2 = new byte[3];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				// The three-digit prefix counts EUC-KR bytes: SUM_AC_QTY00412 advances 10 + 3 + 4
				// bytes and stores SUM_AC_QTY as 12 followed by the next two bytes.
				int valueLen = Integer.parseInt(new String(bTemp2));
				curBody += bTemp2.length;
				
				bTemp2 = new byte[valueLen];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				String vValue = new String(bTemp2, charsetName);
				returnMap.put(vTag, vValue);
				curBody += bTemp2.length;
				
				if(vTag.equals("DATA_CNT")) {
					// DATA_CNT gives the row count, and each row is read in BIZS order. A count of
					// 2 reads 20 fields, keyed SEQ0 through ACHV_RT1.
					int iLoop = Integer.parseInt(vValue);
					for(int x=0; x<iLoop; x++) {
						for(int y=0; y<BIZS.length; y++) {
							vTag = BIZS[y];
							curBody = parseSubData(bTemp1, vTag, curBody, Integer.toString(x));
						}
					}
				}
				
			} catch (NumberFormatException ne) {
				// parseSubData lets number and range errors propagate, so a bad row field also
				// ends here with TC 003 or TC 004.
				returnMap.put("TC", "003");
				returnMap.put("TM", ne.getMessage());
				return returnMap;
			} catch (IndexOutOfBoundsException se) {
				returnMap.put("TC", "004");
				returnMap.put("TM", se.getMessage());
				return returnMap;
			} catch (UnsupportedEncodingException uee) {
				returnMap.put("TC", "005");
				returnMap.put("TM", uee.getMessage());
				return returnMap;
			}
			
			c++;
		}
		
		return returnMap;
	}
	
	/**
	 * Reads one tag-length-value field at curBody, stores it under vTag + t and returns the new
	 * cursor position, which the caller must keep.
	 */
	private int parseSubData(byte[] bTemp1, String vTag, int curBody, String t) {
		try {
			int keyLen = vTag.length();
			curBody += keyLen;
			
			byte[] bTemp2 = new byte[3];
			System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
			int valueLen = Integer.parseInt(new String(bTemp2));
			curBody += bTemp2.length;
			
			bTemp2 = new byte[valueLen];
			System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
			String vValue = new String(bTemp2, "EUC-KR");
			returnMap.put(vTag+t, vValue);
			curBody += bTemp2.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return curBody;
	}
}
