/*
 * Holds a result code and message along with one employee's details as mutable String fields, each
 * with a plain getter and setter. Every field starts null, and no method depends on another, so
 * calls may come in any order.
 */
package com.obraro.networks.goldenbluevips188.vo;

public class Costmerdataclass {

	private static final boolean D = false;
	private static final String TAG = "TAG";

	/**
	 * These result fields share names with BizInfoVo's but belong to a separate class, and nothing
	 * copies values between the two.
	 */
	private String MBL_NO;
	private String ML ;
	private String PK ;
	private String RSL_CD ;
	private String RSL_MSG ;

	private String EMP_NO ;
	private String EMP_NM ;
	private String BR_NM ;
	private String PST_NM ;

	/**
	 * AUTH_TYP_CD and AUTH_TYP_NM are set separately, and nothing checks that they match.
	 */
	private String AUTH_TYP_CD ;
	private String AUTH_TYP_NM ;
	
	/**
	 * DEAL_ENTPR_CNT is a String, so it is neither parsed nor range-checked here.
	 */
	private String DEAL_ENTPR_CNT ;

	public String getMBL_NO() {
		return MBL_NO;
	}
	public void setMBL_NO(String mBL_NO) {
		MBL_NO = mBL_NO;
	}
	public String getML() {
		return ML;
	}
	public void setML(String mL) {
		ML = mL;
	}
	public String getPK() {
		return PK;
	}
	public void setPK(String pK) {
		PK = pK;
	}
	public String getRSL_CD() {
		return RSL_CD;
	}
	public void setRSL_CD(String rSL_CD) {
		RSL_CD = rSL_CD;
	}
	public String getRSL_MSG() {
		return RSL_MSG;
	}
	public void setRSL_MSG(String rSL_MSG) {
		RSL_MSG = rSL_MSG;
	}
	public String getEMP_NO() {
		return EMP_NO;
	}
	public void setEMP_NO(String eMP_NO) {
		EMP_NO = eMP_NO;
	}
	public String getEMP_NM() {
		return EMP_NM;
	}
	public void setEMP_NM(String eMP_NM) {
		EMP_NM = eMP_NM;
	}
	public String getBR_NM() {
		return BR_NM;
	}
	public void setBR_NM(String bR_NM) {
		BR_NM = bR_NM;
	}
	public String getPST_NM() {
		return PST_NM;
	}
	public void setPST_NM(String pST_NM) {
		PST_NM = pST_NM;
	}
	public String getAUTH_TYP_CD() {
		return AUTH_TYP_CD;
	}
	public void setAUTH_TYP_CD(String aUTH_TYP_CD) {
		AUTH_TYP_CD = aUTH_TYP_CD;
	}
	public String getAUTH_TYP_NM() {
		return AUTH_TYP_NM;
	}
	public void setAUTH_TYP_NM(String aUTH_TYP_NM) {
		AUTH_TYP_NM = aUTH_TYP_NM;
	}
	public String getDEAL_ENTPR_CNT() {
		return DEAL_ENTPR_CNT;
	}
	public void setDEAL_ENTPR_CNT(String dEAL_ENTPR_CNT) {
		DEAL_ENTPR_CNT = dEAL_ENTPR_CNT;
	}

}
