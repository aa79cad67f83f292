package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 설 명 : 전송코드 수신데이터 파서 클래스
 * 
 */
public class MapGb014Data {
	private static final boolean D = false;
	private static final String TAG = "TAG";
	
	private final String charsetName = "EUC-KR";
	private final String[] COMMS = {
		"MBL_NO"
		, "RSL_CD"
		, "RSL_MSG"
		, "ML"
		, "SER_NO"
		, "TAG_NO"
		, "WHSA_NM"
		, "STKO_DATE"
	};
	
	private int index = 0;
	private HashMap<String, String> returnMap;
	
	/**
	 * 설 명 : 기본 생성자
	 */
	public MapGb014Data() {
		super();
		// The map lives until Release and is never cleared between parseBodyData calls, so results
		// from calls accumulate.
		returnMap = new HashMap<String, String>();
	}

	/**
	 * 설 명 : 해당 클래스의 해체자
	 * <p>
	 * 내부에 존재하는 HashMap 의 리소스를 반환한다.
	 */
	public void Release() {
		// After this, GetStrValue and parseBodyData fail on the dropped map. Only call them before
		// Release.
		if(returnMap != null) {
			returnMap.clear();
			returnMap = null;
		}
	}
	
	/**
	 * 설 명 : Get String value By Key
	 * <p>
	 * 내부에 존재하는 HashMap 의 String Value 를 전달한다.
	 */
	public String GetStrValue(String strKey) {
		// Returns null for a key that was not parsed, for example when parsing stopped early with
		// a TC code.
		return returnMap.get(strKey);
	}
	
	/**
	 * 설 명 : 수신된 Body 데이터를 파싱한다.
	 * 
	 * @param body
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> parseBodyData(String body) {

		byte[] bBody = null;
		int curBody 	= 0;
		
		try {
			// Field lengths count EUC-KR bytes, not characters, so slicing works on the encoded
			// bytes.
			bBody = body.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			returnMap.put("TC", "001");
			returnMap.put("TM", e.getMessage());
			e.printStackTrace();
		}
		
		final int lenBody 				= bBody.length;
				
		// 만약 길이가 0일 경우 데이터가 없음.
		if((lenBody - curBody) == 0) {
			returnMap.put("TC", "001");
			returnMap.put("TM", "데이터가 없습니다.");
			return returnMap;
		}
		
		// 만약 길이가 5 미만일 경우 길이가 작음.
		if((lenBody - curBody) < 5) {
			returnMap.put("TC", "002");
			returnMap.put("TM", "길이가 작습니다");
			return returnMap;
		}
		
		try {
			int commIdx = 0;
			while(true) {
				// 남은 길이가 0 일 경우 마무리
				if((lenBody - curBody) == 0) {
					break;
				}
				
				// 남은 길이가 5 미만일 경우 에러처리
				if((lenBody - curBody) < 5) {		
					returnMap.put("TC", "006");
					returnMap.put("TM", "에러처리");
					break;
				} 
				
				// 키 이름, 3자리 값 길이, 값 순서로 읽는다
				String vTag = COMMS[commIdx];
				int keyLen = vTag.length();
				// The key name bytes are skipped, not compared, so all eight fields must arrive in
				// COMMS order. For example, "SER_NO00512345" skips 6 bytes, reads length 5 and
				// stores "12345".
				curBody += keyLen;
				byte[] bLen = new byte[3];
				System.arraycopy(bBody, curBody, bLen, 0, 3);
				int valueLen = Integer.parseInt(new String(bLen));
				curBody += 3;
				byte[] bValue = new byte[valueLen];
				System.arraycopy(bBody, curBody, bValue, 0, valueLen);
				String vValue = new String(bValue, charsetName);
				// 입력. #MAP
				returnMap.put(vTag, vValue);
				
				curBody += valueLen;
				
				// A ninth field overflows COMMS and gives TC 004 from the index handler. The eight
				// values already read stay in the map.
				++commIdx;
			}
			
		} catch (NumberFormatException ne) {
			// 만약 숫자형식이 아닐경우 길이 자리에 문자열이 있으므로 에러처리
			returnMap.put("TC", "003");	// 번호 파싱 에러
			returnMap.put("TM", ne.getMessage());
		} catch (IndexOutOfBoundsException se) {
			// 만약 데이터 자리수가 모자랄 경우 배열 인덱스 에러
			returnMap.put("TC", "004");	// Index error
			returnMap.put("TM", se.getMessage());
		} catch (UnsupportedEncodingException uee) {
			// 만약 EUC-KR 이 아닐경우 발생하는 에러
			returnMap.put("TC", "005");	//  unsupport euc-kr
			returnMap.put("TM", uee.getMessage());
		}
	
		return returnMap;
	}

	/**
	 * 설 명 : 수신전문 데이터의 가변부분을 처리한다
	 * 
	 * @return 다음 읽기 위치
	 */
	private int parseSubData(byte[] bSource, String vTag, int curBody, int seq) {

		// Stores under vTag followed by seq, for example "TAG_NO" with 3 gives "TAG_NO3". Only
		// encoding errors are caught here.
		try {
			int keyLen = vTag.length();
			curBody += keyLen;
			byte[] bBuf = new byte[3];
			System.arraycopy(bSource, curBody, bBuf, 0, 3);
			int valueLen = Integer.parseInt(new String(bBuf));
			curBody += 3;
			bBuf = new byte[valueLen];
			System.arraycopy(bSource, curBody, bBuf, 0, valueLen);
			final String vValue = new String(bBuf, charsetName);
			returnMap.put(vTag+seq, vValue);

			curBody += valueLen;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		return curBody;
	}


}
