package com.obraro.networks.goldenbluevips188.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.obraro.networks.goldenbluevips188.utill.AGLog;
import com.obraro.networks.goldenbluevips188.utill.CommonUtil;

import java.util.Hashtable;
import java.util.Map;

public class smartrgUtil {

	/** <pre> 
     * 1. 개요		
     * 서버에서 넘어오는 에러 메시지를 정의 한다..
     * 2. 처리내용 : 서버에서 넘어오는 에러 메시지를 정의 한다..
     * </pre> 
     */
    public static String[][] errorMessage = { 
		{ "SYSTEM_ERROR","시스템 에러가 발생하였습니다.(SYSTEM_ERROR)",""},
		{ "AUTH_ERROR","아이디 또는 패스워드가 정확하지 않습니다.(AUTH_ERROR)"},
		{ "FORM_ERROR","아이디 또는 패스워드 값을 확인하세요(FORM_ERROR)"},
		
		{ "NOT_INPUT_EMAIL","이메일 형식이 맞지 않습니다.(NOT_INPUT_EMAIL)"},
		{ "NOT_INPUT_NICK_NAME","닉네임 형식이 맞지 않습니다.(NOT_INPUT_NICK_NAME)"},
		{ "NOT_MATCH_PWD","패스워드가 같지 않습니다.(NOT_MATCH_PWD)"},
		{ "NOT_PWD_OVER_4","패스워드의 값이 4자리 이하 입니다.(NOT_PWD_OVER_4)"},
		{ "NOT_INPUT_PWD","패스워드를 입력하지 않았습니다.(NOT_INPUT_PWD)"},
		{ "FORM_ERROR","아이디 또는 패스워드 값을 확인하세요(FORM_ERROR)"},
		{ "NOT_INPUT_AGRREMENT_CHECK","회원 약관에 동의 하지 않았습니다.(NOT_INPUT_AGRREMENT_CHECK)"},
		
		{ "99","예상치 못한 에러가 발생했습니다.(99)"},
		{ "9999","네크워드 상황이 원할하지 않습니다. 다시 시도하세요..(9999)"},
		{ "80","인증된 사용자가 아닙니다.(2)"},
		{ "70","수신된 파라미터 값이 정상적이지 않습니다.(5)"},
		
		{ "60","데이터베이스 처리시 에러가 발생하였습니다.(9)"},
		{ "10","XStream 컨버트 처리시 에러가 발생하였습니다.(10)"},
		{ "11","트위터 계정 인증 에러가 발생하였습니다.(11)"},
		{ "12","페이스북 계정 인증 에러가 발생하였습니다.(12)"},
		{ "13","중복 오류가 발생하였습니다.(13)"},
		{ "14","인증 오류가 발생하였습니다.(14)"},
		{ "15","닉네임 중복 오류가 발생하였습니다.(15)"},
		{ "NAME_DUPLICATE_ERROR","같은 닉네임이 존재 합니다.(NAME_DUPLICATE_ERROR)"},
		{ "16","같은 Email 아이디가 존재 합니다.(15)"},
		{ "17","같은 닉네임이 존재 합니다.(16)"}
	};

	public static void alertDialogShow(Context context, int icon, String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
	}
    
    public static void hideSoftKeyBox(Context context, IBinder token) {
        InputMethodManager inputMethodManager =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(token, 0);
    }
    
	/**
	 * DB Result Map 구조의 데이터 중 "errorCode" 라는 key 값을 찾는다.
	 * @param ht Hashtable
	 * @return errorCode값
	 */
	public static String getErrorCode(Hashtable ht) {
		
		String		retVal  = (String) ht.get("errorCode");

		AGLog.d("******", "retVal =" + retVal );
		AGLog.d("******", "ht =" + ht.toString() );
        
        return retVal; 
	}
    public static Message showMessageCodeView(Context context, String retCode, byte handlerID) {

        Bundle data = new Bundle();
        Message msg = new Message();

    	data.putString("code",retCode);
    	msg.setData(data);
		msg.what = handlerID;        
        return msg;            
	}   

    public static String changeDateView(String _date){
    	StringBuffer sb = new StringBuffer();
    	sb.append(" ");
    	sb.append(_date.substring(5,7));
    	sb.append(".");
    	sb.append(_date.substring(8,10));

    	return sb.toString();
    } 
    /** <pre> 
     * 1. 개요 : HandlerMessage의 What 변수 값을 반환 한다.
     * 2. 처리내용 : 서버에서 넘어오는 에러값을 HandlerMessage의 What 변수 값을 반환 한다.
     * </pre> 
     */
    public static int getHandlerWhat(String arg){
     		
    	int retVal = 0;
    	    	
    	if ( CommonUtil.nullString(arg).equals("")){
    		return retVal;
    	}
	
    	for ( int i=0; i<errorMessage.length; i++ ){
    		if (arg.equals( errorMessage[i][0])){
    			return i;
    		}
    	}
    	return retVal;
     }

    /** <pre> 
     * 1. 개요 : HandlerMessage의 What 변수 값의 메세지를 반환 한다.
     * 2. 처리내용 : 서버에서 넘어오는 에러값을 HandlerMessage의 What 변수 값을 발생 시킬수 있도록 반환 한다.
     * </pre> 
     */
     public static String getHandlerMsg(int arg){
      	return errorMessage[arg][1];
     }

    /** <pre> 
     * 1. 개요 : String에 들어오는 null값을 ""으로 변환하여 반환하는
     * 2. 처리내용 : null값은 ""로 변환 하여 반환 한다. 
     * </pre> 
     */
     public static String isNull(Object arg ){
    	 
    	 try {
    		 /** null이면 에러이므로 null은 ""로 변환하여 반환 한다. */
             if (arg == null){
            	 return "";
             }

         return arg.toString();
		} catch (Exception e) {
			return "";
		}
     }

 	/**
	 * DB Result Map 구조의 데이터 중 "code" 라는 key 값을 찾는다.
	 * @param map Map
	 * @return code값
	 */
	public static String getErrorCode(Map map) {
		
		String		retVal  = "";
		
		if ( map != null ){
			retVal = retVal + map.get("code");
		}
		
		if ("null".equals(retVal))
			retVal = "";

        return retVal;
	}

    public static String getOnlyNumber(String			 str		  )
    {
        StringBuffer sb		= new StringBuffer		 (					      );
        int			 i		= 0;
        char		 chCode = '0';

        for (i = 0; i < str.length(); i++)
        {
            chCode = str.charAt(i);

            if ('0' <= chCode && chCode <= '9')
                sb.append(chCode);
        }

        return sb.toString();
    }

	private static boolean decideSpecialCharactor(char c) {
		boolean result = false;
		int[] startChar ={' ',':','[','{',0x220,0x2b9,0x2c2,0x2e5,0x300,0x2000,0x2190,0x2800,0x3000,0x3200,0xA000,0xF000,0xFE20,0xFE51,0xFF00,0xFF1A,0xFF3B,0xFF5B,0xFFE0};
		int[] endChar ={'/','@','`',0xbf,0x221,0x2bf,0x2df,0x2ee,0x36f,0x20ff,0x27cf,0x28ff,0x303f,0x32ff,0xa4cf,0xf0ff,0xfe4f,0xfe6f,0xff0f,0xff20,0xff40,0xff65,0xffff};
 		
		for(int i=0;i<startChar.length;i++) {
			for(int j=startChar[i];j<=endChar[i];j++) {
				if(c==j) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	//특수문자 제외
	public static boolean checkSpecialCharactor(String sch){
		boolean result = false;
		for(int i=0;i<sch.length();i++) {
			result = decideSpecialCharactor(sch.charAt(i));
			if(result)
				break;
		}
		return result;
	}

    /**<pre>
     * 1. 개요		:기기정보 등록시 앞에 공백문자 붙여줌
     * 2. 처리내용	:기기정보 등록시 앞에 공백문자 붙여줌
     *</pre>
     */
	 public static String createServiceIdNumber(String tokenId)
	 {
		 String svc_token_idx = "";
		 for(int i = tokenId.length(); i < 10; i ++) {
			 svc_token_idx += " ";
		 }
		 svc_token_idx += tokenId;

		 return svc_token_idx;
	 }
}
