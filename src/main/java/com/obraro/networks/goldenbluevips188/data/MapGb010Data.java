/*
 * Parses an EUC-KR response body with two levels of repetition into a string map. parseBodyData
 * reads the COMMS header fields in order with a byte cursor. On DATA_CNT it reads each DDLS row
 * through parseSubData, and after each row's PVD_DATA_CNT it reads that many INFS sub-rows. Every
 * read returns the advanced cursor, so calls must run in exactly this order. Errors are stored as
 * TC and TM in the same map, and the method returns early.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb010Data {
	private static final String TAG = "TAG";
	private static final boolean D = false;
	private final String charsetName = "EUC-KR";
	
	/**
	 * Header fields in wire order; DATA_CNT is last, so the body must end after its rows.
	 */
	private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "SUM_CAPBL_QTY", "SUM_AC_QTY", "SUM_RFID_QTY", "SUM_ANT_IN_QTY", "SUM_SUM_QTY", "SUM_QTY_DIFF", "SUM_DDL_AMT", "SUM_DDL_ENTPR_CNT", "DATA_CNT"};
	/**
	 * Row fields stored as name + row index. PVD_DATA_CNT must stay at index 10 and last, because
	 * the code reads it back as DDLS[10] and its sub-rows follow the whole row.
	 */
	private final String[] DDLS = {"SEQ", "BIZ_NO", "BIZ_NM", "CAPBL_QTY", "AC_QTY", "SL_INST_QTY", "ANTHR_INST_QTY", "SUM_QTY", "QTY_DIFF", "DDL_AMT", "PVD_DATA_CNT"};
	/**
	 * Sub-row fields stored as name + row + "_" + sub-row, e.g. PAYI_DATE1_0.
	 */
	private final String[] INFS = {"BIZ_NOA", "BIZ_KEY_MAN_ID", "PVD_STS_TYP_CD", "PVD_STS_TYP_CD_NM", "PAYI_DATE"};
	
	private int index = 0;
	/**
	 * Shared by both methods and never cleared, so reusing one instance mixes results.
	 */
	private HashMap<String, String> returnMap = new HashMap<String, String>();
	
	public MapGb010Data() {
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
		int checkLen = lenBody - curBody;
		// An empty body gives TC 001 and under 5 bytes gives TC 002. On success no TC is set.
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
			// Only an exact end of body stops the loop. A short remainder or an extra field gives
			// TC 006.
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
				// Example: SEQ002ab advances 3 + 3 + 2 bytes and stores ab under SEQ.
				int valueLen = Integer.parseInt(new String(bTemp2));
				curBody += bTemp2.length;
				
				bTemp2 = new byte[valueLen];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				String vValue = new String(bTemp2, charsetName);
				returnMap.put(vTag, vValue);
				curBody += bTemp2.length;
				
				if(vTag.equals("DATA_CNT")) {
					// An empty DATA_CNT value skips the rows. Without this check
					// Integer.parseInt("") would throw and yield TC 003.
					if(valueLen > 0) {
						int iLoop = Integer.parseInt(vValue);
						for(int t=0; t<iLoop; t++) {
							for(int u=0; u<DDLS.length; u++) {
								vTag = DDLS[u];
								curBody = parseSubData(bTemp1, vTag, curBody, Integer.toString(t));
								if(vTag.equals("PVD_DATA_CNT")) {
									// The count is read back from the map entry just stored for
									// this row. A count of 3 reads 15 INFS fields before the next
									// DDLS row.
									int i2Loop = Integer.parseInt(returnMap.get(DDLS[10] + t));
									for(int x=0; x<i2Loop; x++) {
										for(int y=0; y<INFS.length; y++) {
											vTag = INFS[y];
											curBody = parseSubData(bTemp1, vTag, curBody, Integer.toString(t) + "_" + Integer.toString(x));
										}
									}
								}
							}
						}
					}
				}
				
			} catch (NumberFormatException ne) {
				// Number and range errors from parseSubData propagate to here as TC 003 and TC
				// 004.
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
	 * Reads one tag-length-value field at curBody, stores it under vTag + t and returns the
	 * advanced cursor. Only encoding errors are caught here.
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
