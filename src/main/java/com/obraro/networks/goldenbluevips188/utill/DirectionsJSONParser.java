/*
 * Wraps one JSONObject and reads single keys as a long or a String; a missing key, a JSON null or
 * a failed conversion is logged through AGLog and answered with 0 or null instead of an exception.
 */
package com.obraro.networks.goldenbluevips188.utill;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser{
    private JSONObject _json = null;
    
    public DirectionsJSONParser(JSONObject json) {
        this._json = json;
    }    

    public long getLong(String key) {
        if (_json.isNull(key)){
            AGLog.w("JSON : " + key + " Not Exist");
            return 0;
        }
        
        try { 
            // The long is parsed from the key's string form, so a stored "12.5" fails parseLong
            // and yields 0, which callers cannot tell apart from a real 0.
            String val = _json.getString(key);
            if (val == null){
                return 0;
            } else {
                return Long.parseLong(val);
            }
        } catch (NumberFormatException e) {
            AGLog.w(e);
            return 0;
        } catch (JSONException e) {
            AGLog.w(e);
            return 0;
        } 
    }

    public String getString(String key) {
        if (_json.isNull(key)){
            AGLog.w("JSON : " + key + " Not Exist");
            return null;
        }

        try { 
            return _json.getString(key);
        } catch (JSONException e) {
            AGLog.w(e);
            return null;
        } 
    }
}
