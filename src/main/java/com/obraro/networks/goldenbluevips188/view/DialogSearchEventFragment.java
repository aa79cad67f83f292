/*
 * A translucent, dimmed dialog that builds a request URL as soon as it is created and lists the
 * event rows the server returns. The URL is made from the device phone number, an employee number
 * read from Shared storage, and the business number and event month passed to setContent.
 * DownloadTask posts the URL off the UI thread and turns the parsed response into BizInfoVo rows.
 * On the UI thread it copies them into m_bizs, the list BizAdapter draws from. The dataLoding flag
 * keeps searchKeyword from sending a request while it is set.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb013Data;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DialogSearchEventFragment extends Dialog implements android.view.View.OnClickListener {

	private ListView		lvListView;
	private LinearLayout	progress_box;
	private Shared			mShered;

	private BizAdapter m_bizadapter;
	private ArrayList<BizInfoVo> m_bizs		= null;

	private String mTitle;
	private String mContent 				= "";
	private String mEventDay 				= "";
	private String keyword 					= "";
	/**
	 * Set to true when a request starts; while it is true, searchKeyword returns without sending
	 * another.
	 */
	private boolean dataLoding 				= false;

	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;

	public interface DialogSearchBizResultListener {
		void onPositiveResult(int whichButton , BizInfoVo bizInfo);
	}

	private DialogSearchBizResultListener dialogSearchBizResultListener 		= null;

	public DialogSearchEventFragment(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public DialogSearchEventFragment(Context context, String title,  String idx) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mTitle = title;

	}

	public DialogSearchEventFragment(Context context, String title, String content,  View.OnClickListener singleListener, View.OnClickListener rightListener) {
		super(context,  android.R.style.Theme_Translucent_NoTitleBar);
		this.mTitle = title;
		this.mContent = content;
		this.mLeftClickListener = singleListener;
		this.mRightClickListener = rightListener;
	}

	public void setOnDialogSearchBizResultListener(DialogSearchBizResultListener dialogSearchBizResultListener) {
		this.dialogSearchBizResultListener = dialogSearchBizResultListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresh LayoutParams replace the window's attributes, and FLAG_DIM_BEHIND with dimAmount
		// 0.8 darkens whatever is behind the dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		// Created before searchKeyword runs, because searchKeyword reads empno from it.
		this.mShered = new Shared(getContext());

		setContentView(R.layout.dialog_search_event);

		// setLayout must come first, since searchKeyword shows progress_box and the task fills
		// m_bizs and the adapter that setLayout creates.
		this.setLayout();
		this.searchKeyword();

	}

	private void searchKeyword(){

		if (this.dataLoding) {
			return;
		}
		this.progress_box.setVisibility(View.VISIBLE);

		dataLoding = true;

		// 2. 로컬 휴대폰 정보 가져오기
		String tel = SettingInfo.getPhoneNumber(getContext());
		// Falls back to "E9999" when no employee number is stored.
		String empno = this.mShered.getString("empno", "E9999");
		String biz_no = this.mContent;
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Long now = System.currentTimeMillis();
		dateFormat.format(now);
		String eventMonth =  mEventDay;

		// 3. 전문 만들기
		tel = String.format("%03d", tel.length()) + tel;
		// Each field gets its own length as a zero-padded three-digit prefix: "E9999" becomes
		// "005E9999", and an empty event month becomes "000". %03d only sets a minimum width, so a
		// length over 999 would produce a longer prefix.
		empno = String.format("%03d", empno.length()) + empno;
		biz_no = String.format("%03d", biz_no.length()) + biz_no;
		eventMonth = String.format("%03d", eventMonth.length()) + eventMonth;

		String url = CommonInfo.urlPath_IF_GB_013 + "?";
		url += "reqComm=MBL_NO" + tel + "ML00266";
		url += "&reqSecu=PK000";
		// The body is a run of field names, each followed by its length-prefixed value, for
		// example "EMP_NO005E9999".
		url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD003000BIZ_NO" + biz_no + "EVNT_YYYYMM" + eventMonth;


		// 4. 요청 처리 및 응답 결과 (AsyncTask)
		DownloadTask dt = new DownloadTask();
		dt.execute(url);

	}

	private void setLayout () {

		this.progress_box 			= (LinearLayout)findViewById(R.id.progress_box);

		// The adapter is given this same list object, so the task can change it in place and call
		// notifyDataSetChanged instead of building a new adapter.
		m_bizs 						= new ArrayList<BizInfoVo>();
		m_bizadapter 				= new BizAdapter(getContext(), R.layout.dialog_search_event_item, m_bizs);

		this.lvListView = (ListView)findViewById(R.id.lvListView);
		this.lvListView.setAdapter(m_bizadapter);

	}

	/**
	 * onCreate sends the request at once, so call this before the dialog is shown. content becomes
	 * BIZ_NO and eDay becomes EVNT_YYYYMM, and searchKeyword reads the length of both.
	 */
	public void setContent(String content , String eDay){
		this.mContent = content;
		this.mEventDay = eDay;
	}


	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			// Only btn_search is handled; clicks from any other view id do nothing.
			case R.id.btn_search:
				this.searchKeyword();
				break;
		}
	}

	private class BizAdapter extends ArrayAdapter<BizInfoVo> {

		private ArrayList<BizInfoVo> items;

		public BizAdapter(Context context, int textViewResourceId, ArrayList<BizInfoVo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused, and a new one is inflated only when the list has none
			// to give.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				v = vi.inflate(R.layout.dialog_search_event_item, null);
			}

			BizInfoVo o = items.get(position);
			// For a null item the row is returned unchanged, so a recycled view keeps the text it
			// already had. Any text view missing from the layout is skipped.
			if (o != null) {
				TextView txt_prd_nm = (TextView) v.findViewById(R.id.txt_prd_nm);
				TextView txt_vol = (TextView) v.findViewById(R.id.txt_vol);
				TextView txt_bon = (TextView) v.findViewById(R.id.txt_bon);
				TextView txt_cdnm = (TextView) v.findViewById(R.id.txt_cdnm);
				TextView txt_qty = (TextView) v.findViewById(R.id.txt_qty);
				TextView txt_uprc = (TextView) v.findViewById(R.id.txt_uprc);


				if (txt_prd_nm != null) {
					txt_prd_nm.setText(o.getPRD_NM());
				}
				if (txt_vol != null) {
					txt_vol.setText(o.getVOL());
				}
				if (txt_bon != null) {
					txt_bon.setText(o.getPRD_BON());
				}
				if (txt_cdnm != null)			{
					txt_cdnm.setText(o.getPURPOS_TYP_CD_NM());
				}
				if (txt_qty != null) {
					txt_qty.setText(o.getCTR_QTY());
				}
				if (txt_uprc != null){
					txt_uprc.setText(o.getUPRC());
				}
			}
			return v;
		}

	}

	private class DownloadTask extends AsyncTask<String, Void, HashMap<String, String>> {
		// The rows are gathered here off the UI thread; onPostExecute puts them into m_bizs.
		private ArrayList<BizInfoVo> rows = null;

		@Override
		protected HashMap<String, String> doInBackground(String... url) {

			HashMap<String, String> routes = null;
			try {
				HttpUtil hu = new HttpUtil(url[0]);
				String data = hu.executePost();

				MapGb013Data gb = new MapGb013Data();
				// MapGb013Data turns the response body into a flat map whose row fields carry an
				// index suffix.
				routes = gb.parseBodyData(data);

				// A missing or non-numeric DATA_CNT throws before rows is made, so the previous
				// rows are kept.
				int iLoop = Integer.parseInt(routes.get("DATA_CNT"));

				rows = new ArrayList<BizInfoVo>();

				// Row i reads the keys that end in i. With DATA_CNT "2", PRD_NM0 and PRD_NM1 are
				// read, and a missing key leaves that field null. A DATA_CNT of 0 gives an empty
				// rows list, which clears the list on screen.
				for (int i = 0; i < iLoop; i++) {

					BizInfoVo vo = new BizInfoVo();

					vo.setBIZ_NO(routes.get("BIZ_NO"+i));
					vo.setBIZ_NM(routes.get("BIZ_NM"+i));
					vo.setPRD_ID(routes.get("PRD_ID"+i));
					vo.setPRD_NM(routes.get("PRD_NM"+i));
					vo.setVOL(routes.get("VOL"+i));
					vo.setPRD_BON(routes.get("PRD_BON"+i));
					vo.setPURPOS_TYP_CD(routes.get("PURPOS_TYP_CD"+i));
					vo.setPURPOS_TYP_CD_NM(routes.get("PURPOS_TYP_CD_NM"+i));
					vo.setEVNT_ID(routes.get("EVNT_ID"+i));
					vo.setCAPBL_QTY(routes.get("CAPBL_QTY"+i));
					vo.setAC_QTY(routes.get("AC_QTY"+i));
					vo.setCTR_QTY(routes.get("CTR_QTY"+i));
					vo.setUPRC(routes.get("UPRC"+i));

					rows.add(vo);

				}

			} catch (Exception e) {
				// Failures are only logged; the dialog shows no error.
				Log.d("Background Task", e.toString());
			}

			return routes;

		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// rows stays null when the request, the parse or DATA_CNT failed, so the list keeps
			// its old contents. The progress box is hidden either way.
			if (rows != null) {
				m_bizs.clear();
				m_bizs.addAll(rows);
			}
			m_bizadapter.notifyDataSetChanged();
			progress_box.setVisibility(View.GONE);
		}
	}
}
