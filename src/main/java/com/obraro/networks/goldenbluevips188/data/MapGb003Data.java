/*
 * Turns one response body into a flat string map. The text is encoded to EUC-KR bytes, and a
 * cursor walks the COMMS fields in fixed order, reading each field as its tag name, a three-digit
 * byte length and that many value bytes. When DATA_CNT is read, that many records of the TAGS
 * fields are read in place before the walk moves on. Failure is reported in the same map through
 * TC and TM keys, next to whatever fields were already stored. A new map is built on each call.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MapGb003Data {
    private static final String TAG = "TAG";
    private static final boolean D = false;
    /**
     * Used both to encode the input and to decode each value, so every length in the body counts
     * bytes rather than characters; a two-character Hangul value is sent as length 004.
     */
    private final String charsetName = "EUC-KR";
    
    /**
     * The parser expects these fields in exactly this order, because it skips each tag name by its
     * length instead of matching it.
     */
    private final String[] COMMS = {"MBL_NO", "RSL_CD", "RSL_MSG", "ML", "DATA_CNT"};
    private final String[] TAGS = {"TAG_ENTPR_NO", "TAG_PRD_NO", "TAG_PRD_NM"};
    
    private int index = 0;
    
    public MapGb003Data() {
        
    }

    /**
     * Parses a body made of fields laid out as tag name, three-digit value length and value (EUC-KR bytes).
     * After DATA_CNT, that many TAGS records follow; their values are stored under tag name + record index.
     */
    public HashMap<String, String> parseBodyData(String body) {
        
        // Byte offset into bBody; each field moves it past the tag, the three length digits and
        // the value.
        int curBody = 0;
        HashMap<String, String> returnMap = new HashMap<String, String>();
        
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
        
        // These checks run before the loop so that an empty or very short body gets its own codes,
        // 001 or 002, instead of the in-loop 006.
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
            int iLoop;
            
            // The loop ends cleanly only when the cursor lands exactly on the end after a whole
            // field; a leftover tail under 5 bytes gives TC 006.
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
            
            // Bytes left after DATA_CNT and its records push c past the last common field, and
            // that ends with TC 006.
            if (c >= COMMS.length) {
                returnMap.put("TC", "006");
                returnMap.put("TM", "에러처리");
                return returnMap;
            }
            vTag = COMMS[c];
            keyLen = vTag.length();
            // Tag bytes are skipped, not compared, so a field sent out of order is stored under
            // the wrong key; the names are ASCII, so character length equals byte length.
            curBody += keyLen;

            try {
                bTemp2 = new byte[3];
                System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
                // Example: for the bytes MBL_NO003ABC from offset 0, the cursor moves to 6, reads
                // 003, moves to 9, copies 3 bytes and ends at 12; a non-digit length goes to TC
                // 003.
                valueLen = Integer.parseInt(new String(bTemp2));
                // Rejects a length that runs past the end. A cut-off three-digit header throws
                // from arraycopy instead, which is also an IndexOutOfBoundsException, so both
                // cases end as TC 004.
                if (valueLen < 0 || valueLen > bTemp1.length - curBody - 3) {
                    throw new IndexOutOfBoundsException("value length " + valueLen);
                }
                curBody +=3;
                
                bTemp2 = new byte[valueLen];
                System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);
                vValue = new String(bTemp2, charsetName);
                returnMap.put(vTag, vValue);
                curBody += valueLen;
                
                if (vTag.equals("DATA_CNT")) {
                    // An empty or non-numeric DATA_CNT makes parseInt throw, which gives TC 003.
                    iLoop = Integer.parseInt(vValue);
                    for (int t=0; t<iLoop; t++) {
                        for (int y = 0; y < TAGS.length; y++) {
                            vTag = TAGS[y];
                            
                            keyLen = vTag.length();
                            curBody += keyLen;

                            bTemp2 = new byte[3];
                            System.arraycopy(bTemp1, curBody, bTemp2, 0, 3);
                            valueLen = Integer.parseInt(new String(bTemp2));
                            if (valueLen < 0 || valueLen > bTemp1.length - curBody - 3) {
                                throw new IndexOutOfBoundsException("value length " + valueLen);
                            }
                            curBody +=3;
                            
                            bTemp2 = new byte[valueLen];
                            System.arraycopy(bTemp1, curBody, bTemp2, 0, valueLen);
                            vValue = new String(bTemp2, charsetName);
                            // The record index t is appended to the key, so the first record gives
                            // TAG_ENTPR_NO0, TAG_PRD_NO0 and TAG_PRD_NM0.
                            returnMap.put(vTag+t, vValue);
                            curBody += valueLen;
                        }
                    }
                }
            } catch (NumberFormatException ne) {
                // Each failure returns at once, keeping the fields parsed so far along with TC and
                // TM.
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
            
            // c advances only after a common field and any records it introduced have been fully
            // read.
            c++;
        }
        
        return returnMap;
    }
}
