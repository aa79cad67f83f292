/*
 * Lets the user choose a start and end year-month, then fetches and lists per-business quantity
 * and amount rows plus overall totals for that range. The picker dialogs write the shared year and
 * month fields, and setStartDate turns them into both the on-screen labels and the yyyyMM strings
 * that goDataSearch puts in the request. goDataSearch builds a URL of length-prefixed fields and
 * hands it to DownloadBizTask. That task parses the reply off the UI thread and fills the
 * adapter's list in onPostExecute. Tapping a row opens a dialog with that row's detail records.
 * onCreateView must run first, since every view field and the adapter are assigned there.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb010Data;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.view.DialogPickerYM;
import com.obraro.networks.goldenbluevips188.view.DialogSearchDdlFragment;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FrameFragment4 extends NotiInfFragment implements View.OnClickListener {

	public static final String TAG = FrameFragment4.class.getSimpleName();
	
	private LinearLayout btn_wdate;

	private TextView txt_wdate;
	private TextView txt_edate;
	private TextView txt_capa;
	private TextView txt_ac;
	private TextView txt_rfid;
	private TextView txt_sugi;
	private TextView txt_res;
	private TextView txt_ms;
	private TextView txt_money;
	private TextView m_id_count_total;
	private DatePickerDialog dateDialog;
	private ProgressBar progressBar;

	private ListView lvListView;
	
    private ListView lvSaveListView;
    private ArrayList<BizInfoVo> m_bizinfo = null;
    private BizAdapter m_bizAdapter;

    /**
     * yyyyMM forms of the selected range, rewritten by setStartDate whenever either end changes
     * and read by goDataSearch.
     */
    private String m_Start_date = "", m_End_date = "";
    private int dayType = 0;

	/**
	 * Months are kept 1-based (1 to 12), matching the request format, unlike Calendar and
	 * DatePicker, which count from 0.
	 */
	private int m_nStartYear, m_nStartMonth;
	private int m_nEndYear, m_nEndMonth;

	private Shared mShered;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them after a
	 * configuration change or process restart.
	 */
	public FrameFragment4()
	{}
	
	
	@Override
	public void onFragmentChanged(String data) {
		
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_frame4, container, false);

		mShered = new Shared(getContext());


		txt_wdate = (TextView) v.findViewById(R.id.txt_wdate);
		txt_edate = (TextView) v.findViewById(R.id.txt_edate);
		m_id_count_total = (TextView) v.findViewById(R.id.m_id_count_total);
		txt_capa = (TextView) v.findViewById(R.id.txt_capa);
		txt_ac = (TextView) v.findViewById(R.id.txt_ac);
		txt_rfid = (TextView) v.findViewById(R.id.txt_rfid);
		txt_sugi = (TextView) v.findViewById(R.id.txt_sugi);
		txt_res = (TextView) v.findViewById(R.id.txt_res);
		txt_ms = (TextView) v.findViewById(R.id.txt_ms);
		txt_money = (TextView) v.findViewById(R.id.txt_money);

		v.findViewById(R.id.btn_sdate).setOnClickListener(this);
		v.findViewById(R.id.btn_edate).setOnClickListener(this);
		v.findViewById(R.id.btn_reload).setOnClickListener(this);

		View box_total = v.findViewById(R.id.box_rfid_total);
		// Drawable alpha runs from 0 to 255, so 100 makes the totals box background about 39%
		// opaque.
		box_total.getBackground().setAlpha(100);

		lvSaveListView = (ListView) v.findViewById(R.id.lvListView);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.GONE);
		
		m_bizinfo = new ArrayList<BizInfoVo>();
		// The adapter keeps the same list object as m_bizinfo, so clearing or filling m_bizinfo
		// followed by notifyDataSetChanged is how the list contents change.
		m_bizAdapter = new BizAdapter(getContext(), R.layout.bizinfo_gb010_item, m_bizinfo);
		lvSaveListView.setAdapter(m_bizAdapter);

		lvSaveListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				BizInfoVo vo = m_bizAdapter.getItem(position);
				// ARRBIZINFO is only set when a row's PVD_DATA_CNT is above zero, so rows without
				// detail records stop here with a toast.
				if( vo.getARRBIZINFO() == null || vo.getARRBIZINFO().size() <= 0 )
				{
					Toast.makeText(getContext(), "상세내역이 없습니다.", 1000).show();
					return;
				}

				DialogSearchDdlFragment dialog = new DialogSearchDdlFragment(getContext());
				dialog.setContent(vo.getARRBIZINFO());
				dialog.show();
			}
		});

		//오늘 날짜 셋팅
		Calendar c = Calendar.getInstance();
		m_nStartYear = c.get(Calendar.YEAR);
		m_nStartMonth = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 here.
		m_nStartMonth++;

		m_nEndYear = m_nStartYear;
		m_nEndMonth = m_nStartMonth;

		setStartDate();

		return v;

	}
	
	private void setStartDate()
	{
		// Both ends are formatted on every call, whichever picker changed. For example, 2024 and 3
		// give the label "2024년 03월" and the request value "202403".
		String tempstart = String.format("%04d년 %02d월",m_nStartYear, m_nStartMonth);
		String tempend = String.format("%04d년 %02d월",m_nEndYear, m_nEndMonth);
		
		txt_wdate.setText(tempstart);
		txt_edate.setText(tempend);

		m_Start_date = String.format("%04d%02d", m_nStartYear, m_nStartMonth);
		m_End_date = String.format("%04d%02d", m_nEndYear, m_nEndMonth);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
		case R.id.btn_sdate:
			ShowDialogPickerYM_Start();
			break;
		case R.id.btn_edate:
			ShowDialogPickerYM_End();
			break;
		case R.id.btn_reload:
			goDataSearch();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Kept as fields so the anonymous button listeners can dismiss the dialog and read its
	 * mSelectYear and mSelectMonth. Each opening creates a new dialog and replaces the field.
	 */
	DialogPickerYM mDialogPickerYMStart = null;
	DialogPickerYM mDialogPickerYMEnd = null;

	private void ShowDialogPickerYM_Start()
	{
		mDialogPickerYMStart = new DialogPickerYM(getContext(), "검색구간(시작) 년월을 선택하세요.",
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialogPickerYMStart.dismiss();

					m_nStartYear =  mDialogPickerYMStart.mSelectYear;
					m_nStartMonth =  mDialogPickerYMStart.mSelectMonth;

					setStartDate();
				}
			}
			, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialogPickerYMStart.dismiss();
				}
			});

		// Seeds the picker with the current start so it opens on the month already shown.
		mDialogPickerYMStart.SetDate(m_nStartYear, m_nStartMonth);
		mDialogPickerYMStart.show();
	}

	private void ShowDialogPickerYM_End()
	{
		mDialogPickerYMEnd = new DialogPickerYM(getContext(), "검색구간(종료) 년월을 선택하세요.",
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialogPickerYMEnd.dismiss();

					m_nEndYear =  mDialogPickerYMEnd.mSelectYear;
					m_nEndMonth = mDialogPickerYMEnd.mSelectMonth;

					// setStartDate rewrites both the start and end labels and strings, not only
					// the start.
					setStartDate();
				}
			}
			, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialogPickerYMEnd.dismiss();
				}
			});

		mDialogPickerYMEnd.SetDate(m_nEndYear, m_nEndMonth);
		mDialogPickerYMEnd.show();
	}

	/**
	 * Uses reflection to hide the day column of a DatePickerDialog, leaving only year and month.
	 * It looks for a field named mDatePicker declared on the dialog's own class, then for
	 * mDayPicker or mDaySpinner declared on that field's type. getDeclaredFields does not search
	 * superclasses. If no names match, nothing changes. A matched field that is not a View raises
	 * ClassCastException, which is caught.
	 */
	private void DisableDayField(DatePickerDialog datePickerDialog) {
		try {
			Field[] fields = datePickerDialog.getClass()
					.getDeclaredFields();

			for (Field dateField : fields) {
				if (dateField.getName().equals("mDatePicker")) {
					dateField.setAccessible(true);
					DatePicker datePicker = (DatePicker) dateField
							.get(datePickerDialog);
					Field datePickerFields[] = dateField.getType()
							.getDeclaredFields();

					for (Field datePickerField : datePickerFields) {
						if ("mDayPicker".equals(datePickerField.getName())
								|| "mDaySpinner".equals(datePickerField
								.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							try{
								((View) dayPicker).setVisibility(View.GONE);
							}catch(ClassCastException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener_start = new DatePickerDialog.OnDateSetListener() {
		// onDateSet method
		public void onDateSet(DatePicker view, int year, int month, int day) {

			m_nStartYear =  year;
			// DatePicker reports months from 0, so the +1 keeps the 1 to 12 range used by
			// setStartDate.
			m_nStartMonth = month+1;

			setStartDate();
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener_end = new DatePickerDialog.OnDateSetListener() {
		// onDateSet method
		public void onDateSet(DatePicker view, int year, int month, int day) {

			m_nEndYear =  year;
			m_nEndMonth = month+1;

			setStartDate();
		}
	};

	private void goDataSearch()
	{
		progressBar.setVisibility(ProgressBar.VISIBLE);

		String tel = SettingInfo.getPhoneNumber(getContext());
		// If no employee number is stored, "E9999" is sent.
		String empno = mShered.getString("empno", "E9999");
		String auth_typ_cd = mShered.getString("auth_typ_cd", "");

		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String todaysDate = dateFormat.format(System.currentTimeMillis());

		// each value is prefixed with its length as three digits
		tel = String.format("%03d", tel.length()) + tel;
		empno = String.format("%03d", empno.length()) + empno;
		auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;

		// After setStartDate a four-digit year gives exactly six characters, so this leaves the
		// value unchanged. It would throw if the string were shorter than six characters.
		m_Start_date = m_Start_date.substring(0, 6);

		// With a 2024-03 start, sDate is "006202403".
		String sDate = String.format("%03d", m_Start_date.length()) + m_Start_date;
		String eDate = String.format("%03d", m_End_date.length()) + m_End_date;

		String url = CommonInfo.urlPath_IF_GB_010 + "?";
        url += "reqComm=MBL_NO" + tel + "ML00269";  //TR
        url += "&reqSecu=PK000";
		// The body is a run of field name followed by length-prefixed value, with no separators. A
		// 2024-03 to 2024-05 search ends in "BGN_YYYYMM006202403END_YYYYMM006202405".
		url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "BGN_YYYYMM" + sDate + "END_YYYYMM" + eDate;

		DownloadBizTask downloadTask = new DownloadBizTask();
		downloadTask.execute(url);
	}


	/**
	 * Runs the request and parsing in doInBackground, then updates the views in onPostExecute on
	 * the UI thread. The parsed map is the task result, and null signals failure. Each search
	 * creates a new task, so rows from earlier searches never mix.
	 */
	private class DownloadBizTask extends AsyncTask<String, Void, HashMap<String,String>>
	{
		// The rows of this reply. onPostExecute puts them in the adapter's list on the UI thread,
		// since the ListView reads that list while this task runs.
		private ArrayList<BizInfoVo> rows = new ArrayList<BizInfoVo>();

		@Override
		protected HashMap<String,String> doInBackground(String... url)
		{
			HashMap<String,String> routes = null;

			try
			{
				HttpUtil hu = new HttpUtil(url[0]);
				String data = hu.executePost();

				MapGb010Data gb = new MapGb010Data();
				// The flat map holds top-level totals under plain keys and per-row values under
				// keys suffixed with the row index, such as SEQ0 and SEQ1.
				routes = gb.parseBodyData(data);

				// A missing or non-numeric DATA_CNT throws here and lands in the catch below,
				// which reports the search as failed.
				int iLoop = Integer.parseInt(routes.get("DATA_CNT"));

				for(int i = 0; i<iLoop;i++)
				{
					BizInfoVo vo = new BizInfoVo();

					vo.setSEQ(routes.get("SEQ" + i));
					vo.setBIZ_NO(routes.get("BIZ_NO" + i));
					vo.setBIZ_NM(routes.get("BIZ_NM" + i));
					vo.setCAPBL_QTY(routes.get("CAPBL_QTY" + i));
					vo.setAC_QTY(routes.get("AC_QTY" + i));
					vo.setSL_INST_QTY(routes.get("SL_INST_QTY" + i));
					vo.setANTHR_INST_QTY(routes.get("ANTHR_INST_QTY" + i));
					vo.setSUM_QTY(routes.get("SUM_QTY" + i));
					vo.setQTY_DIFF(routes.get("QTY_DIFF" + i));
					vo.setDDL_AMT(routes.get("DDL_AMT" + i));
					vo.setPVD_DATA_CNT(routes.get("PVD_DATA_CNT" + i));

					// A missing or non-numeric PVD_DATA_CNT for any row also falls into the catch.
					// That makes the whole result null, and onPostExecute then ignores the rows
					// already built.
					int inCount = Integer.parseInt(routes.get("PVD_DATA_CNT" + i));
					if(inCount > 0) {
						ArrayList<BizInfoVo> infovos = new ArrayList<BizInfoVo>();
						for (int x = 0; x < inCount; x++) {
							// Detail keys carry both indexes, so detail 0 of row 1 is read from
							// BIZ_NOA1_0, PAYI_DATE1_0, and so on.
							String fKey = i + "_" + x;

							BizInfoVo vos = new BizInfoVo();
							vos.setBIZ_NOA(routes.get("BIZ_NOA" + fKey));
							vos.setBIZ_KEY_MAN_ID(routes.get("BIZ_KEY_MAN_ID" + fKey));
							vos.setPVD_STS_TYP_CD(routes.get("PVD_STS_TYP_CD" + fKey));
							vos.setPVD_STS_TYP_CD_NM(routes.get("PVD_STS_TYP_CD_NM" + fKey));
							vos.setPAYI_DATE(routes.get("PAYI_DATE" + fKey));

							infovos.add(vos);
						}

						vo.setARRBIZINFO(infovos);
					}

					rows.add(vo);
				}

			} catch (Exception e) {
			Log.d("Background Task", e.toString());
			routes = null;
			}

			return routes;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result)
		{
			super.onPostExecute(result);

			progressBar.setVisibility(ProgressBar.GONE);

			// The list is cleared before the null check, so a failed search leaves the list empty
			// rather than showing the previous results.
			m_bizinfo.clear();
			// request or parsing failed
			if (result == null) {
				// Refreshes the list so the cleared rows disappear, while the totals keep their
				// previous text.
				m_bizAdapter.notifyDataSetChanged();
				return;
			}
			// Copied in here rather than in doInBackground, so the list the ListView reads only
			// changes on the UI thread.
			m_bizinfo.addAll(rows);

			txt_capa.setText(result.get("SUM_CAPBL_QTY"));
			txt_ac.setText(result.get("SUM_AC_QTY"));
			txt_rfid.setText(result.get("SUM_RFID_QTY"));
			txt_sugi.setText(result.get("SUM_ANT_IN_QTY"));
			txt_res.setText(result.get("SUM_SUM_QTY"));
			// The total difference gets a percent sign here, as each row's difference does in
			// BizAdapter.
			txt_ms.setText(result.get("SUM_QTY_DIFF") + "%");
			txt_money.setText(result.get("SUM_DDL_AMT"));
			m_id_count_total.setText(result.get("SUM_DDL_ENTPR_CNT"));
			// Called after all totals are set, so the list redraw sees the new rows.
			m_bizAdapter.notifyDataSetChanged();
		}
	}


	private class BizAdapter extends ArrayAdapter<BizInfoVo>
	{
		private ArrayList<BizInfoVo> items;

		public BizAdapter(Context context, int textViewResourceId, ArrayList<BizInfoVo> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Reuses the recycled row view when one is given and inflates the item layout only
		 * otherwise. Each TextView is null-checked, so the layout may leave any of them out. Note
		 * the mapping: txt_rfid shows SL_INST_QTY, txt_sugi shows ANTHR_INST_QTY, and txt_qty
		 * shows SUM_QTY.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.bizinfo_gb010_item, null);
			}
			// items is the fragment's m_bizinfo list, so positions here match m_bizAdapter.getItem
			// in the click listener.
			BizInfoVo o = items.get(position);
			if (o != null)
			{
				TextView txt_seq = (TextView)v.findViewById(R.id.txt_seq);
				TextView txt_biznm = (TextView)v.findViewById(R.id.txt_biznm);
				TextView txt_capa = (TextView)v.findViewById(R.id.txt_capa);
				TextView txt_ac = (TextView)v.findViewById(R.id.txt_ac);
				TextView txt_rfid = (TextView)v.findViewById(R.id.txt_rfid);
				TextView txt_sugi = (TextView)v.findViewById(R.id.txt_sugi);
				TextView txt_qty = (TextView)v.findViewById(R.id.txt_qty);
				TextView txt_ms = (TextView)v.findViewById(R.id.txt_ms);
				TextView txt_money = (TextView)v.findViewById(R.id.txt_money);

				if (txt_seq != null) {
					txt_seq.setText(o.getSEQ());
				}

				if (txt_biznm != null) {
					txt_biznm.setText(o.getBIZ_NM());
				}

				if (txt_capa != null) {
					txt_capa.setText(o.getCAPBL_QTY());
				}

				if (txt_ac != null) {
					txt_ac.setText(o.getAC_QTY());
				}

				if (txt_rfid != null) {
					txt_rfid.setText(o.getSL_INST_QTY());
				}

				if (txt_sugi != null) {
					txt_sugi.setText(o.getANTHR_INST_QTY());
				}

				if (txt_qty != null) {
					txt_qty.setText(o.getSUM_QTY());
				}

				if (txt_ms != null) {
					txt_ms.setText(o.getQTY_DIFF() + "%");
				}

				if (txt_money != null) {
					txt_money.setText(o.getDDL_AMT());
				}
			}
			return v;
		}
	}

}
