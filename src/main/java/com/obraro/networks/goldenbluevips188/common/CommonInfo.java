/*
 * Holds preference key names, a debug switch, the package name and the server endpoint URLs as
 * static fields.
 */
package com.obraro.networks.goldenbluevips188.common;

/**
 * Smart RG 전역변수 
 */
public class CommonInfo {
	
	// 단말 정보 관련

	public static final String TELEPHONY_SERVICE = "phone";

	// 사용자 정보 관련
	public static final String PF_UID 			= "userid";		// ID
	/**
	 * The PF_ constants are key strings; the trailing comments name the value each one labels.
	 */
	public static final String PF_PWD 			= "userpwd";	// Password
	public static final String PF_AUTOLOGIN 	= "autologin";	// remember Id?
	public static final String PF_EMP_NO 		= "empno";		// userno
	public static final String PF_EMP_NM 		= "empnm";		// username
	public static final String PF_AUTH_TYP_CD 	= "auth_typ_cd";// authority
	public static final String PF_SYNC_DATE 	= "syncdate";	// sync date


	/**
	 * A compile-time constant, so its value is inlined into every class that reads it.
	 */
	public static final boolean IS_DEBUG = true; //debug value
	public static final String SMARTRG_PACKNAME		= "com.obraro.networks.goldenbluevips";
	/**
	 * Read once when the class initialises; without the server.url system property, the built-in
	 * default host is used.
	 */
	public static String server_url = System.getProperty("server.url", "http://app.host.example:8081"); // -Dserver.url points the app at another server
	/**
	 * A complete address of its own that does not follow server_url.
	 */
	public static final String urlPath_startUp 				= "http://203.0.113.10:9125/noti/Tonghago/getStartUp.json";
	/**
	 * Each path below is concatenated during class initialisation, so later assignments to
	 * server_url do not change them. The property must be set before this class is first used.
	 */
	public static final String urlPath_login 				= server_url + "/GBOIS/IF_GB_002.jsp";
	public static final String urlPath_IF_GB_003 			= server_url + "/GBOIS/IF_GB_003.jsp";
	public static final String urlPath_IF_GB_004 			= server_url + "/GBOIS/IF_GB_004.jsp";
	public static final String urlPath_IF_GB_005 			= server_url + "/GBOIS/IF_GB_005.jsp";
	public static final String urlPath_IF_GB_006 			= server_url + "/GBOIS/IF_GB_006.jsp";
	public static final String urlPath_IF_GB_007 			= server_url + "/GBOIS/IF_GB_007.jsp";
	public static final String urlPath_IF_GB_008 			= server_url + "/GBOIS/IF_GB_008.jsp";
	public static final String urlPath_IF_GB_009 			= server_url + "/GBOIS/IF_GB_009.jsp";
	public static final String urlPath_IF_GB_010 			= server_url + "/GBOIS/IF_GB_010.jsp";
	public static final String urlPath_IF_GB_011 			= server_url + "/GBOIS/IF_GB_011.jsp";
	public static final String urlPath_IF_GB_012 			= server_url + "/GBOIS/IF_GB_012.jsp";
	public static final String urlPath_IF_GB_013 			= server_url + "/GBOIS/IF_GB_013.jsp";
	public static final String urlPath_IF_GB_014 			= server_url + "/GBOIS/IF_GB_014.jsp";

}
