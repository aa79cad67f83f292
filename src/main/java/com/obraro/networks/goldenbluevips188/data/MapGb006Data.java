/*
 * Parses one response body into a string map. The EUC-KR bytes are walked with a cursor through
 * the COMMS fields, each laid out as tag name, three-digit byte length and value. A DATA_CNT value
 * starts that many records of three BIZS fields, each read by parseSubData, which stores the value
 * in returnMap and returns the advanced cursor. The map belongs to the instance, so successive
 * calls accumulate into it, and failures add TC and TM codes.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb006Data {
    private static final String TAG = "TAG";
    private static final boolean D = false;
    /**
     * Lengths are counted in bytes of this charset, which is also used to decode every value.
     */
    private final String charsetName = "EUC-KR";
    
    /**
     * Read strictly in this order; DATA_CNT is last, so its records must close the body exactly.
     */
    private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "DATA_CNT"};
    /**
     * Each record holds these three fields, stored as TAG_NO0, STS_TYP_CD0, STS_TYP_CD_NM0 for the
     * first record, and so on.
     */
    private final String[] BIZS = {"TAG_NO", "STS_TYP_CD", "STS_TYP_CD_NM"};
    
    private int index = 0;
    /**
     * Created in the constructor and written by both parsing methods, so one instance returns the
     * same map on every call.
     */
    private HashMap<String, String> returnMap;
    
    public MapGb006Data() {
        returnMap = new HashMap<String, String>();
    }

    /**
     * Parses a body made of fields laid out as tag name, three-digit value length and value (EUC-KR bytes).
     * After DATA_CNT, that many BIZS records follow; their values are stored under tag name + record index.
     */
    public HashMap<String, String> parseBodyData(String body) {
        
        int curBody = 0;
        
        byte[] bBody = null;
        try {
            bBody = body.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            returnMap.put("TC", "001");
            returnMap.put("TM", e.getMessage());
            e.printStackTrace();
        }
        int lenBody  = bBody.length;
        
        int checkLen = lenBody - curBody;
        
        // Codes 001 and 002 separate an empty or too-short body from errors found inside the loop.
        if (checkLen == 0) {
            returnMap.put("TC", "001");
            returnMap.put("TM", "데이터가 없습니다.");
            return returnMap;
        } else if (checkLen < 5) {
            returnMap.put("TC", "002");
            returnMap.put("TM", "길이가 작습니다");
            return returnMap;
        }
        
        String vTag = "";
        String vValue = "";
        int keyLen = 0;
        int valueLen = 0;
        
        int c = 0;
        
        while(true) {
            
            // After each field and its records, fewer than 5 remaining bytes cannot hold another
            // tag and length, so the result is TC 006.
            checkLen = lenBody - curBody;
            
            if (checkLen == 0) {
                break;
            } else if (checkLen < 5) {
                returnMap.put("TC", "006");
                returnMap.put("TM", "에러처리");
                return returnMap;
            }
            
            byte[] bTemp1 = null;
            byte[] bTemp2 = null;
            
            bTemp1 = bBody;
            
            // Trailing bytes after the last record leave c equal to the number of common fields
            // and give TC 006.
            if (c >= COMMS.length) {
                returnMap.put("TC", "006");
                returnMap.put("TM", "에러처리");
                return returnMap;
            }
            vTag = COMMS[c];
            keyLen = vTag.length();
            // The tag name is passed over by length alone; its ASCII characters are one byte each.
            curBody += keyLen;
            
            try {

                bTemp2 = new byte[3];
                System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
                // Example: RSL_CD002OK moves the cursor 6 bytes past the name, reads 2, then
                // copies OK; letters in the length field raise NumberFormatException and give TC
                // 003.
                valueLen = Integer.parseInt(new String(bTemp2));
                // Stops a value running past the end; a length header cut short fails in arraycopy
                // instead, and both cases give TC 004.
                if (valueLen < 0 || valueLen > bTemp1.length - curBody - 3) {
                    throw new IndexOutOfBoundsException("value length " + valueLen);
                }
                curBody +=3;
                
                bTemp2 = new byte[valueLen];
                System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);
                vValue = new String(bTemp2, charsetName);
                returnMap.put(vTag, vValue);
                curBody += valueLen;
                
                // The count must be numeric; an empty value makes parseInt fail with TC 003, and 0
                // reads no records.
                if (vTag.equals("DATA_CNT")) {
                    int iLoop = Integer.parseInt(vValue);
                    for (int t=0; t<iLoop; t++) {
                        for (int y = 0; y < BIZS.length; y++) {
                            vTag = BIZS[y];
                            // The cursor has to be reassigned from the return value, since
                            // parseSubData cannot move the caller's copy.
                            curBody = parseSubData(bTemp1, vTag, curBody, t);
                        }
                    }
                }
                
            } catch (NumberFormatException ne) {
                // Each error returns immediately with the fields read so far and the TC and TM
                // entries.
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
     * Skips vTag's name, reads the three-digit length, copies and stores the value under vTag plus
     * t, and returns the offset after it. Only an encoding error is caught here; a bad length
     * reaches the caller as TC 003 or 004.
     */
    private int parseSubData(byte[] bTemp1, String vTag, int curBody, int t) {
        try {
            int keyLen = vTag.length();
            curBody += keyLen;

            byte[] bTemp2 = new byte[3];
            System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
            int valueLen = Integer.parseInt(new String(bTemp2));
            if (valueLen < 0 || valueLen > bTemp1.length - curBody - 3) {
                throw new IndexOutOfBoundsException("value length " + valueLen);
            }
            curBody +=3;
            
            bTemp2 = new byte[valueLen];
            System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);
            String vValue = new String(bTemp2, charsetName);
            // The index suffix keeps records apart: with DATA_CNT 2, TAG_NO0 and TAG_NO1 are both
            // stored.
            returnMap.put(vTag+t, vValue);
            curBody += valueLen;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return curBody;
    }
}
