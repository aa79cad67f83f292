/*
 * Plain data holder with a getter and setter for each field, grouped by comment into lower-table
 * and main-table values. The field names match column-style keys such as WHSA_NM, which
 * InfoTracking also reads from its response map.
 */
package com.obraro.networks.goldenbluevips188.vo;

public class ProductVo {

	private static final String TAG = "TAG";
	
// 하부 테이블
	private String WHSA_ID;
	private String WHSA_NM;
	private String WHSA_TEL_NO;
	private String WHSA_BIZER_NO;
	/**
	 * The count is kept as a String like the other fields, so any numeric use has to parse it;
	 * every field stays null until it is set.
	 */
	private String DATA_CNT;

// 메인 테이블	
	private String TAG_ENTPR_NO;
	/**
	 * These main-table values are separate from the WHSA group, and no method here links or checks
	 * the two groups against each other.
	 */
	private String TAG_PRD_NO;
	private String TAG_PRD_NM;


	
	public String getWHSA_ID() {
		return WHSA_ID;
	}
	public void setWHSA_ID(String wHSA_ID) {
		WHSA_ID = wHSA_ID;
	}
	public String getWHSA_NM() {
		return WHSA_NM;
	}
	public void setWHSA_NM(String wHSA_NM) {
		WHSA_NM = wHSA_NM;
	}
	public String getWHSA_TEL_NO() {
		return WHSA_TEL_NO;
	}
	public void setWHSA_TEL_NO(String wHSA_TEL_NO) {
		WHSA_TEL_NO = wHSA_TEL_NO;
	}
	public String getWHSA_BIZER_NO() {
		return WHSA_BIZER_NO;
	}
	public void setWHSA_BIZER_NO(String wHSA_BIZER_NO) {
		WHSA_BIZER_NO = wHSA_BIZER_NO;
	}
	public String getDATA_CNT() {
		return DATA_CNT;
	}
	public void setDATA_CNT(String dATA_CNT) {
		DATA_CNT = dATA_CNT;
	}
	public String getTAG_ENTPR_NO() {
		return TAG_ENTPR_NO;
	}
	public void setTAG_ENTPR_NO(String tAG_ENTPR_NO) {
		TAG_ENTPR_NO = tAG_ENTPR_NO;
	}
	public String getTAG_PRD_NO() {
		return TAG_PRD_NO;
	}
	public void setTAG_PRD_NO(String tAG_PRD_NO) {
		TAG_PRD_NO = tAG_PRD_NO;
	}
	public String getTAG_PRD_NM() {
		return TAG_PRD_NM;
	}
	public void setTAG_PRD_NM(String tAG_PRD_NM) {
		TAG_PRD_NM = tAG_PRD_NM;
	}

}
