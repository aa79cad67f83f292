/*
 * Shows the business and product lists stored through NotiProvider, each with a row count, and
 * lets the user refresh both from the server. When the view is created, both lists are read
 * through the content resolver into ArrayAdapters. The sync button asks for confirmation and then
 * starts two AsyncTasks. Each task posts a length-prefixed request, replaces its provider tables
 * from the parsed reply and reports back on the main thread. The shared fields syncCount and
 * syncFailed join the two tasks: once both have reported, the lists are reloaded and, if neither
 * failed, the sync time is shown and saved under the syncdate key.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb003Data;
import com.obraro.networks.goldenbluevips188.data.MapGb004Data;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.view.AGCustomDialogHelper;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;
import com.obraro.networks.goldenbluevips188.vo.Order;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FrameFragment5 extends NotiInfFragment implements View.OnClickListener{
    public static final String TAG = FrameFragment5.class.getSimpleName();
    private Shared mShered;
    private TextView txt_date;
    private TextView txt_biz_count_total;
    private TextView txt_prod_count_total;

    private ListView lvListView;
    private BizAdapter m_bizadapter;
    private ArrayList<BizInfoVo> m_bizs = null;

    private ListView lvProdListView;
    private ArrayList<Order> m_orders = null;
    private OrderAdapter m_adapter;

    /**
     * A LinearLayout used as a busy indicator. It is shown when a sync is confirmed and hidden on
     * cancel or in syncDataEnd after both tasks report.
     */
    private LinearLayout progressBar;
    @Override
    public void onFragmentChanged(String data) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frame5, container, false);
        mShered = new Shared(getContext());
        this.txt_date = (TextView) v.findViewById(R.id.txt_date);
        this.txt_biz_count_total = (TextView) v.findViewById(R.id.txt_biz_count_total);
        this.txt_prod_count_total = (TextView) v.findViewById(R.id.txt_prod_count_total);

        this.lvListView = (ListView) v.findViewById(R.id.lvListView);
        this.lvProdListView = (ListView) v.findViewById(R.id.lvProdListView);

        this.progressBar = (LinearLayout) v.findViewById(R.id.progressBar);

        View box_biz = v.findViewById(R.id.box_biz);
        box_biz.getBackground().setAlpha(100);

        View box_prod = v.findViewById(R.id.box_prod);
        box_prod.getBackground().setAlpha(100);

        v.findViewById(R.id.btn_sync).setOnClickListener(this);


        // Shows the time of the last sync that had no failure, as saved by syncDataEnd. It is
        // empty until such a sync has happened.
        txt_date.setText(mShered.getString("syncdate",""));

        this.m_bizs = new ArrayList<BizInfoVo>();
        // The adapter is built on m_bizs, and BizAdapter.getView reads rows from that same list.
        // LoadBizInfo needs the adapter set, so it must run after this line.
        this.m_bizadapter = new BizAdapter(getContext(), R.layout.bizinfo_list_item, m_bizs);
        this.lvListView.setAdapter(this.m_bizadapter);
        LoadBizInfo();

        this.m_orders = new ArrayList<Order>();
        // The product rows use the bluetooth_list_item layout, which OrderAdapter also inflates.
        this.m_adapter = new OrderAdapter(getContext(), R.layout.bluetooth_list_item, m_orders);
        this.lvProdListView.setAdapter(this.m_adapter);
        LoadProductinfo();
        return v;
    }


    /**
     * Reloads the business list from the provider table, sorted by business name. Cursor indices 0
     * to 3 follow the projection order biz_no, biz_nm, rpser_nm, tel_no. If the query throws, the
     * adapter and count are left as they were, because clear runs only after the query returns.
     */
    private void LoadBizInfo()
    {
        String where = null;
        try{
            String orderby = "biz_nm asc";
            // A null selection returns every row. A null cursor leaves the list empty and shows a
            // count of 0.
            Cursor cursor = getActivity().getContentResolver().query(NotiProvider.BIZ_URI,
                    new String[]{"biz_no","biz_nm","rpser_nm","tel_no"}, where,
                    null, orderby);

            // Counts cursor rows, not adapter entries. A row whose read threw is still counted.
            int bizitemcount = 0;
            m_bizadapter.clear();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        BizInfoVo vo = new BizInfoVo();
                        vo.setBIZ_NO(cursor.getString(0));
                        vo.setBIZ_NM(cursor.getString(1));
                        vo.setRPSER_NM(cursor.getString(2));
                        vo.setTEL_NO(cursor.getString(3));

                        m_bizadapter.add(vo);
                    } catch (Exception e) {
                        Log.d("Background Task Column", e.toString());
                    }
                    bizitemcount++;
                }
                cursor.close();
            }
            m_bizadapter.notifyDataSetChanged();
            txt_biz_count_total.setText(Integer.toString(bizitemcount));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads the product list, sorted by product name. Each row becomes an Order holding only the
     * name from cursor index 1 (tag_prd_nm). The shown count is the number of cursor rows.
     */
    private void LoadProductinfo()
    {

        String where = null;
        try{
            String orderby = "tag_prd_nm asc";
            Cursor cursor = getActivity().getContentResolver().query(NotiProvider.PRD_URI,
                    new String[]{"tag_prd_no","tag_prd_nm"}, where,
                    null, orderby);

            int productitemcount = 0;
            m_adapter.clear();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        Order order = new Order();
                        order.setOrderName(cursor.getString(1));
                        m_adapter.add(order);
                    } catch (Exception e) {
                        Log.d("Background Task Column", e.toString());
                    }
                    productitemcount++;
                }
                cursor.close();
            }
            m_adapter.notifyDataSetChanged();

            txt_prod_count_total.setText(Integer.toString(productitemcount));

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Renders each Order into a bluetooth_list_item row: the name goes to txt_name and
     * getOrderStatus to txt_count. items is the same list given to the ArrayAdapter superclass, so
     * items.get(position) matches the adapter's own rows.
     */
    private class OrderAdapter extends ArrayAdapter<Order> {

        private ArrayList<Order> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row view when the ListView passes one and inflates a new row only
            // when it does not.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bluetooth_list_item, null);
            }
            Order o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.txt_name);
                TextView bt = (TextView) v.findViewById(R.id.txt_count);
                // Each view is null-checked, so a layout without one of these ids still renders
                // the other.
                if (tt != null) {
                    tt.setText(o.getOrderName());
                }
                if(bt != null) {
                    bt.setText(o.getOrderStatus());
                }
            }
            return v;
        }
    }


    /**
     * Renders each BizInfoVo into a bizinfo_list_item row, with number, name, representative and
     * phone number each in its own TextView. Any view the layout lacks is skipped.
     */
    private class BizAdapter extends ArrayAdapter<BizInfoVo> {

        private ArrayList<BizInfoVo> items;

        public BizAdapter(Context context, int textViewResourceId, ArrayList<BizInfoVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bizinfo_list_item, null);
            }
            BizInfoVo o = items.get(position);
            if (o != null) {

                TextView txt_bizid = (TextView) v.findViewById(R.id.txt_bizid);
                TextView txt_bizname = (TextView) v.findViewById(R.id.txt_bizname);
                TextView txt_rpser_nm = (TextView) v.findViewById(R.id.txt_rpser_nm);
                TextView rpser_tel = (TextView) v.findViewById(R.id.rpser_tel);
                if (txt_bizid != null) {
                    txt_bizid.setText(o.getBIZ_NO());
                }
                if(txt_bizname != null) {
                    txt_bizname.setText(o.getBIZ_NM());
                }
                if(txt_rpser_nm != null) {
                    txt_rpser_nm.setText(o.getRPSER_NM());
                }
                if(rpser_tel != null) {
                    rpser_tel.setText(o.getTEL_NO());
                }
            }
            return v;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // btn_sync is the only view this fragment registers as its click listener.
        if(v.getId() == R.id.btn_sync){
            final AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(getContext());
            // The confirm handler resets the counters before starting the tasks, so completions
            // from a previous sync cannot count toward this one.
            dialog.alert("최신 자료를 동기화 하시겠습니까?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    progressBar.setVisibility(View.VISIBLE);
                    syncCount = 0;
                    syncFailed = false;
                    String tel = SettingInfo.getPhoneNumber(getContext());
                    // When no employee number is stored, E9999 is used. With the prefix that
                    // becomes 005E9999, and an empty auth_typ_cd becomes 000.
                    String empno = mShered.getString("empno","E9999");
                    String auth_typ_cd = mShered.getString("auth_typ_cd","");
                    // Each field is prefixed with its length as three digits
                    auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;
                    tel = String.format("%03d", tel.length()) + tel;
                    empno = String.format("%03d", empno.length()) + empno;
                    DownloadBizTask downloadTask = new DownloadBizTask();
                    String url = CommonInfo.urlPath_IF_GB_004 + "?";
                    // reqComm carries MBL_NO and the prefixed phone number, followed by a fixed
                    // code. reqBody carries EMP_NO and AUTH_TYP_CD, each followed by its prefixed
                    // value. The values are concatenated without URL encoding.
                    url += "reqComm="+"MBL_NO" + tel + "ML00231" + "&reqSecu=PK000&reqBody=" + "EMP_NO" + empno  + "AUTH_TYP_CD"+ auth_typ_cd;
                    downloadTask.execute(url);

                    DownloadProdTask downloadProTask = new DownloadProdTask();
                    // The product request reuses the same parameters against the IF_GB_003
                    // endpoint. Both tasks use execute, so on current Android they run one after
                    // the other on AsyncTask's shared serial executor.
                    url = CommonInfo.urlPath_IF_GB_003 + "?";
                    url += "reqComm="+"MBL_NO" + tel + "ML00231" + "&reqSecu=PK000&reqBody=" + "EMP_NO" + empno  + "AUTH_TYP_CD"+ auth_typ_cd;
                    downloadProTask.execute(url);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancelling leaves the counters and tables untouched.
                    progressBar.setVisibility(View.GONE);
                }
            });

        }
    }
    /**
     * Each download task adds one in onPostExecute, which runs on the main thread, so the two
     * increments never race. It counts completions, not successes: reaching 2 triggers the reload,
     * and the success message and the new sync time follow only if no task set syncFailed.
     */
    private int syncCount = 0;
    private boolean syncFailed = false;
    // Runs once both download tasks have finished
    private void syncDataEnd(){
        // The first task to report does nothing here, and the second triggers the reload. Only a
        // count of exactly 2 matches.
        if(syncCount == 2){
            // The reload reads the provider tables even after a failure. Any table a task managed
            // to replace is shown with its new rows.
            LoadBizInfo();
            LoadProductinfo();

            if(!syncFailed) {
                // No context once the screen has been left; the sync time is still stored.
                if(getContext() != null) Toast.makeText(getContext(),"동기화작업을 완료하였습니다.", Toast.LENGTH_LONG).show();
                // The pattern gives a 24-hour local time string of 19 characters, with fields from
                // year down to second.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String todaysDate=  dateFormat.format(System.currentTimeMillis());
                txt_date.setText(todaysDate);

                mShered.setString("syncdate",todaysDate);
            }

            // The progress bar is hidden whether or not a task failed.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the request and parses the reply with MapGb004Data. A "TC" key in the result marks a
     * rejected reply, and then no table is touched. Otherwise three tables are emptied and
     * refilled in turn: businesses, WHSA and KEY_MAN. The resolver is taken when the task is made,
     * so the tables are still written if the screen is left while the reply is awaited.
     */
    private class DownloadBizTask extends AsyncTask<String, Void, String> {
        private final ContentResolver resolver = getActivity().getContentResolver();
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                HttpUtil hu = new HttpUtil(url[0]);



                // The request runs on the background thread. A network failure here jumps to the
                // outer catch, so the tables are not touched.
                data = hu.executePost();

                MapGb004Data gb = new MapGb004Data();
                HashMap<String, String> routes = gb.parseBodyData(data);
                // A reply carrying a TC key skips every delete and insert and returns null.
                if(routes.get("TC") == null) {

                    try {
                        // Each table is deleted before its inserts, so a sync fully replaces it. A
                        // missing or non-numeric count throws before the delete, which keeps that
                        // table and skips the tables after it.
                        // The reply is a flat map with indexed keys: DATA_CNT "3" means rows
                        // BIZ_NO0..BIZ_NO2, BIZ_NM0..BIZ_NM2, and so on.
                        int iLoop = Integer.parseInt(routes.get("DATA_CNT"));
                        resolver.delete(NotiProvider.BIZ_URI, null, null);
                        for (int i = 0; i < iLoop; i++) {
                            ContentValues values = new ContentValues();
                            values.put("biz_no", routes.get("BIZ_NO" + i));
                            values.put("biz_nm", routes.get("BIZ_NM" + i));
                            values.put("biz_bizer_no", routes.get("BIZ_BIZER_NO" + i));
                            values.put("rpser_nm", routes.get("RPSER_NM" + i));
                            values.put("biz_addr", routes.get("BIZ_ADDR" + i));
                            values.put("ar_id", routes.get("AR_ID" + i));
                            values.put("ar_nm", routes.get("AR_NM" + i));
                            values.put("emp_no", routes.get("EMP_NO" + i));
                            values.put("tel_no", routes.get("TEL_NO" + i));
                            resolver.insert(NotiProvider.BIZ_URI, values);
                        }


                        // WHSA rows read biz_no from BIZ_NOB keys because they share one flat map
                        // with the business rows, which use BIZ_NO.
                        iLoop = Integer.parseInt(routes.get("WHSA_DATA_CNT"));
                        resolver.delete(NotiProvider.WHSA_URI, null, null);
                        for (int i = 0; i < iLoop; i++) {
                            ContentValues values = new ContentValues();
                            values.put("whsa_no", routes.get("WHSA_NO" + i));
                            values.put("biz_no", routes.get("BIZ_NOB" + i));
                            values.put("whsa_nm", routes.get("WHSA_NM" + i));
                            values.put("whsa_nm", routes.get("WHSA_NM" + i));
                            values.put("whsa_bizer_no", routes.get("WHSA_BIZER_NO" + i));
                            values.put("tel_no", routes.get("WHSA_TEL_NO" + i));

                            resolver.insert(NotiProvider.WHSA_URI, values);
                        }

                        iLoop = Integer.parseInt(routes.get("KEY_MAN_DATA_CNT"));
                        resolver.delete(NotiProvider.KEY_MAN_URI, null, null);
                        for (int i = 0; i < iLoop; i++) {
                            ContentValues values = new ContentValues();
                            values.put("biz_key_man_id", routes.get("BIZ_KEY_MAN_ID" + i));
                            values.put("key_man_nm", routes.get("KEY_MAN_NM" + i));
                            // Key-man rows likewise use BIZ_NOA and BIZ_NMA to stay apart from the
                            // business rows' keys.
                            values.put("biz_no", routes.get("BIZ_NOA" + i));
                            values.put("biz_nm", routes.get("BIZ_NMA" + i));
                            values.put("rcpent", routes.get("RCPENT" + i));
                            values.put("rcp_typ_cd", routes.get("RCP_TYP_CD" + i));
                            values.put("rcp_typ_cd_nm", routes.get("RCP_TYP_CD_NM" + i));
                            values.put("bn_typ_cd", routes.get("BN_TYP_CD" + i));
                            values.put("bn_typ_cd_nm", routes.get("BN_TYP_CD_NM" + i));
                            values.put("acn_no", routes.get("ACN_NO" + i));
                            values.put("mbl_no", routes.get("MBL_NO" + i));
                            resolver.insert(NotiProvider.KEY_MAN_URI, values);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Setting null reports the failure. Tables already deleted and refilled
                        // before the exception keep their new rows.
                        data = null;
                    }
                }else{
                    data = null;
                }
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                e.printStackTrace();
                data = null;
            }
            // The raw reply reaches onPostExecute only as a completion signal; null marks a failure.
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it can touch the shared counters and the views.
            super.onPostExecute(result);
            try {
                // Any null result, whether from a TC reply, a parse or insert error or a network
                // error, shows the business failure toast and sets syncFailed.
                if(result == null) {
                    syncFailed = true;
                    if(getContext() != null) Toast.makeText(getContext(), "업소정보 동기화작업을 완료하지 못했습니다.", Toast.LENGTH_LONG).show();
                }
                // The count goes up on failure too, so syncDataEnd still sees both completions and
                // hides the progress bar.
                syncCount++;
                syncDataEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Does for the single product table what DownloadBizTask does for its three. The reply is
     * parsed with MapGb003Data, a TC key means rejection, and DATA_CNT gives the number of indexed
     * TAG_* rows. Any failure returns null.
     */
    private class DownloadProdTask extends AsyncTask<String, Void, String> {
        /**
         * Taken when the task is built in the confirm handler, while the fragment is attached, so
         * inserts still work if the screen is left during the request.
         */
        private final ContentResolver resolver = getActivity().getContentResolver();
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                data = hu.executePost();

                try {
                    MapGb003Data gb = new MapGb003Data();
                    HashMap<String, String> routes = gb.parseBodyData(data);
                    if(routes.get("TC") == null) {
                        try {

                            int iLoop = Integer.parseInt(routes.get("DATA_CNT"));
                            // The delete follows the count parse, so a missing or non-numeric
                            // DATA_CNT keeps the old products.
                            resolver.delete(NotiProvider.PRD_URI, null, null);
                            for (int i = 0; i < iLoop; i++) {
                                ContentValues values = new ContentValues();
                                values.put("tag_entpr_no", routes.get("TAG_ENTPR_NO" + i));
                                values.put("tag_prd_no", routes.get("TAG_PRD_NO" + i));
                                values.put("tag_prd_nm", routes.get("TAG_PRD_NM" + i));
                                resolver.insert(NotiProvider.PRD_URI, values);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            data = null;
                        }

                    }else{
                        data = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    data = null;
                }

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                data = null;
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Unlike the business task, this callback has no try block around the toast and
            // counter update.
            if(result == null) {
                syncFailed = true;
                if(getContext() != null) Toast.makeText(getContext(), "제품정보 동기화작업을 완료하지 못하였습니다.", Toast.LENGTH_LONG).show();
            }
            syncCount++;
            syncDataEnd();
        }
    }
}
