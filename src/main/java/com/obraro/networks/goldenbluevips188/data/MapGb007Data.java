/*
 * Parses an EUC-KR, fixed-layout response body into a flat string map. parseBodyData moves a byte
 * cursor through the body, reading each header field in COMMS order as a tag of the expected
 * name's length, a three-digit length, and that many value bytes. When it reaches DATA_CNT it
 * hands the cursor to parseSubData for every nested group and row, which store their values under
 * suffixed keys. Errors are reported by putting TC and TM entries into the same map and returning
 * early.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb007Data {
	private static final String TAG = "TAG";
	private static final boolean D = false;
	private final String charsetName = "EUC-KR";
	
	/**
	 * Header fields in wire order. DATA_CNT is last, so the nested groups follow it and the body
	 * must end right after them.
	 */
	private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "SUM_RFID_QTY", "SUM_AC_QTY", "SUM_QTY_DIFF", "SUM_ACHV_RT", "SL_INST_SUM_QTY", "DATA_CNT"};
	
	private final String[] INDATA = {"INST_DATE", "DATA_LIST_CNT"};
	/**
	 * Per-row fields, read in this order for each row of a group. Keys become name + group + "_" +
	 * row, e.g. PRD_ID0_1 for group 0, row 1.
	 */
	private final String[] BIZS = {"PRD_ID", "PRD_NM", "PRD_BON", "BIZ_NO", "BIZ_NM", "RL_SL_BIZ_NO", "RL_SL_BIZ_NM", "RL_INST_DATE", "BOX_QTY", "PURPOS_TYP_CD", "PURPOS_TYP_CD_NM", "VOL", "STS_TYP_CD", "STS_TYP_CD_NM", "SL_INQ_RSL", "TAG_NO", "SL_INST_ID", "WHSA_NO", "WHSA_NM", "SL_INQ_RSL_YN"};
	
	private int index = 0;
	/**
	 * Shared by parseBodyData and parseSubData and never cleared, so a second call on the same
	 * instance adds to the first call's entries.
	 */
	private HashMap<String, String> returnMap = new HashMap<String, String>();
	
	public MapGb007Data() {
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
		// An empty body gives TC 001 and fewer than 5 bytes gives TC 002. On success no TC entry
		// is put.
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
			// The loop ends only when the cursor lands exactly on the last byte. Fewer than 5
			// leftover bytes, or more fields than COMMS lists, give TC 006.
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
			// The tag bytes are skipped by the expected name's length, not compared, so the body
			// must follow COMMS order exactly.
			curBody += keyLen;
			
			try {
				byte[] bTemp2 = new byte[3];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				// Example: MBL_NO005ABCDE moves the cursor 6 + 3 + 5 = 14 bytes and maps MBL_NO to
				// ABCDE. The length counts EUC-KR bytes, not characters.
				int valueLen = Integer.parseInt(new String(bTemp2));
				curBody += bTemp2.length;
				
				bTemp2 = new byte[valueLen];
				System.arraycopy(bTemp1, curBody, bTemp2, 0, bTemp2.length);
				String vValue = new String(bTemp2, charsetName);
				returnMap.put(vTag, vValue);
				curBody += bTemp2.length;
				
				// DATA_LIST_CNT
				if(vTag.equals("DATA_CNT")) {
					int iLoop = Integer.parseInt(vValue);
					int i2Loop = 0;
					// For each group t, INST_DATE and DATA_LIST_CNT are stored as INST_DATEt and
					// DATA_LIST_CNTt. The latter, read back from the map, sets how many rows of
					// BIZS follow.
					for(int t=0; t<iLoop; t++) {
						vTag = INDATA[0];
						curBody = parseSubData(bTemp1, vTag, curBody, Integer.toString(t));
						vTag = INDATA[1];
						curBody = parseSubData(bTemp1, vTag, curBody, Integer.toString(t));
						
						i2Loop = Integer.parseInt(returnMap.get(INDATA[1] + t));
						for(int x=0; x<i2Loop; x++) {
							for(int y=0; y<BIZS.length; y++) {
								vTag = BIZS[y];
								curBody = parseSubData(bTemp1, vTag, curBody, Integer.toString(t) + "_" + Integer.toString(x));
							}
						}
					}
				}
				
			} catch (NumberFormatException ne) {
				// Number and range failures inside parseSubData also land in these handlers,
				// because it only catches encoding errors.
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
	 * advanced cursor. Callers must reassign curBody from the result, and a bad length or a short
	 * buffer throws back to parseBodyData.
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
