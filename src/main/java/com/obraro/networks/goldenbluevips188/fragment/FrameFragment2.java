/*
 * Lets the user pick a business through a search dialog and a date range, fetches that business's
 * records for the range from a server, and lists them with totals. Each reply row is merged with
 * others of the same date, product, wholesaler and result into one list entry. Tapping an OK entry
 * asks for confirmation and sends a delete request for every row merged into it, then recomputes
 * the totals locally. mBizInfo, the two yyyyMMdd date strings, delBizInfo and the m_bizinfo list
 * (shared with the adapter) carry state between the click handlers, the async tasks and the list.
 * A business must be chosen before a reload, and a list must be loaded before anything can be
 * deleted.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb007Data;
import com.obraro.networks.goldenbluevips188.data.MapGb008Data;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.CommonUtil;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.view.AGCustomDialogHelper;
import com.obraro.networks.goldenbluevips188.view.DialogSearchBizFragment;
import com.obraro.networks.goldenbluevips188.view.DialogSearchKeyManFragment;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FrameFragment2 extends NotiInfFragment implements View.OnClickListener {

    public static final String TAG = FrameFragment2.class.getSimpleName();
    private Button btn_send,
            btn_reload,
            btn_tagstop,
            btn_end;
    private TextView txt_achv,
            txt_qty,
            txt_rfid,
            txt_capa,
            txt_wdate,
            txt_edate,
            m_id_count_ok,
            m_id_count_no,
            txt_keyman,
            txt_cname,
            txt_addr,
            txt_rfid_title,
            txt_tel;
    private Button btn_terms_no;
    private LinearLayout btn_box, box_rfid_save, box_rfid_read;

    private BizAdapter m_bizAdapter;
    private ListView lvListView,lvSaveListView;
    private ProgressBar progressBar;
    /**
     * Backing list of m_bizAdapter, which holds this same instance; it is cleared and refilled
     * only in DownloadBizTask.onPostExecute on the UI thread.
     */
    private ArrayList<BizInfoVo> m_bizinfo = null;
    /**
     * Business chosen in the search dialog; null until then, and the keyman and reload buttons
     * check it before use.
     */
    private BizInfoVo mBizInfo;
    private Shared mShered;
    /**
     * Entry confirmed for deletion; goDataDelete builds its request from it and
     * DeleteBizTask.onPostExecute finds it in m_bizinfo to mark it deleted.
     */
    private BizInfoVo delBizInfo;

    /**
     * Range bounds as yyyyMMdd, written only by setStartDate; onCreateView sets both to today.
     */
    private String m_Start_date = "";
    private String m_end_date = "";

    private DatePickerDialog dateDialgo;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frame2, container, false);
        mShered = new Shared(getContext());
        box_rfid_save = (LinearLayout) v.findViewById(R.id.box_rfid_save);
        btn_box = (LinearLayout) v.findViewById(R.id.btn_box);
        btn_reload = (Button) v.findViewById(R.id.btn_reload);
        btn_tagstop = (Button) v.findViewById(R.id.btn_tagstop);
        btn_send = (Button) v.findViewById(R.id.btn_send);
        btn_end = (Button) v.findViewById(R.id.btn_end);

        txt_wdate = (TextView) v.findViewById(R.id.txt_wdate);
        txt_edate = (TextView) v.findViewById(R.id.txt_edate);
        txt_cname = (TextView) v.findViewById(R.id.txt_cname);
        txt_addr = (TextView) v.findViewById(R.id.txt_addr);
        txt_keyman = (TextView) v.findViewById(R.id.txt_keyman);
        txt_tel = (TextView) v.findViewById(R.id.txt_tel);
        txt_capa = (TextView) v.findViewById(R.id.txt_capa);
        txt_rfid = (TextView) v.findViewById(R.id.txt_rfid);
        txt_qty = (TextView) v.findViewById(R.id.txt_qty);
        txt_achv = (TextView) v.findViewById(R.id.txt_achv);
        txt_rfid_title = (TextView) v.findViewById(R.id.txt_rfid_title);
        m_id_count_ok = (TextView) v.findViewById(R.id.m_id_count_ok);
        m_id_count_no = (TextView) v.findViewById(R.id.m_id_count_no);
        v.findViewById(R.id.box_rfid_total).getBackground().setAlpha(100);
        v.findViewById(R.id.btn_sdate).setOnClickListener(this);
        v.findViewById(R.id.btn_edate).setOnClickListener(this);
        v.findViewById(R.id.btn_search).setOnClickListener(this);
        v.findViewById(R.id.btn_send).setOnClickListener(this);
        v.findViewById(R.id.btn_reload).setOnClickListener(this);
        v.findViewById(R.id.btn_tagstop).setOnClickListener(this);
        v.findViewById(R.id.btn_end).setOnClickListener(this);
        v.findViewById(R.id.btn_keyman).setOnClickListener(this);
        lvSaveListView = (ListView) v.findViewById(R.id.lvSaveListView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        m_bizinfo = new ArrayList<BizInfoVo>();
        m_bizAdapter = new BizAdapter(getContext(), R.layout.bizinfo_gb007_item, m_bizinfo);

        lvSaveListView.setAdapter(m_bizAdapter);
        lvSaveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final BizInfoVo vo = m_bizAdapter.getItem(position);
                // Only entries whose result is "OK" can be deleted; any other entry just shows its
                // SL_INQ_RSL text in an alert.
                if(vo.getSL_INQ_RSL_YN().equals("OK")){
                    final AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(getContext());
                    dialog.alert("등록된 내용을 삭제하시겠습니까?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The progress bar shown here is hidden again in
                            // DeleteBizTask.onPostExecute.
                            progressBar.setVisibility(View.VISIBLE);
                            // Must be set before goDataDelete, which reads delBizInfo rather than
                            // taking a parameter.
                            delBizInfo = vo;
                            goDataDelete();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(getContext());
                    dialog.alert(vo.getSL_INQ_RSL());

                }
            }
        });

        // Calendar months are 0-based, hence the +1; setStartDate first fills the start field
        // while dayType is still 0, then again with dayType 1 to fill the end field, so both start
        // as today and dayType is left at 1.
        Calendar c = Calendar.getInstance();
        sYear = c.get(Calendar.YEAR);
        sMonth = c.get(Calendar.MONTH);
        sDay = c.get(Calendar.DAY_OF_MONTH);
        sMonth += 1;
        setStartDate();

        dayType = 1;
        setStartDate();

        return v;
    }

    /**
     * Last date set by either picker, with a 1-based month; both date buttons share these values.
     */
    int sYear = 0, sMonth = 0, sDay = 0;

    private void setStartDate() {
        // Builds the Korean display text and, from the same numbers, the yyyyMMdd request value;
        // for example, month 3 and day 7 give "03월 07일" and a value ending in "0307".
        String tempstart = String.format("%04d년 %02d월 %02d일", sYear, sMonth, sDay);
        if (dayType == 0) {
            txt_wdate.setText(tempstart);
            m_Start_date = String.format("%04d%02d%02d", sYear, sMonth, sDay);
        } else {
            txt_edate.setText(tempstart);
            m_end_date = String.format("%04d%02d%02d", sYear, sMonth, sDay);
        }
    }

    /**
     * Chooses which field setStartDate writes: 0 means the start date, any other value the end
     * date.
     */
    int dayType = 0;
    private DatePickerDialog.OnDateSetListener mDateSetListener_start =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    sYear = year;
                    // DatePicker reports 0-based months, so one is added to keep sMonth 1-based.
                    sMonth = monthOfYear + 1;
                    sDay = dayOfMonth;
                    setStartDate();
                }
            };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sdate:
                dayType = 0;
                // sMonth goes back to 0-based for the dialog, which opens on whichever date was
                // set last, start or end.
                dateDialgo = new DatePickerDialog(getContext(), mDateSetListener_start,
                        sYear, sMonth - 1, sDay);
                dateDialgo.getDatePicker();
                dateDialgo.show();
                break;
            case R.id.btn_edate:
                dayType = 1;
                dateDialgo = new DatePickerDialog(getContext(), mDateSetListener_start,
                        sYear, sMonth - 1, sDay);
                dateDialgo.getDatePicker();
                dateDialgo.show();
                break;
            case R.id.btn_keyman:
                if (mBizInfo == null) {
                    return;
                }
                searchKeyManInfo();
                break;
            case R.id.btn_search:
                searchBizInfo();
                break;
            case R.id.btn_reload:
                // A reload needs a chosen business, because goDataSearch reads mBizInfo without a
                // null check; otherwise the search dialog is opened instead.
                if (mBizInfo == null) {
                    Toast.makeText(getContext(), "업소선택을 먼저 하셔야 합니다.", Toast.LENGTH_LONG).show();
                    searchBizInfo();
                    return;
                }
                goDataSearch();
                break;
            case R.id.btn_send:
                break;
            case R.id.btn_end:

                break;
            case R.id.btn_tagstop:

                break;

        }
    }


    private void goDataSearch() {
        // Hidden again by DownloadBizTask.onPostExecute, whether or not the request succeeds.
        progressBar.setVisibility(View.VISIBLE);

        String tel = SettingInfo.getPhoneNumber(getContext());
        // Falls back to "E9999" when no employee number is stored; an empty auth_typ_cd is still
        // sent, with prefix "000".
        String empno = mShered.getString("empno", "E9999");
        String auth_typ_cd = mShered.getString("auth_typ_cd", "");

        String biz_no = mBizInfo.getBIZ_NO();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.format(System.currentTimeMillis());
        // Each request field value is prefixed with its length as three digits
        tel = String.format("%03d", tel.length()) + tel;
        // For example, "E9999" has length 5 and becomes "005E9999"; a value of 1000 or more
        // characters would get a four-digit prefix.
        empno = String.format("%03d", empno.length()) + empno;
        biz_no = String.format("%03d", biz_no.length()) + biz_no;
        String sDate = String.format("%03d", m_Start_date.length()) + m_Start_date;
        String eDate = String.format("%03d", m_end_date.length()) + m_end_date;
        auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;
        // reqBody is a run of field names, each followed by its length-prefixed value, with no
        // separators between them.
        String url = CommonInfo.urlPath_IF_GB_007 + "?";

        url += "reqComm=MBL_NO" + tel + "ML00291";
        url += "&reqSecu=PK000";
        url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "BIZ_NO" + biz_no + "BGN_DATE" + sDate + "END_DATE" + eDate;

        // An AsyncTask runs only once, so each reload creates a new task.
        DownloadBizTask downloadTask = new DownloadBizTask();
        downloadTask.execute(url);

    }

    private void searchBizInfo() {
        final DialogSearchBizFragment dialog = new DialogSearchBizFragment(getContext());
        dialog.setOnDialogSearchBizResultListener(new DialogSearchBizFragment.DialogSearchBizResultListener() {
            @Override
            public void onPositiveResult(int position, final BizInfoVo mData) {
                mBizInfo = mData;
                txt_cname.setText(mBizInfo.getBIZ_NM());
                txt_addr.setText(mBizInfo.getBIZ_ADDR());
                txt_tel.setText(CommonUtil.telNumberFormat(mBizInfo.getTEL_NO()));

                // Has to run after mBizInfo is assigned, since the lookup uses its BIZ_NO.
                LoadKeyManInfo();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void searchKeyManInfo() {
        final DialogSearchKeyManFragment dialog = new DialogSearchKeyManFragment(getContext());
        dialog.setContent(mBizInfo.getBIZ_NO());
        dialog.show();
    }

    /**
     * Fills the keyman field from the local NotiProvider table for the chosen business, without a
     * network call.
     */
    private void LoadKeyManInfo() {
        String where = "biz_no = ?";
        // The sort string carries "limit 1", so the provider is asked for the first row by _id.
        String orderby = "_id asc limit 1";
        String keyman = "";
        Cursor cursor = getActivity().getContentResolver().query(NotiProvider.KEY_MAN_URI, new String[]{"key_man_nm"},
                where, new String[]{mBizInfo.getBIZ_NO()}, orderby);
        if (cursor != null) {
            // If several rows come back, the loop keeps the last one; a row whose column read
            // throws is logged and the earlier value is kept.
            while (cursor.moveToNext()) {
                try {
                    keyman = cursor.getString(0);
                } catch (Exception e) {
                    Log.d("Background Task Column", e.toString());
                }
            }
        }
        cursor.close();
        // No matching row leaves keyman empty, which clears the field.
        txt_keyman.setText(keyman);

    }

    /**
     * Sends a delete request for the selected entry. Its merged tags and install ids are sent one
     * pair per original row. The entry's INST_DATE is formatted but the request carries no date.
     */
    private void goDataDelete() {
        String tel = SettingInfo.getPhoneNumber(getContext());
        String empno = mShered.getString("empno", "E9999");
        String auth_typ_cd = mShered.getString("auth_typ_cd", "");


        String biz_no = delBizInfo.getBIZ_NO();

        String[] tags;
        String[] insids;

        // Splitting on commas undoes the merge in DownloadBizTask, where each merged row appended
        // its tag and install id together, so index i of both arrays belongs to one original row.
        tags = delBizInfo.getTAG_NO().split(",");
        insids = delBizInfo.getSL_INST_ID().split(",");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String todaysDate = dateFormat.format(System.currentTimeMillis());
        todaysDate = delBizInfo.getINST_DATE();
        tel = String.format("%03d", tel.length()) + tel;
        empno = String.format("%03d", empno.length()) + empno;
        biz_no = String.format("%03d", biz_no.length()) + biz_no;
        todaysDate = String.format("%03d", todaysDate.length()) + todaysDate;
        auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;
        String url = CommonInfo.urlPath_IF_GB_008 + "?";
        url += "reqComm=MBL_NO" + tel + "ML003206";
        url += "&reqSecu=PK000";
        url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "BIZ_NO" + biz_no;
        // DATA_CNT carries the entry's BOX_QTY, length-prefixed like the other values.
        url += "DATA_CNT" + String.format("%03d", delBizInfo.getBOX_QTY().length()) + delBizInfo.getBOX_QTY();

        // insids needs at least as many entries as tags, or insids[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tags.length; i++) {
            String tag_no = tags[i];
            url += "TAG_NO" + String.format("%03d", tag_no.length()) + tag_no;
            String ins_id = insids[i];
            url += "INS_ID" + String.format("%03d", ins_id.length()) + ins_id;
        }

        DeleteBizTask deleteTask = new DeleteBizTask();
        deleteTask.execute(url);
    }

    /**
     * Posts the delete request off the UI thread and hands the parsed reply map to onPostExecute.
     */
    private class DeleteBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... url) {

            // Stays null when the request or parsing throws, which onPostExecute treats as a
            // failure.
            HashMap<String, String> routes = null;
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();

                MapGb008Data gb = new MapGb008Data();
                routes = gb.parseBodyData(data);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return routes;

        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // "000" is treated as success. The deleted entry stays in the list, marked NO and
            // "삭제됨", so it moves from the OK total to the NO total. A failed request or
            // unreadable reply has no RSL_CD.
            if (result != null && "000".equals(result.get("RSL_CD"))) {
                int dCnt = 0;
                int okCnt = 0;
                int noCnt = 0;
                // Totals are recounted over the whole list after the deleted entry is marked,
                // summing BOX_QTY per entry rather than counting entries.
                for (BizInfoVo vo : m_bizinfo
                        ) {
                    if(vo.equals(delBizInfo)){
                        vo.setSL_INQ_RSL_YN("NO");
                        vo.setSL_INQ_RSL("삭제됨");
                        // delBizInfo is the very object the adapter returned from m_bizinfo, so
                        // this finds the entry being deleted; dCnt is its box count.
                        dCnt = Integer.parseInt(vo.getBOX_QTY());
                    }
                    int mCnt = Integer.parseInt(vo.getBOX_QTY());
                    if(vo.getSL_INQ_RSL_YN().equals("OK")){
                        okCnt += mCnt;
                    } else {
                        noCnt += mCnt;
                    }
                }

                // Reads back the totals DownloadBizTask put in the labels. For example, capacity
                // 40, RFID 30 and a deleted entry of 2 give RFID 28, difference -12 and
                // achievement "70.00".
                int sCnt = Integer.parseInt(txt_capa.getText().toString());
                int rCnt = Integer.parseInt(txt_rfid.getText().toString());
                int qCnt = Integer.parseInt(txt_qty.getText().toString());
                Double Cnt = Double.parseDouble(txt_achv.getText().toString());
                String sAcv = "0";
                try{
                    // A capacity of zero leaves the achievement at "0" instead of dividing by
                    // zero.
                    if (sCnt != 0) {
                        sAcv = String.format("%.2f", (rCnt - dCnt) * 100.0 / sCnt);
                    }
                } catch(Exception e ){}

                txt_rfid.setText(Integer.toString(rCnt - dCnt));
                // The difference is recomputed as the new RFID count minus the capacity.
                txt_qty.setText(Integer.toString(rCnt - dCnt - sCnt));
                txt_achv.setText(sAcv);
                m_id_count_ok.setText(Integer.toString(okCnt));
                m_id_count_no.setText(Integer.toString(noCnt));

                // Redraws the list so the deleted entry shows its new NO result in red.
                m_bizAdapter.notifyDataSetChanged();
            } else {
                // Shows the server's RSL_MSG when the reply has one, otherwise a generic failure
                // text.
                Toast.makeText(getContext(), result == null || result.get("RSL_MSG") == null ? "삭제하지 못하였습니다." : result.get("RSL_MSG"), Toast.LENGTH_LONG).show();
            }


        }

    }

    /**
     * Fetches the records for the chosen business and range, merges them into list entries off the
     * UI thread, and applies the entries and totals on the UI thread.
     */
    private class DownloadBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        // The entries of this response. onPostExecute puts them in place of the previous results
        // on the UI thread, since the ListView reads m_bizinfo while this task runs.
        private ArrayList<BizInfoVo> rows = new ArrayList<BizInfoVo>();

        @Override
        protected HashMap<String, String> doInBackground(String... url) {
            HashMap<String, String> routes = null;
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();

                MapGb007Data gb = new MapGb007Data();
                routes = gb.parseBodyData(data);

                // DATA_CNT is the number of date groups; a missing or non-numeric value throws
                // here and ends parsing with no rows.
                int iLoop = Integer.parseInt((routes.get("DATA_CNT")));
                int okCnt = 0;
                int noCnt = 0;
                for (int i = 0; i < iLoop; i++) {

                    String inDate = routes.get("INST_DATE" + i);
                    // Number of rows in date group i.
                    int inCount = Integer.parseInt(routes.get("DATA_LIST_CNT" + i));
                    for (int x = 0; x < inCount; x++) {
                        // Row fields are keyed by the field name plus group and row index, for
                        // example "PRD_ID1_0" for the first row of the second group.
                        String fKey = i + "_" + x;
                        boolean isNew = true;
                        // Rows with the same date, product, wholesaler and result are merged into one entry
                        for (int j = 0; j < rows.size(); j++) {

                            BizInfoVo vo = rows.get(j);
                            // Merge key made of date, product id, wholesaler and result; any null
                            // part is joined as the text "null".
                            String iStr = inDate + "_" + routes.get("PRD_ID" + fKey) + "_" + routes.get("WHSA_NO" + fKey) + "_" + routes.get("SL_INQ_RSL_YN" + fKey);
                            String jStr = vo.getINST_DATE() + "_" + vo.getPRD_ID() + "_" + vo.getWHSA_NO() + "_" + vo.getSL_INQ_RSL_YN();
                            if (iStr.equals(jStr)) {
                                String tag = vo.getTAG_NO() + "," + routes.get("TAG_NO" + fKey);
                                vo.setTAG_NO(tag);
                                String insid = vo.getSL_INST_ID() + "," + routes.get("SL_INST_ID" + fKey);
                                vo.setSL_INST_ID(insid);
                                // A merged row adds 1 to BOX_QTY, whatever box quantity that row
                                // itself reported, while its tag and install id are appended after
                                // a comma.
                                int bCnt = Integer.parseInt(vo.getBOX_QTY());
                                vo.setBOX_QTY(Integer.toString(bCnt + 1));
                                isNew = false;
                                break;
                            }
                        }

                        // A row with no matching entry starts a new one, copying the row's fields
                        // including its own BOX_QTY.
                        if (isNew) {
                            BizInfoVo vo = new BizInfoVo();
                            vo.setINST_DATE(inDate);
                            vo.setPRD_ID(routes.get("PRD_ID" + fKey));
                            vo.setPRD_NM(routes.get("PRD_NM" + fKey));
                            vo.setPRD_BON(routes.get("PRD_BON" + fKey));
                            vo.setBIZ_NO(routes.get("BIZ_NO" + fKey));
                            vo.setBIZ_NM(routes.get("BIZ_NM" + fKey));
                            vo.setRL_SL_BIZ_NO(routes.get("RL_SL_BIZ_NO" + fKey));
                            vo.setRL_SL_BIZ_NM(routes.get("RL_SL_BIZ_NM" + fKey));
                            vo.setRL_INST_DATE(routes.get("RL_INST_DATE" + fKey));
                            vo.setBOX_QTY(routes.get("BOX_QTY" + fKey));
                            vo.setPURPOS_TYP_CD(routes.get("PURPOS_TYP_CD" + fKey));
                            vo.setPURPOS_TYP_CD_NM(routes.get("PURPOS_TYP_CD_NM" + fKey));
                            vo.setVOL(routes.get("VOL" + fKey));
                            vo.setSTS_TYP_CD(routes.get("STS_TYP_CD" + fKey));
                            vo.setSTS_TYP_CD_NM(routes.get("STS_TYP_CD_NM" + fKey));
                            vo.setSL_INQ_RSL(routes.get("SL_INQ_RSL" + fKey));
                            vo.setTAG_NO(routes.get("TAG_NO" + fKey));
                            vo.setSL_INST_ID(routes.get("SL_INST_ID" + fKey));
                            vo.setWHSA_NO(routes.get("WHSA_NO" + fKey));
                            vo.setWHSA_NM(routes.get("WHSA_NM" + fKey));
                            vo.setSL_INQ_RSL_YN(routes.get("SL_INQ_RSL_YN" + fKey));
                            rows.add(vo);
                        }

                        // Counted per reply row, not per merged entry; a result that is neither
                        // "OK" nor "NO" is counted in neither total.
                        if((routes.get("SL_INQ_RSL_YN" + fKey) ).equals("OK")){
                            okCnt++;
                        } else if((routes.get("SL_INQ_RSL_YN" + fKey) ).equals("NO")){
                            noCnt++;
                        }
                    }
                }

                // The counts travel back in the result map alongside the server's summary fields.
                routes.put("okCnt",Integer.toString(okCnt));
                routes.put("noCnt",Integer.toString(noCnt));

            } catch (Exception e) {
                // On failure the map may be null or lack the counts, and rows keeps whatever
                // entries were built before the exception.
                Log.d("Background Task", e.toString());
            }
            return routes;

        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);


            try {
                // A null result throws here and is swallowed, so the previous totals stay on
                // screen.
                m_id_count_ok.setText(result.get("okCnt"));
                m_id_count_no.setText(result.get("noCnt"));

                txt_capa.setText(result.get("SUM_AC_QTY"));
                txt_rfid.setText(result.get("SUM_RFID_QTY"));
                txt_qty.setText(result.get("SUM_QTY_DIFF"));
                txt_achv.setText(result.get("SUM_ACHV_RT"));
            } catch (Exception e) {
            }

            // Runs even after a failure, so the list is replaced by whatever rows were built,
            // possibly none.
            m_bizinfo.clear();
            m_bizinfo.addAll(rows);
            m_bizAdapter.notifyDataSetChanged();


        }

    }

    @Override
    public void onFragmentChanged(String data) {
    }

    private class BizAdapter extends ArrayAdapter<BizInfoVo> {

        private ArrayList<BizInfoVo> items;

        /**
         * items is the same list handed to the ArrayAdapter, that is m_bizinfo, so changes to it
         * appear after notifyDataSetChanged.
         */
        public BizAdapter(Context context, int textViewResourceId, ArrayList<BizInfoVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView supplies one, and inflates the item
            // layout only otherwise.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi =
                        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bizinfo_gb007_item, null);
            }
            BizInfoVo o = items.get(position);

            if (o != null) {
                LinearLayout box_date = (LinearLayout) v.findViewById(R.id.box_date);
                TextView txt_date = (TextView) v.findViewById(R.id.txt_date);
                TextView txt_prdname = (TextView) v.findViewById(R.id.txt_prdname);
                TextView txt_bizname = (TextView) v.findViewById(R.id.txt_bizname);
                TextView txt_count = (TextView) v.findViewById(R.id.txt_count);
                TextView txt_bon = (TextView) v.findViewById(R.id.txt_bon);
                TextView txt_vol = (TextView) v.findViewById(R.id.txt_vol);
                TextView txt_typ = (TextView) v.findViewById(R.id.txt_typ);
                TextView txt_res = (TextView) v.findViewById(R.id.txt_res);


                try {
                    // Converts yyyyMMdd to yyyy.MM.dd; if parsing fails, a recycled view keeps the
                    // date text of the row it showed before.
                    txt_date.setText("처리일자 : " + CommonUtil.format(o.getINST_DATE(), "yyyyMMdd" , "yyyy.MM.dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Show the date header only on the first row of each date
                if (position == 0) {
                    box_date.setVisibility(View.VISIBLE);
                } else {
                    // Compares only with the previous entry, so each date header appears once only
                    // when entries of one date are adjacent, as DownloadBizTask appends them group
                    // by group.
                    BizInfoVo o2 = items.get(position - 1);
                    if (!o.getINST_DATE().equals(o2.getINST_DATE())) {
                        box_date.setVisibility(View.VISIBLE);
                    } else {
                        box_date.setVisibility(View.GONE);
                    }
                }

                // Each view is checked for null before use, so the item layout may leave any of
                // these out.
                if (txt_prdname != null) {
                    txt_prdname.setText(o.getPRD_NM());
                }
                if (txt_bizname != null) {
                    txt_bizname.setText(o.getWHSA_NM());
                }
                if (txt_count != null) {
                    txt_count.setText(o.getBOX_QTY());
                }
                if (txt_bon != null) {
                    txt_bon.setText(o.getPRD_BON());
                }
                if (txt_vol != null) {
                    txt_vol.setText(o.getVOL());
                }
                if (txt_typ != null) {
                    txt_typ.setText(o.getPURPOS_TYP_CD_NM());
                }

                if (txt_res != null) {
                    txt_res.setText(o.getSL_INQ_RSL_YN());
                }
                // "OK" is shown in white and every other result in red, including entries marked
                // NO after a delete.
                if(o.getSL_INQ_RSL_YN().equals("OK")){
                    if (txt_res != null) {
                        txt_res.setTextColor(Color.WHITE);
                    }
                } else {
                    if (txt_res != null) {
                        txt_res.setTextColor(Color.RED);
                    }
                }
            }
            return v;
        }
    }
}
