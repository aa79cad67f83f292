/*
 * Parses one response body into a string map by walking its EUC-KR bytes with a cursor. Each
 * common field in COMMS is laid out as tag name, three-digit byte length and value. A non-empty
 * DATA_CNT, WHSA_DATA_CNT or KEY_MAN_DATA_CNT is followed in place by that many records of BIZS,
 * WHSAS or KEYMANS fields. parseSubData reads those record fields one at a time and stores each
 * under its tag name plus the record index. The map is a field built in the constructor, so one
 * instance fills and returns the same map on every call; TC and TM keys mark failure.
 */
package com.obraro.networks.goldenbluevips188.data;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb004Data {
    private static final String TAG = "TAG";
    private static final boolean D = true;
    /**
     * Input is encoded and values decoded with this charset, so length headers count EUC-KR bytes.
     */
    private final String charsetName = "EUC-KR";
    
    /**
     * Fixed read order; each count field must come directly before its own records, and the
     * records must end before the next common field.
     */
    private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "DATA_CNT", "WHSA_DATA_CNT", "KEY_MAN_DATA_CNT"};
    private final String[] BIZS = {"BIZ_NO", "BIZ_NM", "BIZ_BIZER_NO", "RPSER_NM", "TEL_NO", "AR_ID", "AR_NM", "BIZ_ADDR", "EMP_NO", "CAPBL_QTY", "AC_QTY"};
    private final String[] WHSAS = {"BIZ_NOB", "WHSA_NO", "WHSA_NM", "WHSA_TEL_NO", "WHSA_BIZER_NO"};
    /**
     * Includes MBL_NO, but record keys carry an index suffix such as MBL_NO0, so they do not
     * overwrite the common MBL_NO.
     */
    private final String[] KEYMANS = {"BIZ_KEY_MAN_ID", "BIZ_NOA", "BIZ_NMA", "KEY_MAN_NM", "RCPENT", "RCP_TYP_CD", "RCP_TYP_CD_NM", "BN_TYP_CD", "BN_TYP_CD_NM", "ACN_NO", "MBL_NO"};
    
    private int index = 0;
    /**
     * Shared by parseBodyData and parseSubData: parseSubData writes values here and hands back
     * only the new cursor.
     */
    private HashMap<String, String> returnMap;  
    
    public MapGb004Data() {
        returnMap = new HashMap<String, String>();
    }

    /**
     * Parses a body made of fields laid out as tag name, three-digit value length and value (EUC-KR bytes).
     * Each non-empty count field is followed by that many records of the matching tag list.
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
        
        // Before any field is read, an empty body gives TC 001 and a body under five bytes gives
        // TC 002.
        if (checkLen == 0) {
            returnMap.put("TC", "001");
            returnMap.put("TM", "데이터가 없습니다.");
            return returnMap;
        } else if (checkLen < 5) {
            returnMap.put("TC", "002");
            returnMap.put("TM", "길이가 작습니다");
            return returnMap;
        }
        
        int c = 0;
        while(true) {
            String vTag = "";
            String vValue = "";
            
            checkLen = lenBody - curBody;
            // At this log line and the next, vTag and vValue still hold the empty strings set at
            // the top of the pass, so only checkLen is informative.
            Log.i("TAG", "---------HashMapData Log1 vTag = " + vTag + " vValue = " + vValue + "checkLen" + checkLen);
            
            // A clean end needs the cursor exactly at the end of a complete field; a tail under 5
            // bytes gives TC 006.
            if (checkLen == 0) {
                break;
            } else if (checkLen < 5) {
                returnMap.put("TC", "006");
                returnMap.put("TM", "에러처리");
                return returnMap;
            }
            
            byte[] bTemp1 = null;
            
            bTemp1 = bBody;
            Log.i("TAG", "---------HashMapData Log2 vTag = " + vTag + " vValue = " + vValue + "checkLen" + checkLen);
            // Bytes left after KEY_MAN_DATA_CNT and its records end with TC 006.
            if (c >= COMMS.length) {
                returnMap.put("TC", "006");
                returnMap.put("TM", "에러처리");
                return returnMap;
            }
            vTag = COMMS[c];
            int keyLen = vTag.length();
            Log.i("TAG", "---------HashMapData Log3 vTag = " + vTag + " vValue = " + vValue + "checkLen" + checkLen);
            // Skips the tag name by its character count without checking its bytes; this matches
            // the byte count because all the names are ASCII.
            curBody += keyLen;

            try {

                byte[] bTemp2 = new byte[3];
                System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
                int valueLen = Integer.parseInt(new String(bTemp2));
                // Guards the value copy. A three-digit header cut short throws from arraycopy
                // instead, which is also an IndexOutOfBoundsException, so both end as TC 004.
                if (valueLen < 0 || valueLen > bTemp1.length - curBody - 3) {
                    throw new IndexOutOfBoundsException("value length " + valueLen);
                }
                curBody +=3;
                
                bTemp2 = new byte[valueLen];
                System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);
                vValue = new String(bTemp2, charsetName);
                Log.i("TAG", "---------SAMPLE vTag = " + vTag + " vValue = " + vValue);
                returnMap.put(vTag, vValue);
                curBody += valueLen;
                
                // The valueLen > 0 test lets an empty count pass with no records instead of
                // failing in parseInt. Example: the bytes DATA_CNT00202 give a count of 2, after
                // which 22 sub-fields are read, stored as BIZ_NO0 through AC_QTY0 and then BIZ_NO1
                // through AC_QTY1.
                if (vTag.equals("DATA_CNT") && valueLen > 0) {
                    int iLoop = Integer.parseInt(vValue);
                    for (int t=0; t<iLoop; t++) {
                        for (int y = 0; y < BIZS.length; y++) {
                            vTag = BIZS[y];
                            // The returned offset must be assigned back; otherwise the next
                            // sub-field would be read from the old position.
                            curBody = parseSubData(bTemp1, vTag, curBody, t);
                        }
                    }
                } else if (vTag.equals("WHSA_DATA_CNT") && valueLen > 0) {
                    int iLoop = Integer.parseInt(vValue);
                    for (int t=0; t<iLoop; t++) {
                        for (int y = 0; y < WHSAS.length; y++) {
                            vTag = WHSAS[y];
                            curBody = parseSubData(bTemp1, vTag, curBody, t);
                        }
                    }
                } else if (vTag.equals("KEY_MAN_DATA_CNT") && valueLen > 0) {
                    int iLoop = Integer.parseInt(vValue);
                    for (int t=0; t<iLoop; t++) {
                        for (int y = 0; y < KEYMANS.length; y++) {
                            vTag = KEYMANS[y];
                            curBody = parseSubData(bTemp1, vTag, curBody, t);
                        }
                    }
                }
                
            } catch (NumberFormatException ne) {
                // Any failure, including one thrown inside parseSubData, returns at once with the
                // fields stored so far plus TC and TM.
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
     * Reads one record field at the cursor. It skips the tag name, reads the three-digit length,
     * stores the value under vTag plus t and returns the offset just past the value.
     * NumberFormatException and IndexOutOfBoundsException are not caught here, so they reach the
     * parseBodyData handlers (TC 003 and 004). Only an encoding failure is caught, and that
     * returns a cursor past the length digits but before the value.
     */
    private int parseSubData(byte[] bTemp1, String vTag, int curBody, int t) {
        try {
            int keyLen = vTag.length();
            curBody += keyLen;

            byte[] bTemp2 = new byte[3];
            System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
            // Logs the raw three length digits, not the value.
            Log.i("TAG", "---------parseSubData vTag = " + vTag + " vValue = " + new String(bTemp2));
            int valueLen = Integer.parseInt(new String(bTemp2));
            if (valueLen < 0 || valueLen > bTemp1.length - curBody - 3) {
                throw new IndexOutOfBoundsException("value length " + valueLen);
            }
            curBody +=3;
            
            bTemp2 = new byte[valueLen];
            System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);
            String vValue = new String(bTemp2, charsetName);
            returnMap.put(vTag+t, vValue);
            curBody += valueLen;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return curBody;
    }
}
