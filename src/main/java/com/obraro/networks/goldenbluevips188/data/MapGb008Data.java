/*
 * Parses an EUC-KR response body made only of flat tag-length-value fields into a string map.
 * parseBodyData reads the fields in COMMS order with a byte cursor: it skips the expected tag's
 * length, reads a three-digit length, then decodes that many bytes as the value. Failures are
 * reported in the same map under TC and TM, and the method then returns early.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb008Data {
	private static final String TAG = "TAG";
	private static final boolean D = false;
	private final String charsetName = "EUC-KR";
	
	/**
	 * RSL_CD and RSL_MSG appear twice, so the second occurrence overwrites the first in the map. A
	 * body must hold exactly these six fields to finish without TC 006.
	 */
	private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "RSL_CD", "RSL_MSG"};
	
	private int index = 0;
	/**
	 * Never cleared, so calling parseBodyData twice on one instance merges both results.
	 */
	private HashMap<String, String> returnMap = new HashMap<String, String>();
	
	public MapGb008Data() {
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
		// An empty body gives TC 001 and fewer than 5 bytes gives TC 002. No TC entry is put on
		// success.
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
			// Ending requires the cursor to land exactly on the end. A short remainder or a field
			// beyond the six in COMMS gives TC 006.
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
			// The tag itself is skipped by length, not checked against the name.
			curBody += keyLen;
			
			// Inside the read, a non-numeric length gives TC 003, a length running past the body's
			// end gives TC 004, and a decoding failure gives TC 005.
			try {
				byte[] bTemp2 = new byte[3];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				// Three ASCII digits give the value's byte length, e.g. 003 reads the next 3 bytes
				// and moves the cursor past them.
				int valueLen = Integer.parseInt(new String(bTemp2));
				curBody += bTemp2.length;
				
				bTemp2 = new byte[valueLen];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				String vValue = new String(bTemp2, charsetName);
				returnMap.put(vTag, vValue);
				curBody += bTemp2.length;
			} catch (NumberFormatException ne) {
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
	
	@SuppressWarnings("unused")
	private int parseSubData(byte[] bTemp1, String vTag, int curBody, int t) {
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
