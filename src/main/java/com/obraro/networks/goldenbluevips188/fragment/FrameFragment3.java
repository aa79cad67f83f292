/*
 * Fetches per-business quantity rows from a server for the month chosen in a date picker, shows
 * the server's totals, and lists the rows filtered by a toggle and sorted by business name or
 * area. The reload button calls goDataSearch, which builds a URL of length-prefixed fields and
 * starts a DownloadBizTask. That task parses the reply off the UI thread, then on the UI thread
 * replaces m_ListBizInfoVoSour, fills the total labels and calls RefreshListBizInfoVoCurrent. That
 * method rebuilds m_ListBizInfoVoCurrent, the very list BizAdapter displays, from the source list
 * and sorts it with the current sort fields. The toggle and the two sort buttons rerun only that
 * last step, with no new request.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb009Data;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FrameFragment3 extends NotiInfFragment implements View.OnClickListener {

    public static final String TAG = FrameFragment3.class.getSimpleName();
    private ProgressBar progressBar;
    private ListView lvListView;
    private Shared mShered;

    private int m_nSortKind = 0;    //0:업체명, 1:지역
    private int m_nSortBizNm = 1;   // 업체명 정렬 오름(1), 내림(-1) 제어 변수
    private int m_nSortArea = 1;    // 지역 정렬 오름(1), 내림(-1) 제어 변수

    private ToggleButton mToggleAll;
    private TextView txt_wdate;
    private TextView txt_ac;
    private TextView txt_rfid;
    private TextView txt_diff;
    private TextView txt_rt;
    private TextView m_id_count_total;
    private ListView lvSaveListView;
    private BizAdapter m_bizAdapter;

    private ArrayList<BizInfoVo> m_ListBizInfoVoSour  = null;  //전송받은 data
    private ArrayList<BizInfoVo> m_ListBizInfoVoCurrent  = null;  //m_ListBizInfoVoSour 정렬 및 검색후 결과

    /**
     * Holds yyyyMMdd as written by setStartDate; goDataSearch cuts it in place to its first six
     * characters (yyyyMM), and the next setStartDate writes the full form again.
     */
    private String m_Start_date = "";
    private String m_end_date = "";
    /**
     * sMonth is kept 1-based (1 to 12), unlike java.util.Calendar and DatePicker, which count
     * months from 0.
     */
    private int sYear, sDay, sMonth;
    private DatePickerDialog dateDialgo;
    private int dayType = 0; //0:시작일
    @Override
    public void onFragmentChanged(String data) {
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frame3, container, false);
        mShered = new Shared(getContext());
        mToggleAll = (ToggleButton) v.findViewById(R.id.toggle_regtag);
        txt_wdate = (TextView)v.findViewById(R.id.txt_wdate);
        txt_ac = (TextView)v.findViewById(R.id.txt_ac);
        txt_rfid = (TextView)v.findViewById(R.id.txt_rfid);
        txt_diff = (TextView)v.findViewById(R.id.txt_diff);
        txt_rt = (TextView)v.findViewById(R.id.txt_rt);
        m_id_count_total = (TextView)v.findViewById(R.id.m_id_count_total);

        v.findViewById(R.id.toggle_regtag).setOnClickListener(this);
        v.findViewById(R.id.btn_area_sort).setOnClickListener(this);
        v.findViewById(R.id.btn_biznm_sort).setOnClickListener(this);
        v.findViewById(R.id.btn_wdate).setOnClickListener(this);
        v.findViewById(R.id.btn_reload).setOnClickListener(this);
        v.findViewById(R.id.btn_area_sort).setOnClickListener(this);
        v.findViewById(R.id.btn_biznm_sort).setOnClickListener(this);
        //배경 투명 처리
        v.findViewById(R.id.box_rfid_total).getBackground().setAlpha(100);

        lvSaveListView = (ListView) v.findViewById(R.id.lvListView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Stays hidden until goDataSearch shows it; onPostExecute hides it again.
        progressBar.setVisibility(View.GONE);

        m_ListBizInfoVoSour = new ArrayList<>();
        m_ListBizInfoVoCurrent = new ArrayList<>();

        // The adapter keeps this same list instance, so RefreshListBizInfoVoCurrent must clear and
        // refill it in place rather than assign a new list, or the ListView would keep showing the
        // old one.
        m_bizAdapter = new BizAdapter(getContext(), R.layout.bizinfo_gb007_item, m_ListBizInfoVoCurrent);
        lvSaveListView.setAdapter(m_bizAdapter);

        //시작일 날짜 표시
        java.util.Calendar c = java.util.Calendar.getInstance();
        sYear = c.get(java.util.Calendar.YEAR);
        sMonth = c.get(java.util.Calendar.MONTH);
        sDay = c.get(java.util.Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is 0-based, so the 0 of the first month becomes 1 here; the date dialog
        // gets sMonth - 1 back.
        sMonth += 1;
        setStartDate();

        // Styles the toggle text for its initial checked state, before any click.
        RefreshToggleAll();

        return v;
    }

    /**
     * Builds both forms from the same fields: month 3 and day 5 become "03월 05일" in the label and
     * "0305" in m_Start_date, both with zero padding.
     */
    private void setStartDate() {
        String tempstart = String.format("%04d년 %02d월 %02d일", sYear, sMonth, sDay);
        txt_wdate.setText(tempstart);

        m_Start_date = String.format("%04d%02d%02d", sYear, sMonth, sDay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A ToggleButton flips its checked state before the click listener runs, so both calls
            // below see the new state.
            case R.id.toggle_regtag:
                RefreshToggleAll();
                RefreshListBizInfoVoCurrent();
                break;
            case R.id.btn_wdate: {
                dayType = 0;
                // The dialog expects a 0-based month, hence sMonth - 1; the chosen date arrives in
                // mDateSetListener_start.
                dateDialgo = new DatePickerDialog(getContext(), mDateSetListener_start, sYear, sMonth - 1, sDay);
                dateDialgo.getDatePicker();
                dateDialgo.show();
                break;
            }
            case R.id.btn_reload: {
                goDataSearch();
                break;
            }
            // The direction flips before sorting, so with the initial value 1 the first press
            // sorts areas in descending order and the next press ascending.
            case R.id.btn_area_sort: {
                m_nSortKind = 1;
                m_nSortArea *= -1;
                RefreshListBizInfoVoCurrent();
            }
            break;

            case R.id.btn_biznm_sort: {
                m_nSortKind = 0;
                m_nSortBizNm *= -1;
                RefreshListBizInfoVoCurrent();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs one request per instance; goDataSearch creates a new one for each search, so rows
     * starts empty each time.
     */
    private class DownloadBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        // The rows are gathered here off the UI thread; onPostExecute puts them into the source list.
        private final ArrayList<BizInfoVo> rows = new ArrayList<>();

        @Override
        protected HashMap<String, String> doInBackground(String... url) {
            HashMap<String, String> routes = null;
            // The source list is rebuilt from rows on every search. If parsing fails partway, it
            // gets only the rows added before the failure.
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();
                MapGb009Data gb = new MapGb009Data();
                routes = gb.parseBodyData(data);

                BizInfoVo vo;
                // The reply is a flat map: DATA_CNT gives the row count and each field is keyed by
                // name plus row index, so with DATA_CNT "2" the loop reads BIZ_NM0 and BIZ_NM1. A
                // non-numeric or absent count throws and is caught below, leaving rows empty.
                int iLoop = Integer.parseInt(routes.get("DATA_CNT"));
                for (int i = 0; i < iLoop; i++) {
                    vo = new BizInfoVo();
                    vo.setSEQ(routes.get("SEQ" + i));
                    vo.setBIZ_NO(routes.get("BIZ_NO" + i));
                    vo.setBIZ_NM(routes.get("BIZ_NM" + i));
                    vo.setAR_ID(routes.get("AR_ID" + i));
                    vo.setSIDO(routes.get("SIDO" + i));
                    vo.setSIGUNGU(routes.get("SIGUNGU" + i));
                    vo.setAC_QTY(routes.get("AC_QTY" + i));
                    vo.setSL_INST_QTY(routes.get("SL_INST_QTY" + i));
                    vo.setQTY_DIFF(routes.get("QTY_DIFF" + i));
                    vo.setACHV_RT(routes.get("ACHV_RT" + i));
                    rows.add(vo);
                }
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            // If the request or parsing throws before routes is assigned, null is returned and
            // onPostExecute skips the totals; a failure after that still returns the parsed map.
            return routes;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the lists and views can be changed here.
            progressBar.setVisibility(View.GONE);
            m_ListBizInfoVoSour.clear();
            m_ListBizInfoVoSour.addAll(rows);

            // 조회 실패 시 합계 표시는 건너뜀
            if (result != null) {
                txt_ac.setText(result.get("SUM_AC_QTY"));
                txt_rfid.setText(result.get("SUM_RFID_QTY"));
                txt_diff.setText(result.get("SUM_QTY_DIFF"));
                txt_rt.setText(result.get("SUM_ACHV_RT"));
                m_id_count_total.setText(result.get("SUM_PGS_ENTPR_CNT"));
            }
            // Rebuilds the displayed list from the new source rows with the current toggle and
            // sort settings.
            RefreshListBizInfoVoCurrent();
        }
    }

    /**
     * Each request field is sent as a three-digit decimal length followed by the value. Stored
     * values come from mShered, with "E9999" and "" as defaults when nothing is stored.
     */
    private void goDataSearch() {
        progressBar.setVisibility(View.VISIBLE);

        String tel = SettingInfo.getPhoneNumber(getContext());
        String empno = mShered.getString("empno", "E9999");
        String auth_typ_cd = mShered.getString("auth_typ_cd", "");

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.format(System.currentTimeMillis());

        // 각 값 앞에 3자리 길이를 붙임
        tel = String.format("%03d", tel.length()) + tel;

        // With the default empno "E9999" (5 characters) this gives "005E9999"; an empty
        // auth_typ_cd gives "000".
        empno = String.format("%03d", empno.length()) + empno;

        auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;

        // Keeps the year and month only, so the sent value is "006" followed by yyyyMM.
        m_Start_date = m_Start_date.substring(0,6);

        String sDate = String.format("%03d", m_Start_date.length()) + m_Start_date;

        String eDate = String.format("%03d", m_end_date.length()) + m_end_date;

        // The query has three parameters: reqComm carries the phone number, reqSecu is fixed, and
        // reqBody joins each field name directly to its length-prefixed value.
        String url = CommonInfo.urlPath_IF_GB_009 + "?";
        url += "reqComm=MBL_NO" + tel + "ML00269";
        url += "&reqSecu=PK000";
        url += "&reqBody=EMP_NO" + empno +
                "AUTH_TYP_CD" + auth_typ_cd +
                "BGN_YYYYMM" + sDate +
                "END_YYYYMM" + sDate;

        // AsyncTask.execute must be called on the UI thread, which holds here since this runs from
        // onClick.
        DownloadBizTask downloadTask = new DownloadBizTask();
        downloadTask.execute(url);

    }

    // 토글 상태에 따라 토글 버튼 문구 스타일 갱신

    public void RefreshToggleAll()
    {
        // The label text is the same in both branches; only the range that is grayed, italic and
        // sized 30 px changes, so the dimmed part marks the option not in effect.
        if(mToggleAll.isChecked())
        {
            String text1 = "전체보기/미등록태그만 보기";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text1);
            // "전체보기/" is 5 characters, so indexes 0 to 5 are dimmed while checked, leaving "미등록태그만
            // 보기" (unregistered tags only) shown normally.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),  0, "전체보기/".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            //setting text style : normal, bold, italic
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, "전체보기/".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //setting text size
            ssb.setSpan(new AbsoluteSizeSpan(30), 0, "전체보기/".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mToggleAll.append(ssb);
        }
        else
        {
            String text2 = "전체보기/미등록태그만 보기";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text2);
            // "전체보기" is 4 characters and "/미등록태그만 보기" 10, so indexes 4 to 14, the rest of the
            // 14-character text, are dimmed while unchecked.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),  "전체보기".length(), "전체보기".length() + "/미등록태그만 보기".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            //setting text style : normal, bold, italic
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), "전체보기".length(), "전체보기".length() + "/미등록태그만 보기".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //setting text size
            ssb.setSpan(new AbsoluteSizeSpan(30), "전체보기".length(), "전체보기".length() + "/미등록태그만 보기".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mToggleAll.append(ssb);
        }
    }

    // 토글 상태에 따라 목록을 걸러 정렬한 뒤 화면 갱신
    public void RefreshListBizInfoVoCurrent()
    {
        // Cleared first so that repeated refreshes do not add the same rows again.
        m_ListBizInfoVoCurrent.clear();

        //미등록태그 확인 기능
        boolean bAll = mToggleAll.isChecked(); // true:미등록태그만 표시, false:전체 표시
        if( bAll )
        {
            BizInfoVo bizInfoVo;
            for(int i=0; i < m_ListBizInfoVoSour.size(); i++){
                bizInfoVo = m_ListBizInfoVoSour.get(i);

                try {
                    // Only rows whose SL_INST_QTY parses to exactly 0 are kept; a null, empty or
                    // non-numeric value throws and that row is left out of the filtered list.
                    int nCount = Integer.parseInt(bizInfoVo.getSL_INST_QTY());

                    if( nCount == 0 )
                    {
                        m_ListBizInfoVoCurrent.add(bizInfoVo);
                    }
                }
                catch (Exception e) {
                    //숫자가 아닌 경우
                }
            }
        }
        else
        {
            BizInfoVo bizInfoVo;
            for(int i=0; i < m_ListBizInfoVoSour.size(); i++){
                bizInfoVo = m_ListBizInfoVoSour.get(i);
                m_ListBizInfoVoCurrent.add(bizInfoVo);
            }
        }
        // Sorting runs after filtering, on the displayed list only; m_ListBizInfoVoSour keeps the
        // server order.
        SortBizInfoVo (m_ListBizInfoVoCurrent);

        // Needed because the adapter's list was changed directly; without it the ListView would
        // not redraw.
        m_bizAdapter.notifyDataSetChanged();

    }

    /**
     * Sorts in place. The primary key is BIZ_NM when m_nSortKind is 0 and SIGUNGU otherwise, each
     * compared with String.compareTo and multiplied by its own direction field (1 or -1). Ties on
     * the primary key are broken by the other key with that key's direction. For example, with
     * m_nSortBizNm -1, names "A" and "B" compare as negative, become positive, and "B" is placed
     * first.
     */
    public void SortBizInfoVo(ArrayList<BizInfoVo> array)
    {
        Comparator<BizInfoVo> comparator = new Comparator<BizInfoVo>() {
            @Override
            public int compare(BizInfoVo bizInfoVoA, BizInfoVo bizInfoVoB) {
                int nRet = 0;

                // Whenever either row or a compared field is null, the result is 1.
                if( bizInfoVoA != null && bizInfoVoB != null ) {
                    if( m_nSortKind == 0 )  //업체명 1순위
                    {
                        if( bizInfoVoA.getBIZ_NM() != null && bizInfoVoB.getBIZ_NM() != null ) {
                            nRet = bizInfoVoA.getBIZ_NM().compareTo(bizInfoVoB.getBIZ_NM());
                            if( nRet == 0 ) {
                                if( bizInfoVoA.getSIGUNGU() != null && bizInfoVoB.getSIGUNGU() != null ) {
                                    nRet = bizInfoVoA.getSIGUNGU().compareTo(bizInfoVoB.getSIGUNGU());
                                    nRet *= m_nSortArea;
                                }
                                else
                                {
                                    nRet = 1;
                                }
                            }
                            else {
                                nRet *= m_nSortBizNm;
                            }
                        }
                        else
                        {
                            nRet = 1;
                        }
                    }
                    else    //지역 1순위
                    {
                        if( bizInfoVoA.getSIGUNGU() != null && bizInfoVoB.getSIGUNGU() != null ) {
                            nRet = bizInfoVoA.getSIGUNGU().compareTo(bizInfoVoB.getSIGUNGU());
                            if( nRet == 0 ) {
                                if( bizInfoVoA.getBIZ_NM() != null && bizInfoVoB.getBIZ_NM() != null ) {
                                    nRet = bizInfoVoA.getBIZ_NM().compareTo(bizInfoVoB.getBIZ_NM());
                                    nRet *= m_nSortBizNm;
                                }
                                else
                                {
                                    nRet = 1;
                                }
                            }
                            else {
                                nRet *= m_nSortArea;
                            }
                        }
                        else
                        {
                            nRet = 1;
                        }
                    }
                }
                else
                {
                    nRet = 1;
                }

                return nRet;
            }
        };

        // Collections.sort is stable, so rows equal on both keys keep their order from the source
        // list.
        Collections.sort(array, comparator);
    }

    //업체 목록 관련된 ADAPTER
    private class BizAdapter extends ArrayAdapter<BizInfoVo> {
        /**
         * The same list object as m_ListBizInfoVoCurrent, passed in from onCreateView.
         */
        private ArrayList<BizInfoVo> items;

        public BizAdapter(Context context, int textViewResourceId, ArrayList<BizInfoVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row view when the ListView offers one and inflates a new row only
            // when convertView is null.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bizinfo_gb009_item, null);
            }
            BizInfoVo o = items.get(position);
            // Overwrites the row's SEQ with its 1-based place in the current filtered and sorted
            // list, so the number shown follows display order rather than the server's value.
            o.setSEQ("" + (position+1));    //순서번호는 자동계산
            if (o != null) {
                TextView txt_seq = (TextView) v.findViewById(R.id.txt_seq);
                TextView txt_biznm = (TextView) v.findViewById(R.id.txt_biznm);
                TextView txt_signgu = (TextView) v.findViewById(R.id.txt_signgu);
                TextView txt_ac = (TextView) v.findViewById(R.id.txt_ac);
                TextView txt_rfid = (TextView) v.findViewById(R.id.txt_rfid);
                TextView txt_qty = (TextView) v.findViewById(R.id.txt_qty);
                TextView txt_rt = (TextView) v.findViewById(R.id.txt_rt);

                // Each label is set only if the inflated row layout contains it.
                if (txt_seq != null) {
                    txt_seq.setText(o.getSEQ());
                }
                if (txt_biznm != null) {
                    txt_biznm.setText(o.getBIZ_NM());
                }
                if (txt_signgu != null) {
                    txt_signgu.setText(o.getSIGUNGU());
                }
                if (txt_ac != null) {
                    txt_ac.setText(o.getAC_QTY());
                }
                if (txt_rfid != null) {
                    txt_rfid.setText(o.getSL_INST_QTY());
                }
                if (txt_qty != null) {
                    txt_qty.setText(o.getQTY_DIFF());
                }
                if (txt_rt != null) {
                    txt_rt.setText(o.getACHV_RT());
                }
            }
            return v;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener_start = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            sYear = year;
            // DatePicker reports months from 0, so 1 is added to keep sMonth 1-based before
            // setStartDate formats it.
            sMonth = month + 1;
            sDay = day;
            setStartDate();
        }
    };

}
