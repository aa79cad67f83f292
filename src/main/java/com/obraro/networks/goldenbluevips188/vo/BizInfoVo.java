/*
 * Holds business-lookup data as mutable String fields, each with a matching getter and setter,
 * plus one list of nested rows of the same type. Every field starts null and changes only through
 * its own setter. No method reads or combines another field, so setters may be called in any order
 * and nothing is computed here. Even the *_CNT, *_QTY, *_AMT and date fields are Strings, so no
 * parsing, validation or arithmetic happens in this class. ARRBIZINFO lets one instance carry
 * further BizInfoVo rows, which may nest.
 */
package com.obraro.networks.goldenbluevips188.vo;

import java.util.ArrayList;

public class BizInfoVo {

	/**
	 * MBL_NO, ML, PK, RSL_CD and RSL_MSG are stored exactly as passed in. No method checks RSL_CD,
	 * so a result code and its message can disagree if only one of them is set.
	 */
	private String MBL_NO	;
	private String ML 		;
	private String PK 		;
	private String RSL_CD 	;
	private String RSL_MSG 	;

	// 사업자 리스트
	private String DATA_CNT 	;
	/**
	 * BIZ_NO is independent of BIZ_NOA, BIZ_NOB and RL_SL_BIZ_NO: setting one never fills or
	 * clears another, so a caller that needs them equal must set each one.
	 */
	private String BIZ_NO 		;
	private String BIZ_NM 		;
	private String BIZ_BIZER_NO ;
	private String RPSER_NM 	;
	private String TEL_NO 		;
	private String AR_ID 		;
	private String AR_NM 		;
	private String BIZ_ADDR 	;
	private String EMP_NO 		;
	private String EVENT_DATA 	;
	/**
	 * CAPBL_QTY and AC_QTY are Strings, so a value such as "12" stays text and no sum or
	 * comparison is done in this class.
	 */
	private String CAPBL_QTY 	;
	private String AC_QTY 		;
	// 재고이관
	private String WHSA_DATA_CNT 	;
	/**
	 * Fields from every group live side by side on one object, so a single instance may carry
	 * values from several groups at once, and setting one group never resets another.
	 */
	private String WHSA_NM 			;
	private String BIZ_NOB 			;
	private String WHSA_NO 			;
	private String WHSA_TEL_NO 		;
	private String WHSA_BIZER_NO 	;
	// 핵심인력
	private String KEY_MAN_DATA_CNT ;
	/**
	 * KEY_MAN and KEY_MAN_NM have separate setters, and neither value is derived from the other.
	 */
	private String KEY_MAN 			;
	private String BIZ_KEY_MAN_ID 	;
	private String BIZ_NOA 			;
	private String BIZ_NMA 			;
	private String KEY_MAN_NM 		;

	// RFID 개표내역
	private String RCPENT ;
	private String PRD_ID ;
	private String PRD_NM ;
	private String PRD_BON ;
	private String BOX_QTY ;
	/**
	 * Each *_TYP_CD field has a matching *_TYP_CD_NM field. The two are set separately, and
	 * nothing here checks that a name belongs to its code.
	 */
	private String PURPOS_TYP_CD ;
	private String PURPOS_TYP_CD_NM ;
	private String VOL ;
	private String STS_TYP_CD ;
	private String STS_TYP_CD_NM ;
	private String TAG_NO ;
	private String RL_SL_BIZ_NO ;
	private String RL_SL_BIZ_NM ;
	private String RL_INST_DATE ;

	private String SL_INST_ID	 ;

	// 서비스 접수내역
	private String SL_INQ_RSL 		;
	private String INST_DATE 		;
	/**
	 * SL_INQ_RSL_YN is a String rather than a boolean, so it accepts any text or null, and no
	 * value is checked here.
	 */
	private String SL_INQ_RSL_YN 	;
	private String RCP_TYP_CD 		;
	private String RCP_TYP_CD_NM 	;
	private String BN_TYP_CD 		;
	private String BN_TYP_CD_NM 	;

	private String ACN_NO 	;
	private String SEQ 		;
	private String SIDO 	;
	private String SIGUNGU 	;

	/**
	 * QTY_DIFF and ACHV_RT are not computed from SL_INST_QTY or any other quantity; they hold
	 * whatever was last set. For example, QTY_DIFF stays "5" even if both quantities are later
	 * changed.
	 */
	private String SL_INST_QTY 	;
	private String QTY_DIFF 	;
	private String ACHV_RT 		;

	/**
	 * The SUM_* fields are not totals built in this class. Setting CAPBL_QTY on many rows never
	 * updates SUM_CAPBL_QTY, which changes only through its own setter.
	 */
	private String SUM_CAPBL_QTY 	;
	private String SUM_AC_QTY 		;
	private String SUM_RFID_QTY 	;
	private String SUM_ANT_IN_QTY 	;
	private String SUM_SUM_QTY 		;
	private String SUM_QTY_DIFF 	;
	private String EVNT_ID 			; 

	/**
	 * SUM_DDL_AMT is never recomputed from DDL_AMT, nor SUM_DDL_ENTPR_CNT from DDL_ENTPR; each
	 * keeps the value given to its setter.
	 */
	private String SUM_DDL_AMT 			; 
	private String SUM_DDL_ENTPR_CNT 	;
	private String DDL_ENTPR 			;
	private String ANTHR_INST_QTY 		;
	private String SUM_QTY 				;
	private String DDL_AMT 				;
	
	// 요금납부 확인 필드
	private String PVD_INFO 		  ;
	/**
	 * PVD_DATA_CNT, like DATA_CNT, WHSA_DATA_CNT and KEY_MAN_DATA_CNT, is plain text that no code
	 * keeps equal to the size of ARRBIZINFO. PVD_STS_TYP_CD and PVD_STS_TYP_CD_NM follow the same
	 * code-and-name split as the other *_TYP_CD pairs.
	 */
	private String PVD_DATA_CNT  	  ;
	private String PVD_STS_TYP_CD 	  ;
	private String PVD_STS_TYP_CD_NM ;
	/**
	 * PAYI_DATE is kept as text, with no check of its format.
	 */
	private String PAYI_DATE 		  ;


	//사업자 상세정보 계약물품조회 사용필드 
	private String CTR_QTY ;
	/**
	 * UPRC and CTR_QTY are both text, so a total such as 3 times 1000 has to be worked out by
	 * parsing them outside this class.
	 */
	private String UPRC ;
	
	/**
	 * ARRBIZINFO is the only field that is not a String. It lets one instance carry a list of
	 * further rows of the same type, and each row can hold its own list, so rows can nest to any
	 * depth.
	 */
	private ArrayList<BizInfoVo> ARRBIZINFO; 
	
	/**
	 * Like the other dates, this is stored as text and set only through setSTKO_DATE.
	 */
	private String STKO_DATE  ;  //실사실적처리일자

	/**
	 * Each getter returns its field as is, which is null until the matching setter runs.
	 * Reflection-based bean tools read the getter and setter names, so renaming either one changes
	 * the property they expose.
	 */
	public String getMBL_NO() {
		return MBL_NO;
	}
	/**
	 * Each setter stores its argument unchanged, including null or an empty string, and a later
	 * call simply replaces the earlier value.
	 */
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
	public String getDATA_CNT() {
		return DATA_CNT;
	}
	public void setDATA_CNT(String dATA_CNT) {
		DATA_CNT = dATA_CNT;
	}
	public String getBIZ_NO() {
		return BIZ_NO;
	}
	public void setBIZ_NO(String bIZ_NO) {
		BIZ_NO = bIZ_NO;
	}
	public String getBIZ_NM() {
		return BIZ_NM;
	}
	public void setBIZ_NM(String bIZ_NM) {
		BIZ_NM = bIZ_NM;
	}
	public String getBIZ_BIZER_NO() {
		return BIZ_BIZER_NO;
	}
	public void setBIZ_BIZER_NO(String bIZ_BIZER_NO) {
		BIZ_BIZER_NO = bIZ_BIZER_NO;
	}
	public String getRPSER_NM() {
		return RPSER_NM;
	}
	public void setRPSER_NM(String rPSER_NM) {
		RPSER_NM = rPSER_NM;
	}
	public String getTEL_NO() {
		return TEL_NO;
	}
	public void setTEL_NO(String tEL_NO) {
		TEL_NO = tEL_NO;
	}
	public String getAR_ID() {
		return AR_ID;
	}
	public void setAR_ID(String aR_ID) {
		AR_ID = aR_ID;
	}
	public String getAR_NM() {
		return AR_NM;
	}
	public void setAR_NM(String aR_NM) {
		AR_NM = aR_NM;
	}
	public String getBIZ_ADDR() {
		return BIZ_ADDR;
	}
	public void setBIZ_ADDR(String bIZ_ADDR) {
		BIZ_ADDR = bIZ_ADDR;
	}
	public String getEMP_NO() {
		return EMP_NO;
	}
	public void setEMP_NO(String eMP_NO) {
		EMP_NO = eMP_NO;
	}
	public String getEVENT_DATA() {
		return EVENT_DATA;
	}
	public void setEVENT_DATA(String eVENT_DATA) {
		EVENT_DATA = eVENT_DATA;
	}
	public String getCAPBL_QTY() {
		return CAPBL_QTY;
	}
	public void setCAPBL_QTY(String cAPBL_QTY) {
		CAPBL_QTY = cAPBL_QTY;
	}
	public String getAC_QTY() {
		return AC_QTY;
	}
	public void setAC_QTY(String aC_QTY) {
		AC_QTY = aC_QTY;
	}
	public String getWHSA_DATA_CNT() {
		return WHSA_DATA_CNT;
	}
	public void setWHSA_DATA_CNT(String wHSA_DATA_CNT) {
		WHSA_DATA_CNT = wHSA_DATA_CNT;
	}
	public String getWHSA_NM() {
		return WHSA_NM;
	}
	public void setWHSA_NM(String wHSA_NM) {
		WHSA_NM = wHSA_NM;
	}
	public String getBIZ_NOB() {
		return BIZ_NOB;
	}
	public void setBIZ_NOB(String bIZ_NOB) {
		BIZ_NOB = bIZ_NOB;
	}
	public String getWHSA_NO() {
		return WHSA_NO;
	}
	public void setWHSA_NO(String wHSA_NO) {
		WHSA_NO = wHSA_NO;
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
	public String getKEY_MAN_DATA_CNT() {
		return KEY_MAN_DATA_CNT;
	}
	public void setKEY_MAN_DATA_CNT(String kEY_MAN_DATA_CNT) {
		KEY_MAN_DATA_CNT = kEY_MAN_DATA_CNT;
	}
	public String getKEY_MAN() {
		return KEY_MAN;
	}
	public void setKEY_MAN(String kEY_MAN) {
		KEY_MAN = kEY_MAN;
	}
	public String getBIZ_KEY_MAN_ID() {
		return BIZ_KEY_MAN_ID;
	}
	public void setBIZ_KEY_MAN_ID(String bIZ_KEY_MAN_ID) {
		BIZ_KEY_MAN_ID = bIZ_KEY_MAN_ID;
	}
	public String getBIZ_NOA() {
		return BIZ_NOA;
	}
	public void setBIZ_NOA(String bIZ_NOA) {
		BIZ_NOA = bIZ_NOA;
	}
	public String getBIZ_NMA() {
		return BIZ_NMA;
	}
	public void setBIZ_NMA(String bIZ_NMA) {
		BIZ_NMA = bIZ_NMA;
	}
	public String getKEY_MAN_NM() {
		return KEY_MAN_NM;
	}
	public void setKEY_MAN_NM(String kEY_MAN_NM) {
		KEY_MAN_NM = kEY_MAN_NM;
	}
	public String getRCPENT() {
		return RCPENT;
	}
	public void setRCPENT(String rCPENT) {
		RCPENT = rCPENT;
	}
	public String getPRD_ID() {
		return PRD_ID;
	}
	public void setPRD_ID(String pRD_ID) {
		PRD_ID = pRD_ID;
	}
	public String getPRD_NM() {
		return PRD_NM;
	}
	public void setPRD_NM(String pRD_NM) {
		PRD_NM = pRD_NM;
	}
	public String getPRD_BON() {
		return PRD_BON;
	}
	public void setPRD_BON(String pRD_BON) {
		PRD_BON = pRD_BON;
	}
	public String getBOX_QTY() {
		return BOX_QTY;
	}
	public void setBOX_QTY(String bOX_QTY) {
		BOX_QTY = bOX_QTY;
	}
	public String getPURPOS_TYP_CD() {
		return PURPOS_TYP_CD;
	}
	public void setPURPOS_TYP_CD(String pURPOS_TYP_CD) {
		PURPOS_TYP_CD = pURPOS_TYP_CD;
	}
	public String getPURPOS_TYP_CD_NM() {
		return PURPOS_TYP_CD_NM;
	}
	public void setPURPOS_TYP_CD_NM(String pURPOS_TYP_CD_NM) {
		PURPOS_TYP_CD_NM = pURPOS_TYP_CD_NM;
	}
	public String getVOL() {
		return VOL;
	}
	public void setVOL(String vOL) {
		VOL = vOL;
	}
	public String getSTS_TYP_CD() {
		return STS_TYP_CD;
	}
	public void setSTS_TYP_CD(String sTS_TYP_CD) {
		STS_TYP_CD = sTS_TYP_CD;
	}
	public String getSTS_TYP_CD_NM() {
		return STS_TYP_CD_NM;
	}
	public void setSTS_TYP_CD_NM(String sTS_TYP_CD_NM) {
		STS_TYP_CD_NM = sTS_TYP_CD_NM;
	}
	public String getTAG_NO() {
		return TAG_NO;
	}
	public void setTAG_NO(String tAG_NO) {
		TAG_NO = tAG_NO;
	}
	public String getRL_SL_BIZ_NO() {
		return RL_SL_BIZ_NO;
	}
	public void setRL_SL_BIZ_NO(String rL_SL_BIZ_NO) {
		RL_SL_BIZ_NO = rL_SL_BIZ_NO;
	}
	public String getRL_SL_BIZ_NM() {
		return RL_SL_BIZ_NM;
	}
	public void setRL_SL_BIZ_NM(String rL_SL_BIZ_NM) {
		RL_SL_BIZ_NM = rL_SL_BIZ_NM;
	}
	public String getRL_INST_DATE() {
		return RL_INST_DATE;
	}
	public void setRL_INST_DATE(String rL_INST_DATE) {
		RL_INST_DATE = rL_INST_DATE;
	}
	public String getSL_INQ_RSL() {
		return SL_INQ_RSL;
	}
	public void setSL_INQ_RSL(String sL_INQ_RSL) {
		SL_INQ_RSL = sL_INQ_RSL;
	}
	public String getINST_DATE() {
		return INST_DATE;
	}
	public void setINST_DATE(String iNST_DATE) {
		INST_DATE = iNST_DATE;
	}
	public String getSL_INQ_RSL_YN() {
		return SL_INQ_RSL_YN;
	}
	public void setSL_INQ_RSL_YN(String sL_INQ_RSL_YN) {
		SL_INQ_RSL_YN = sL_INQ_RSL_YN;
	}
	public String getSL_INST_ID() {
		return SL_INST_ID;
	}
	public void setSL_INST_ID(String sL_INST_ID) {
		SL_INST_ID = sL_INST_ID;
	}
	public String getRCP_TYP_CD() {
		return RCP_TYP_CD;
	}
	public void setRCP_TYP_CD(String rCP_TYP_CD) {
		RCP_TYP_CD = rCP_TYP_CD;
	}
	public String getRCP_TYP_CD_NM() {
		return RCP_TYP_CD_NM;
	}
	public void setRCP_TYP_CD_NM(String rCP_TYP_CD_NM) {
		RCP_TYP_CD_NM = rCP_TYP_CD_NM;
	}
	public String getBN_TYP_CD() {
		return BN_TYP_CD;
	}
	public void setBN_TYP_CD(String bN_TYP_CD) {
		BN_TYP_CD = bN_TYP_CD;
	}
	public String getBN_TYP_CD_NM() {
		return BN_TYP_CD_NM;
	}
	public void setBN_TYP_CD_NM(String bN_TYP_CD_NM) {
		BN_TYP_CD_NM = bN_TYP_CD_NM;
	}
	public String getACN_NO() {
		return ACN_NO;
	}
	public void setACN_NO(String aCN_NO) {
		ACN_NO = aCN_NO;
	}
	public String getSEQ() {
		return SEQ;
	}
	public void setSEQ(String sEQ) {
		SEQ = sEQ;
	}
	public String getSIDO() {
		return SIDO;
	}
	public void setSIDO(String sIDO) {
		SIDO = sIDO;
	}
	public String getSIGUNGU() {
		return SIGUNGU;
	}
	public void setSIGUNGU(String sIGUNGU) {
		SIGUNGU = sIGUNGU;
	}
	public String getSL_INST_QTY() {
		return SL_INST_QTY;
	}
	public void setSL_INST_QTY(String sL_INST_QTY) {
		SL_INST_QTY = sL_INST_QTY;
	}
	public String getQTY_DIFF() {
		return QTY_DIFF;
	}
	public void setQTY_DIFF(String qTY_DIFF) {
		QTY_DIFF = qTY_DIFF;
	}
	public String getACHV_RT() {
		return ACHV_RT;
	}
	public void setACHV_RT(String aCHV_RT) {
		ACHV_RT = aCHV_RT;
	}
	public String getSUM_CAPBL_QTY() {
		return SUM_CAPBL_QTY;
	}
	public void setSUM_CAPBL_QTY(String sUM_CAPBL_QTY) {
		SUM_CAPBL_QTY = sUM_CAPBL_QTY;
	}
	public String getSUM_AC_QTY() {
		return SUM_AC_QTY;
	}
	public void setSUM_AC_QTY(String sUM_AC_QTY) {
		SUM_AC_QTY = sUM_AC_QTY;
	}
	public String getSUM_RFID_QTY() {
		return SUM_RFID_QTY;
	}
	public void setSUM_RFID_QTY(String sUM_RFID_QTY) {
		SUM_RFID_QTY = sUM_RFID_QTY;
	}
	public String getSUM_ANT_IN_QTY() {
		return SUM_ANT_IN_QTY;
	}
	public void setSUM_ANT_IN_QTY(String sUM_ANT_IN_QTY) {
		SUM_ANT_IN_QTY = sUM_ANT_IN_QTY;
	}
	public String getSUM_SUM_QTY() {
		return SUM_SUM_QTY;
	}
	public void setSUM_SUM_QTY(String sUM_SUM_QTY) {
		SUM_SUM_QTY = sUM_SUM_QTY;
	}
	public String getSUM_QTY_DIFF() {
		return SUM_QTY_DIFF;
	}
	public void setSUM_QTY_DIFF(String sUM_QTY_DIFF) {
		SUM_QTY_DIFF = sUM_QTY_DIFF;
	}
	public String getSUM_DDL_AMT() {
		return SUM_DDL_AMT;
	}
	public void setSUM_DDL_AMT(String sUM_DDL_AMT) {
		SUM_DDL_AMT = sUM_DDL_AMT;
	}
	public String getSUM_DDL_ENTPR_CNT() {
		return SUM_DDL_ENTPR_CNT;
	}
	public void setSUM_DDL_ENTPR_CNT(String sUM_DDL_ENTPR_CNT) {
		SUM_DDL_ENTPR_CNT = sUM_DDL_ENTPR_CNT;
	}
	public String getDDL_ENTPR() {
		return DDL_ENTPR;
	}
	public void setDDL_ENTPR(String dDL_ENTPR) {
		DDL_ENTPR = dDL_ENTPR;
	}
	public String getANTHR_INST_QTY() {
		return ANTHR_INST_QTY;
	}
	public void setANTHR_INST_QTY(String aNTHR_INST_QTY) {
		ANTHR_INST_QTY = aNTHR_INST_QTY;
	}
	public String getSUM_QTY() {
		return SUM_QTY;
	}
	public void setSUM_QTY(String sUM_QTY) {
		SUM_QTY = sUM_QTY;
	}
	public String getDDL_AMT() {
		return DDL_AMT;
	}
	public void setDDL_AMT(String dDL_AMT) {
		DDL_AMT = dDL_AMT;
	}
	public String getPVD_INFO() {
		return PVD_INFO;
	}
	public void setPVD_INFO(String pVD_INFO) {
		PVD_INFO = pVD_INFO;
	}
	public String getPVD_DATA_CNT() {
		return PVD_DATA_CNT;
	}
	public void setPVD_DATA_CNT(String pVD_DATA_CNT) {
		PVD_DATA_CNT = pVD_DATA_CNT;
	}
	public String getPVD_STS_TYP_CD() {
		return PVD_STS_TYP_CD;
	}
	public void setPVD_STS_TYP_CD(String pVD_STS_TYP_CD) {
		PVD_STS_TYP_CD = pVD_STS_TYP_CD;
	}
	public String getPVD_STS_TYP_CD_NM() {
		return PVD_STS_TYP_CD_NM;
	}
	public void setPVD_STS_TYP_CD_NM(String pVD_STS_TYP_CD_NM) {
		PVD_STS_TYP_CD_NM = pVD_STS_TYP_CD_NM;
	}
	public String getPAYI_DATE() {
		return PAYI_DATE;
	}
	public void setPAYI_DATE(String pAYI_DATE) {
		PAYI_DATE = pAYI_DATE;
	}
	/**
	 * Returns the same list object that was set, not a copy, so adding or removing rows through it
	 * changes what this instance holds. It is null until setARRBIZINFO is called.
	 */
	public ArrayList<BizInfoVo> getARRBIZINFO() {
		return ARRBIZINFO;
	}
	public String getEVNT_ID() {
		return EVNT_ID;
	}
	public void setEVNT_ID(String eVNT_ID) {
		EVNT_ID = eVNT_ID;
	}
	public String getCTR_QTY() {
		return CTR_QTY;
	}
	public void setCTR_QTY(String cTR_QTY) {
		CTR_QTY = cTR_QTY;
	}
	public String getUPRC() {
		return UPRC;
	}
	public void setUPRC(String uPRC) {
		UPRC = uPRC;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list also show
	 * up here. Passing null removes the list.
	 */
	public void setARRBIZINFO(ArrayList<BizInfoVo> aRRBIZINFO) {
		ARRBIZINFO = aRRBIZINFO;
	}
	public String getSTKO_DATE() {
		return STKO_DATE;
	}
	public void setSTKO_DATE(String sTKO_DATE) {
		STKO_DATE = sTKO_DATE;
	}



}
