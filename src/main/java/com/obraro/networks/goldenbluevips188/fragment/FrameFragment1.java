/*
 * Runs an RFID registration screen: the user picks a business and a date, reads tags through the
 * reader held by MainActivity.mManagerBluetooth, sends the accepted tags to a server, and then
 * views the saved results and can cancel them. Each EPC from ReceiveRfid or SetReaderMessageRead
 * goes through filteringdata, which drops repeats and tags whose item code contains no product
 * code from the local provider table. filteringdata counts the remaining tags per product name in
 * parallel arrays that feed the read list. Choosing a business starts a summary request and a
 * local key person lookup, while sending, deleting and memo saving build length-prefixed query
 * URLs and run them in AsyncTasks whose onPostExecute updates labels and lists on the main thread.
 * The counters boxcount and boxitemcount, the selected mBizInfo and the date m_Start_date are
 * shared by all these paths, and goRedingClear with goDocStateMode(0) resets the counters and
 * returns to the reading view.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.Bitprocess;
import com.obraro.networks.goldenbluevips188.data.MapGb005Data;
import com.obraro.networks.goldenbluevips188.data.MapGb006Data;
import com.obraro.networks.goldenbluevips188.data.MapGb011Data;
import com.obraro.networks.goldenbluevips188.data.MapGb012Data;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.CommonUtil;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.utill.Util;
import com.obraro.networks.goldenbluevips188.view.AGCustomDialogHelper;
import com.obraro.networks.goldenbluevips188.view.DialogSearchBizFragment;
import com.obraro.networks.goldenbluevips188.view.DialogSearchEventFragment;
import com.obraro.networks.goldenbluevips188.view.DialogSearchKeyManFragment;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;
import com.obraro.networks.goldenbluevips188.vo.Order;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the click listener for every button wired in onCreateView and also receives tag reads
 * through ReceiveRfid, so user actions and reader events change the same counters and lists held
 * in this instance.
 */
public class FrameFragment1 extends NotiInfFragment implements View.OnClickListener {
    public static final String TAG = FrameFragment1.class.getSimpleName();
    private static final boolean D = true;

    public static byte[] bEpc = new byte[12];
    public static String sEpc;

    /**
     * Static so that the static goTagStop can reach them; each onCreateView call rebinds them to
     * the newest inflated view.
     */
    private static ProgressBar progressBar;
    private static Button btn_reload, btn_tagstop;
    /**
     * Every accepted EPC string in read order; the entries below boxcount are the tags that
     * goDataSave sends and that filteringdata checks for repeats, and slots at or above boxcount
     * may still hold strings from an earlier session.
     */
    private static String[] bufferlistepc = new String[1000];
    /**
     * Tag count per product group, sharing its index with bproductname, itembuffer and bdi; only
     * indexes below boxitemcount are in use.
     */
    private int[] buffercount = new int[1000];

    private LinearLayout box_read, box_save, box_rfid_read, box_rfid_save, btn_box;
    private Button btn_send, btn_end, btn_cancel, btn_terms_no;
    private ListView lvListView, lvSaveListView;
    private TextView m_id_count_total, m_id_count_ok, m_id_count_no;
    private TextView txt_wdate, txt_cname, txt_addr, txt_keyman, txt_tel;
    private TextView txt_capa, txt_rfid, txt_qty, txt_achv;
    private EditText txt_bigo;
    private TextView txt_rfid_title;

    /**
     * The picked date with a one-based month; the date dialog is given sMonth - 1 and its listener
     * adds one back, so the two stay in step.
     */
    private int sYear, sMonth, sDay;
    private DatePickerDialog dateDialgo;
    /**
     * The picked date as yyyyMMdd, sent as the request date; its first six characters, year and
     * month, are used by the memo request and the event dialog.
     */
    private String m_Start_date = "";
    /**
     * Name of the product whose code last matched in setProductName; it keeps its value when a
     * later item code matches none, and filteringdata groups accepted tags by it.
     */
    private String productname = "";
    /**
     * Item code taken from the most recent EPC by Pinfo.getitemcode, compared against ProductCode
     * entries by substring.
     */
    private String itemproduct = "";

    /**
     * boxcount counts accepted tags and boxitemcount counts distinct product groups; boxitemcount
     * never exceeds boxcount because each accepted tag opens at most one group.
     */
    private int boxcount = 0;
    private int boxitemcount = 0;
    private Bitprocess Pinfo = new Bitprocess();

    private String[] bproductname = new String[1000];
    private String[] itembuffer = new String[1000];
    private String[] bdi = new String[1000];
    private SoundPool sound;

    private int sound_id;

    /**
     * Backing lists of the read list and the result list; each adapter keeps the list it was given
     * at construction.
     */
    private ArrayList<Order> m_orders = null;
    private ArrayList<BizInfoVo> m_bizinfo = null;

    private OrderAdapter m_adapter;
    private BizAdapter m_bizAdapter;


    /**
     * Product table filled by LoadProductinfo: ProductCode and ProductName share an index, and
     * productitemcount tells how many provider rows were read.
     */
    public String[] ProductName = new String[1000];
    public String[] CompanyCode = new String[1000];
    public String[] ProductCode = new String[1000];
    public String[] PackageName = new String[1000];
    public String[] productyear = new String[1000];
    public String[] producttype = new String[1000];
    public int productitemcount = 0;

    /**
     * Business picked in the search dialog; it stays null until then, and the send, contact, event
     * and memo actions check it before using its number.
     */
    private BizInfoVo mBizInfo;
    /**
     * Result entry the user confirmed for deletion; goDataDelete builds its request from it and
     * DeleteBizTask finds and marks the matching entry.
     */
    private BizInfoVo delBizInfo;
    /**
     * The dialog reports a zero-based month, so one is added before setStartDate refreshes
     * m_Start_date and the label.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener_start = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            sYear = year;
            sMonth = monthOfYear + 1;
            sDay = dayOfMonth;
            setStartDate();
        }
    };
    /**
     * Preference store read for empno and auth_typ_cd in each server request.
     */
    private Shared mShered;

    @Override
    public void onFragmentChanged(String data) {

    }

    /**
     * Binds the views, loads the notify sound, attaches both adapters and sets the date to today;
     * the product table is loaded here so filteringdata can accept tags as soon as reading starts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SetFragmentKind(1);

        View v = inflater.inflate(R.layout.fragment_frame1, container, false);
        mShered = new Shared(getContext());

        // Up to five sounds may play at once; the id from load is what playSound plays, and the
        // pool is released in onDestroy.
        sound = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound_id = sound.load(getContext(), R.raw.notify, 1);

        box_read = (LinearLayout) v.findViewById(R.id.box_read);
        box_save = (LinearLayout) v.findViewById(R.id.box_save);

        box_rfid_read = (LinearLayout) v.findViewById(R.id.box_rfid_read);
        box_rfid_save = (LinearLayout) v.findViewById(R.id.box_rfid_save);
        btn_box = (LinearLayout) v.findViewById(R.id.btn_box);

        btn_reload = (Button) v.findViewById(R.id.btn_reload);
        btn_tagstop = (Button) v.findViewById(R.id.btn_tagstop);

        btn_send = (Button) v.findViewById(R.id.btn_send);
        btn_end = (Button) v.findViewById(R.id.btn_end);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

        lvListView = (ListView) v.findViewById(R.id.lvListView);

        lvSaveListView = (ListView) v.findViewById(R.id.lvSaveListView);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // The progress bar also marks an active read: SetReaderMessageStop only calls goTagStop
        // while it is visible.
        progressBar.setVisibility(View.GONE);

        m_id_count_total = (TextView) v.findViewById(R.id.m_id_count_total);

        txt_wdate = (TextView) v.findViewById(R.id.txt_wdate);
        txt_cname = (TextView) v.findViewById(R.id.txt_cname);
        txt_addr = (TextView) v.findViewById(R.id.txt_addr);
        txt_keyman = (TextView) v.findViewById(R.id.txt_keyman);
        txt_tel = (TextView) v.findViewById(R.id.txt_tel);

        txt_capa = (TextView) v.findViewById(R.id.txt_capa);
        txt_rfid = (TextView) v.findViewById(R.id.txt_rfid);
        txt_qty = (TextView) v.findViewById(R.id.txt_qty);
        txt_achv = (TextView) v.findViewById(R.id.txt_achv);
        txt_bigo = (EditText) v.findViewById(R.id.txt_bigo);

        txt_rfid_title = (TextView) v.findViewById(R.id.txt_rfid_title);

        m_id_count_ok = (TextView) v.findViewById(R.id.m_id_count_ok);
        m_id_count_no = (TextView) v.findViewById(R.id.m_id_count_no);

        btn_cancel.setVisibility(View.VISIBLE);
        btn_send.setVisibility(View.VISIBLE);

        View box_total = v.findViewById(R.id.box_rfid_total);
        // An alpha of 100 out of 255 leaves the totals box background partly transparent.
        box_total.getBackground().setAlpha(100);


        v.findViewById(R.id.btn_wdate).setOnClickListener(this);
        v.findViewById(R.id.btn_search).setOnClickListener(this);
        v.findViewById(R.id.btn_send).setOnClickListener(this);
        v.findViewById(R.id.btn_reload).setOnClickListener(this);
        v.findViewById(R.id.btn_tagstop).setOnClickListener(this);
        v.findViewById(R.id.btn_end).setOnClickListener(this);
        v.findViewById(R.id.btn_keyman).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.btn_bigo).setOnClickListener(this);
        v.findViewById(R.id.btn_capa).setOnClickListener(this);

        m_orders = new ArrayList<Order>();
        m_adapter = new OrderAdapter(getContext(), R.layout.bluetooth_list_item, m_orders);
        lvListView.setAdapter(m_adapter);

        m_bizinfo = new ArrayList<BizInfoVo>();
        m_bizAdapter = new BizAdapter(getContext(), R.layout.bizinfo_save_item, m_bizinfo);
        lvSaveListView.setAdapter(m_bizAdapter);
        // Tapping a result entry: entries whose result flag is OK ask for confirmation and then
        // send a delete request, and any other entry only shows its result text.
        lvSaveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                final BizInfoVo vo = m_bizAdapter.getItem(position);

                if (vo.getSL_INQ_RSL_YN().equals("OK")) {

                    final AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(getContext());

                    dialog.alert("등록된 내용을 삭제하시겠습니까?", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            // delBizInfo must be set before goDataDelete runs, because that method
                            // reads the business number, tags and box count from it.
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

                    // Entries not marked OK cannot be cancelled; the message shown is the entry's
                    // SL_INQ_RSL text, which DeleteBizTask sets for a deleted entry.
                    AGCustomDialogHelper.newInstance(getContext()).alert(vo.getSL_INQ_RSL());
                }

            }
        });


        // Loads the product table before any read so that filteringdata has codes to match
        // against.
        LoadProductinfo();

        Calendar c = Calendar.getInstance();
        sYear = c.get(Calendar.YEAR);
        // Calendar months are zero-based, so sMonth is incremented before setStartDate formats it.
        sMonth = c.get(Calendar.MONTH);
        sDay = c.get(Calendar.DAY_OF_MONTH);
        sMonth++;
        setStartDate();

        return v;
    }

    /**
     * Example: month 3 and day 7 give m_Start_date as the four-digit year followed by 0307, and
     * the label shows the same parts with the Korean year, month and day suffixes.
     */
    private void setStartDate() {
        m_Start_date = String.format("%04d%02d%02d", sYear, sMonth, sDay);
        String tempstart = String.format("%04d년 %02d월 %02d일", sYear, sMonth, sDay);
        txt_wdate.setText(tempstart);

    }

    /**
     * Reads tag_prd_no and tag_prd_nm from the product provider into ProductCode and ProductName.
     * productitemcount rises once per row even when reading a column throws, so the count always
     * equals the rows seen. Any other failure is logged and leaves the count as far as it got;
     * onResume and onHiddenChanged retry while it is still zero.
     */
    private void LoadProductinfo() {
        Cursor cursor = null;
        String[] projection = null;
        String where = null;
        String[] selectionArgs = null;
        String orderby = null;
        try {
            projection = new String[]{

                    "tag_prd_no",
                    "tag_prd_nm",

            };

            cursor = getActivity().getContentResolver().query(NotiProvider.PRD_URI, projection, where, selectionArgs, orderby);
            // Reset before filling, so a reload overwrites the arrays from index 0.
            productitemcount = 0;
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    try {

                        int i = 0;
                        ProductCode[productitemcount] = cursor.getString(i++);
                        ProductName[productitemcount] = cursor.getString(i++);
                    } catch (Exception e) {
                        Log.d("Background Task Column", e.toString());
                    }
                    productitemcount++;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sound pool loaded in onCreateView.
        sound.release();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

        // A zero count means the table never loaded or was empty, so the query runs again on each
        // resume until rows arrive.
        if (productitemcount == 0)
            LoadProductinfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The drawer shows a screen that exists without resuming it, so the load is retried here too.
        if (!hidden && productitemcount == 0)
            LoadProductinfo();
    }

    @Override
    public void onStart() {
        super.onStart();


    }


    public void setConnectMostRecentDevice() {

        Toast.makeText(getContext(), "장비를 연결해주세요", Toast.LENGTH_LONG).show();


    }


    /**
     * Dispatches every button on the screen. Reading, sending and clearing share the counters kept
     * by filteringdata, and sending is refused until a business is chosen and at least one tag was
     * accepted.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_reload:
                // Cancel and send stay hidden while the reader runs; the stop button shows them
                // again.
                btn_cancel.setVisibility(View.GONE);
                btn_send.setVisibility(View.GONE);


                // Only the Disconnected and Connected states are handled; in any other state the
                // click only hides the two buttons.
                switch (MainActivity.mManagerBluetooth.mReader.getState()) {
                    case Disconnected:
                        Toast.makeText(getContext(), "블루투스를 활성화 시켜주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    case Connected:
                        btn_reload.setVisibility(View.GONE);
                        btn_tagstop.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        if (MainActivity.mManagerBluetooth.mReader != null) {
                            // inventory6c starts reading, and each tag reported afterwards arrives
                            // through ReceiveRfid or SetReaderMessageRead.
                            MainActivity.mManagerBluetooth.mReader.getRfidUhf().inventory6c();
                        }
                }

                break;


            case R.id.btn_cancel:
                btn_send.setVisibility(View.VISIBLE);
                // falls through to reset the reading state
            case R.id.btn_end:
                goRedingClear();
                goDocStateMode(0);
                break;

            case R.id.btn_tagstop:
                // Stopping shows cancel and send again, so the tags read so far can be sent or
                // discarded.
                btn_cancel.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.VISIBLE);
                goTagStop();

                break;

            case R.id.btn_wdate:

                // The picker expects a zero-based month, hence sMonth - 1.
                dateDialgo = new DatePickerDialog(getContext(), mDateSetListener_start, sYear, sMonth - 1, sDay);
                dateDialgo.getDatePicker();
                dateDialgo.show();

                break;
            case R.id.btn_search:
                searchBizInfo();
                break;
            case R.id.btn_send:
                // A business must be chosen first, so the search dialog opens straight away when
                // none is set.
                if (mBizInfo == null) {
                    Toast.makeText(getContext(), "업소선택을 먼저 하셔야 합니다.", Toast.LENGTH_SHORT).show();
                    searchBizInfo();
                    return;
                }

                if (boxcount == 0) {
                    Toast.makeText(getContext(), "읽어들인 태그정보가 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }


                goDataSave();

                break;
            case R.id.btn_keyman:
                // The contact and event dialogs both take the selected business number, so they do
                // nothing until a business is chosen.
                if (mBizInfo == null)
                    return;
                searchKeyManInfo();
                break;
            case R.id.btn_bigo:
                goMemoSave();
                break;
            case R.id.btn_capa:
                if (mBizInfo == null)
                    return;
                searchEventInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the reading session: both counters go to zero, and the group slots below boxcount are
     * blanked, which covers all groups since boxitemcount is at most boxcount. Both lists and the
     * three count labels are emptied as well. bufferlistepc keeps its old strings, but with
     * boxcount at zero the repeat check no longer looks at them.
     */
    private void goRedingClear() {

        for (int i = 0; i < boxcount; i++) {
            buffercount[i] = 0;

            bproductname[i] = "";
            itembuffer[i] = "";
            bdi[i] = "";

        }
        boxcount = 0;
        boxitemcount = 0;

        m_adapter.clear();
        // Clearing the result list too means returning to reading drops the results of the last
        // send.
        m_bizAdapter.clear();

        m_id_count_total.setText(Integer.toString(0));
        m_id_count_ok.setText(Integer.toString(0));
        m_id_count_no.setText(Integer.toString(0));
    }

    /**
     * Mode 0 shows the reading view with its list and buttons, and any other value shows the
     * result view with the saved-result list and the end button; each branch notifies the adapter
     * of the list it makes visible.
     */
    private void goDocStateMode(int mode) {
        if (mode == 0) {
            txt_rfid_title.setText("RFID 등록정보");
            box_read.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_send.setVisibility(View.VISIBLE);
            btn_reload.setVisibility(View.VISIBLE);
            lvListView.setVisibility(View.VISIBLE);

            box_save.setVisibility(View.GONE);
            box_rfid_save.setVisibility(View.GONE);
            lvSaveListView.setVisibility(View.GONE);
            btn_end.setVisibility(View.GONE);

            m_adapter.notifyDataSetChanged();

        } else {
            txt_rfid_title.setText("RFID 처리결과");

            box_read.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            box_rfid_read.setVisibility(View.GONE);
            btn_send.setVisibility(View.GONE);
            btn_reload.setVisibility(View.GONE);
            lvListView.setVisibility(View.GONE);

            box_save.setVisibility(View.VISIBLE);
            lvSaveListView.setVisibility(View.VISIBLE);

            btn_end.setVisibility(View.VISIBLE);

            m_bizAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Static so reader callbacks can stop reading without an instance; it hides the progress bar,
     * stops the reader when one exists and swaps the stop button back for the reload button.
     */
    public static void goTagStop() {
        progressBar.setVisibility(View.GONE);

        if (MainActivity.mManagerBluetooth.mReader != null) {
            MainActivity.mManagerBluetooth.mReader.getRfidUhf().stop();
        }

        btn_reload.setVisibility(View.VISIBLE);
        btn_tagstop.setVisibility(View.GONE);

    }

    /**
     * The dialog's positive result sets mBizInfo and fills the name, address and formatted phone;
     * goBizSearch and LoadKeyManInfo both read mBizInfo, so the assignment must come before them.
     */
    private void searchBizInfo() {

        DialogSearchBizFragment dialog = new DialogSearchBizFragment(getContext());
        dialog.setOnDialogSearchBizResultListener(new DialogSearchBizFragment.DialogSearchBizResultListener() {
            @Override
            public void onPositiveResult(int value, BizInfoVo mData) {
                mBizInfo = mData;
                txt_cname.setText(mBizInfo.getBIZ_NM());
                txt_addr.setText(mBizInfo.getBIZ_ADDR());
                txt_tel.setText(CommonUtil.telNumberFormat(mBizInfo.getTEL_NO()));

                goBizSearch();
                LoadKeyManInfo();

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void searchEventInfo() {
        DialogSearchEventFragment dialog = new DialogSearchEventFragment(getContext());
        // Passes the business number and the first six characters of m_Start_date, that is the
        // year and month.
        dialog.setContent(mBizInfo.getBIZ_NO(), m_Start_date.substring(0, 6));
        dialog.show();

    }

    private void searchKeyManInfo() {

        DialogSearchKeyManFragment dialog = new DialogSearchKeyManFragment(getContext());
        dialog.setContent(mBizInfo.getBIZ_NO());
        dialog.show();
    }


    /**
     * Queries the local key person table for the selected business and shows the name, or an empty
     * string when no row matches. The order clause carries limit 1, so at most one row comes back
     * and the loop keeps that row's name.
     */
    private void LoadKeyManInfo() {

        Cursor cursor = null;
        String[] projection = null;
        // quotes are doubled so the business number cannot break out of the literal
        String where = "biz_no ='" + String.valueOf(mBizInfo.getBIZ_NO()).replace("'", "''") + "' ";
        String[] selectionArgs = null;
        String orderby = "_id asc limit 1";

        projection = new String[]{"key_man_nm"};
        cursor = getActivity().getContentResolver().query(NotiProvider.KEY_MAN_URI, projection, where, selectionArgs, orderby);
        String keyman = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    keyman = cursor.getString(0);
                } catch (Exception e) {
                    Log.d("Background Task Column", e.toString());
                }

            }
        }
        cursor.close();
        txt_keyman.setText(keyman);

    }

    /**
     * Called for each tag the reader reports; it always returns true after passing the EPC on.
     */
    @Override
    public boolean ReceiveRfid(String epc) {

        inInventoryRssiMulti(epc);

        return true;
    }

    public void SetReaderMessageRead(String epc)
    {
        inInventoryRssiMulti(epc);
    }


    public void SetReaderMessageStop(Message msg)
    {
        // Stops only while a read is shown as running, so a stop message after a manual stop
        // changes nothing.
        if (progressBar.getVisibility() == View.VISIBLE) {
            goTagStop();
        }
    }

    private String getEpc(byte[] packet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < packet.length; i++) {
            bEpc[i - 2] = packet[i];
            sb.append(Util.getHexString(packet[i]));
        }
        return sb.toString();
    }

    /**
     * Both reader paths end here; the result of filteringdata is not passed back to the caller.
     */
    private void inInventoryRssiMulti(String epc) {

        filteringdata(epc);
        System.out.println("inInventoryRssiMulti(String epc) :  호출 ");

    }

    /**
     * Decides whether a hex EPC is a new tag of a known product and counts it. A repeat of any
     * accepted EPC returns false at once. The item code must contain some ProductCode entry, and
     * with an empty product table every tag is refused. An accepted tag is appended to
     * bufferlistepc and either raises the count of the group named productname or opens a new
     * group, after which the read list is rebuilt and the total label shows boxcount.
     */
    private boolean filteringdata(String epcData) {
        // BigInteger.toByteArray gives the minimal two's-complement form, so leading zero bytes
        // are dropped and a zero sign byte is added when the top bit of the first byte is set.
        byte[] arrayEpcData = new BigInteger(epcData, 16).toByteArray();
        boolean itemflag = false;
        boolean boxin = false;
        itemproduct = Pinfo.getitemcode(arrayEpcData);
        Pinfo.getcompanycode(arrayEpcData);

        Log.d("epcData", epcData);

        if (epcData.substring(0, 2).equals("30") && Integer.parseInt(epcData.substring(2, 3), 16) <= 3) {
        }

        // productname must be set before the grouping below, which compares each group name with
        // it.
        setProductName(itemproduct);

        for (int i = 0; i < boxcount; i++) {
            if (epcData.equals(bufferlistepc[i]))
                return false;
        }
        // The loop ends with itemflag false only when a product code occurs inside the item code:
        // each miss sets it true and the first hit sets it false and breaks. Example: with codes X
        // then Y and an item code containing Y, X sets true, then Y sets false and stops.
        if (productitemcount == 0) itemflag = true;
        else {
            for (int i = 0; i < productitemcount; i++) {
                if (itemproduct.indexOf(ProductCode[i]) >= 0) {
                    itemflag = false;
                    Log.i(TAG, "===== SAMPLE itemp code = " + itemproduct + "Productcount = FALSE INSERT" + ProductCode[i]);
                    break;

                } else {
                    itemflag = true;
                    Log.i(TAG, "===== SAMPLE itemp code = " + itemproduct + "Productcount = TRUE " + ProductCode[i]);
                }
            }

        }
        if (itemflag == false) {
            bufferlistepc[boxcount] = epcData;
            boxcount++;
            Log.i("boxcount", String.valueOf(boxcount));
            int boxindex = 0;
            // boxindex ends on the index of the matching group, or on boxitemcount when none
            // matches. Example: with groups A and B, an A tag gives boxindex 0 and raises its
            // count, while a C tag opens a new group at index 2.
            for (int i = 0; i < boxitemcount; i++) {

                if (bproductname[i].equals(productname)) {
                    Log.i("angelnet : bproductname : 3985", bproductname[i]);
                    boxin = true;
                    break;

                }
                boxindex++;
            }

            if (boxin) {
                buffercount[boxindex]++;
                Log.i("buffercount", String.valueOf(buffercount[boxindex]));
            } else {

                Log.i(TAG, "----------------TAG MULTI = name" + productname + "itemprodut = " + itemproduct + "BoxCount = " + Integer.toString(boxcount));

                buffercount[boxitemcount]++;
                bproductname[boxitemcount] = productname;
                itembuffer[boxitemcount] = itemproduct;
                bdi[boxitemcount] = "Box";
                boxitemcount++;
            }

            // Sound and vibration follow only accepted tags; repeats and refused tags stay silent.
            playSound();
        } else if (itemflag) {

            Log.i(TAG, "===== SAMPLE itemp code" + itemproduct + "NOADD RETURN");
            return false;
        }

        m_adapter.clear();
        m_orders = new ArrayList<Order>();


        // The list is rebuilt from all groups after each accepted tag, so every row shows the
        // current count of its product.
        for (int i = 0; i < boxitemcount; i++) {
            Order order = new Order();
            order.setOrderName(bproductname[i]);
            Log.i("angelnet : bproductname : 4019", bproductname[i]);
            order.setOrderStatus(Integer.toString(buffercount[i]));
            order.setdi(bdi[i]);

            m_adapter.add(order);
        }

        m_adapter.notifyDataSetChanged();

        m_id_count_total.setText(Integer.toString(boxcount));
        return true;
    }


    /**
     * Takes the name of the first product whose code occurs in the given item code, but only when
     * that item code is longer than two characters; otherwise productname keeps its earlier value.
     */
    private void setProductName(String strProductName) {
        for (int i = 0; i < productitemcount; i++) {
            if (strProductName.indexOf(ProductCode[i]) >= 0 && strProductName.length() > 2) {
                productname = ProductName[i];
                break;
            }
        }
    }

    /**
     * Plays the loaded sound once at full volume with no loop, then vibrates for 400 milliseconds;
     * any exception from either step is swallowed.
     */
    public void playSound() {
        try {

            sound.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(400);
        } catch (Exception e) {

        }
    }

    /**
     * Shows one row per product group with the name and count text of an Order, reusing
     * convertView when the list recycles a row.
     */
    private class OrderAdapter extends ArrayAdapter<Order> {

        private ArrayList<Order> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        // getView()는 새로운 항목이 나타나야할 때마다 호출됨
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bluetooth_list_item, null);
            }

            Order o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.txt_name);
                TextView bt = (TextView) v.findViewById(R.id.txt_count);
                if (tt != null) {
                    tt.setText(o.getOrderName());
                }
                if (bt != null) {
                    bt.setText(o.getOrderStatus());
                }
            }

            return v;
        }
    }


    /**
     * Shows one row per saved result entry: PRD_NM, WHSA_NM, STKO_DATE, BOX_QTY, PRD_BON with the
     * 본 suffix, VOL, the purpose name and the result flag.
     */
    private class BizAdapter extends ArrayAdapter<BizInfoVo> {

        private ArrayList<BizInfoVo> items;

        public BizAdapter(Context context, int textViewResourceId, ArrayList<BizInfoVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.bizinfo_save_item, null);
            }

            BizInfoVo o = items.get(position);
            if (o != null) {

                TextView txt_prdname = (TextView) v.findViewById(R.id.txt_prdname);
                TextView txt_bizname = (TextView) v.findViewById(R.id.txt_bizname);
                TextView txt_date = (TextView) v.findViewById(R.id.txt_date);
                TextView txt_count = (TextView) v.findViewById(R.id.txt_count);
                TextView txt_bon = (TextView) v.findViewById(R.id.txt_bon);
                TextView txt_vol = (TextView) v.findViewById(R.id.txt_vol);
                TextView txt_typ = (TextView) v.findViewById(R.id.txt_typ);
                TextView txt_res = (TextView) v.findViewById(R.id.txt_res);

                if (txt_prdname != null) {
                    txt_prdname.setText(o.getPRD_NM());
                }
                if (txt_bizname != null) {
                    txt_bizname.setText(o.getWHSA_NM());
                }
                if (txt_date != null) {
                    txt_date.setText(o.getSTKO_DATE());
                }
                if (txt_count != null) {
                    txt_count.setText(o.getBOX_QTY());
                }
                if (txt_bon != null) {
                    txt_bon.setText(o.getPRD_BON() + "본");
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

                // The result flag is white for OK and red for anything else; the item click
                // handler offers deletion only for the OK rows.
                if (o.getSL_INQ_RSL_YN().equals("OK")) {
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


    StringBuilder builder = new StringBuilder(512);

    // 등록
    private void goDataSave() {

        // Reading stops before the confirmation, so no tag is added while the request is built
        // from bufferlistepc.
        goTagStop();

        final AGCustomDialogHelper dialog = AGCustomDialogHelper.newInstance(getContext());

        dialog.alert("서버로 전송을 하시겠습니까?", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                String tel = SettingInfo.getPhoneNumber(getContext());
                String empno = mShered.getString("empno", "E9999");
                String auth_typ_cd = mShered.getString("auth_typ_cd", "");
                String biz_no = mBizInfo.getBIZ_NO();

                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Date date = new Date(System.currentTimeMillis());
                String todaysDate = dateFormat.format(date);
                // The request date is the picked m_Start_date in yyyyMMdd form.
                todaysDate = m_Start_date;

                // each field value is prefixed with its length as three digits
                tel = String.format("%03d", tel.length()) + tel;
                empno = String.format("%03d", empno.length()) + empno;
                biz_no = String.format("%03d", biz_no.length()) + biz_no;
                todaysDate = String.format("%03d", todaysDate.length()) + todaysDate;
                auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;

                // Example: with three accepted tags DATA_CNT becomes DATA_CNT0013, followed by one
                // TAG_NO field per tag, each carrying its own three-digit length; with the default
                // empno E9999 the body starts EMP_NO005E9999.
                String url = CommonInfo.urlPath_IF_GB_005 + "?";
                url += "reqComm=MBL_NO" + tel + "ML003134";
                url += "&reqSecu=PK000";
                url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "BIZ_NO" + biz_no + "MBL_DATE" + todaysDate;
                url += "DATA_CNT" + String.format("%03d", Integer.toString(boxcount).length()) + boxcount;
                for (int i = 0; i < boxcount; ++i) {
                    String tag_no = bufferlistepc[i];
                    url += "TAG_NO" + String.format("%03d", tag_no.length()) + tag_no;
                }
                DownloadBizTask downloadTask = new DownloadBizTask();
                // The reply is handled by DownloadBizTask, whose onPostExecute switches to the
                // result view.
                downloadTask.execute(url);

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling only hides the progress bar; reading stays stopped and the read list
                // is kept for another send.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    // 취소
    private void goDataDelete() {
        // Builds the cancel request for delBizInfo with the same length-prefixed fields as
        // goDataSave. The tags come from the comma-joined TAG_NO that DownloadBizTask built when
        // merging rows, and DATA_CNT is the entry's BOX_QTY.
        String tel = SettingInfo.getPhoneNumber(getContext());
        String empno = mShered.getString("empno", "E9999");
        String auth_typ_cd = mShered.getString("auth_typ_cd", "");
        String biz_no = delBizInfo.getBIZ_NO();
        String[] tags = delBizInfo.getTAG_NO().split(",");

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        String todaysDate = dateFormat.format(date);
        todaysDate = m_Start_date;


        tel = String.format("%03d", tel.length()) + tel;
        empno = String.format("%03d", empno.length()) + empno;
        biz_no = String.format("%03d", biz_no.length()) + biz_no;
        todaysDate = String.format("%03d", todaysDate.length()) + todaysDate;
        auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;

        String url = CommonInfo.urlPath_IF_GB_006 + "?";
        url += "reqComm=MBL_NO" + tel + "ML003109";
        url += "&reqSecu=PK000";
        url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "BIZ_NO" + biz_no + "MBL_DATE" + todaysDate;
        // Example: a BOX_QTY of 12 gives DATA_CNT00212.
        url += "DATA_CNT" + String.format("%03d", delBizInfo.getBOX_QTY().length()) + delBizInfo.getBOX_QTY();
        for (int i = 0; i < tags.length; ++i) {
            String tag_no = tags[i];

            url += "TAG_NO" + String.format("%03d", tag_no.length()) + tag_no;
        }

        DeleteBizTask deleteTask = new DeleteBizTask();
        deleteTask.execute(url);

    }

    /**
     * Posts the delete request off the main thread and reduces the reply to one flag: STS_TYP_CD
     * is first set empty and then to 120 when any of the DATA_CNT rows carries that code. A
     * network or parse failure is logged and leaves the map null or only partly filled.
     */
    private class DeleteBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... url) {
            HashMap<String, String> routes = null;
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();

                MapGb006Data gb = new MapGb006Data();
                routes = gb.parseBodyData(data);
                int iLoop = Integer.parseInt(routes.get("DATA_CNT"));

                // The empty value makes a reply without a 120 row fail the check in onPostExecute.
                routes.put("STS_TYP_CD", "");

                for (int i = 0; i < iLoop; ++i) {
                    String YN = routes.get("STS_TYP_CD" + i);
                    if (YN.equals("120")) {
                        routes.put("STS_TYP_CD", YN);
                        break;
                    }

                }


            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return routes;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            int dCnt = 0;
            // On success the deleted entry is marked NO. The OK and NO totals are then recomputed
            // over all entries, weighted by BOX_QTY. A failed request or unreadable reply has no
            // STS_TYP_CD.
            if (result != null && "120".equals(result.get("STS_TYP_CD"))) {

                int okCnt = 0, noCnt = 0;
                // The entry equal to delBizInfo is marked NO before its own count is added, so its
                // boxes move into noCnt in the same pass; dCnt keeps its BOX_QTY for the totals
                // below.
                for (final BizInfoVo vo : m_bizinfo) {
                    if (vo.equals(delBizInfo)) {
                        vo.setSL_INQ_RSL_YN("NO");
                        vo.setSL_INQ_RSL("삭제됨");
                        dCnt = Integer.parseInt(vo.getBOX_QTY());


                    }
                    int mCnt = Integer.parseInt(vo.getBOX_QTY());
                    if (vo.getSL_INQ_RSL_YN().equals("OK")) {
                        okCnt += mCnt;
                    } else {
                        noCnt += mCnt;
                    }
                }

                // 삭제하면 처리결과에 반영되어야함

                int sCnt = Integer.parseInt(txt_capa.getText().toString());
                int rCnt = Integer.parseInt(txt_rfid.getText().toString());
                Integer.parseInt(txt_qty.getText().toString());
                Double.parseDouble(txt_achv.getText().toString());

                // Example: with capa 50, rfid 40 and a deleted entry of 5 boxes, rfid becomes 35,
                // qty becomes 35 - 50 = -15 and achievement 35 * 100 / 50 = 70.00; a capa of 0
                // leaves achievement at 0.
                String sAcv = "0";
                try {
                    if (sCnt != 0) {
                        sAcv = String.format("%.2f", (rCnt - dCnt) * 100.0 / sCnt);
                    }
                } catch (Exception e) {

                }

                txt_rfid.setText(Integer.toString(rCnt - dCnt));
                txt_qty.setText(Integer.toString(rCnt - dCnt - sCnt));
                txt_achv.setText(sAcv);

                m_id_count_ok.setText(Integer.toString(okCnt));
                m_id_count_no.setText(Integer.toString(noCnt));
                m_bizAdapter.notifyDataSetChanged();

            } else {
                // On failure the toast shows the first row's STS_TYP_CD_NM when the reply has one,
                // and a generic failure message otherwise.
                Toast.makeText(getContext(), result == null || result.get("STS_TYP_CD_NM0") == null ? "삭제하지 못하였습니다." : result.get("STS_TYP_CD_NM0"), Toast.LENGTH_LONG).show();
            }

        }


    }

    // 업소 검색
    private void goBizSearch() {

        // Requests the summary for the selected business on the picked date; BGN_DATE and END_DATE
        // are both m_Start_date, so the range is that single day. The progress bar stays visible
        // until SearchBizTask finishes.
        progressBar.setVisibility(View.VISIBLE);
        String tel = SettingInfo.getPhoneNumber(getContext());
        String empno = mShered.getString("empno", "E9999");
        String auth_typ_cd = mShered.getString("auth_typ_cd", "");
        String biz_no = mBizInfo.getBIZ_NO();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        String todaysDate = dateFormat.format(date);
        todaysDate = m_Start_date;

        tel = String.format("%03d", tel.length()) + tel;
        empno = String.format("%03d", empno.length()) + empno;
        biz_no = String.format("%03d", biz_no.length()) + biz_no;
        todaysDate = String.format("%03d", todaysDate.length()) + todaysDate;
        auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;

        String url = CommonInfo.urlPath_IF_GB_011 + "?";
        url += "reqComm=MBL_NO" + tel + "ML00284";
        url += "&reqSecu=PK000";
        url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "BIZ_NO" + biz_no + "BGN_DATE" + todaysDate + "END_DATE" + todaysDate;

        SearchBizTask searchTask = new SearchBizTask();
        searchTask.execute(url);

    }

    /**
     * Parses the reply off the main thread, then writes the capa, RFID, difference and achievement
     * totals and the stored memo into the fields that DeleteBizTask later reads back as numbers.
     */
    private class SearchBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... url) {
            HashMap<String, String> routes = null;
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();

                MapGb011Data gb = new MapGb011Data();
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


            txt_capa.setText(result.get("SUM_AC_QTY"));
            txt_rfid.setText(result.get("SUM_RFID_QTY"));
            txt_qty.setText(result.get("SUM_QTY_DIFF"));
            txt_achv.setText(result.get("SUM_ACHV_RT"));
            txt_bigo.setText(result.get("MEMO_NOTE"));

        }
    }


    // 메모 저장
    private void goMemoSave() {


        // The memo is checked first and then the business; either miss shows a toast and sends
        // nothing.
        if (txt_bigo.getText().length() <= 0) {
            Toast.makeText(getContext(), "메모를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (mBizInfo == null) {
            Toast.makeText(getContext(), "업소를 선택하세요.", Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        String tel = SettingInfo.getPhoneNumber(getContext());
        String empno = mShered.getString("empno", "E9999");
        String biz_no = mBizInfo.getBIZ_NO();
        String memo = txt_bigo.getText().toString();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        String todaysDate = dateFormat.format(date);
        // Only yyyyMM of m_Start_date is sent, so with its prefix the field reads 006 followed by
        // year and month.
        todaysDate = m_Start_date.substring(0, 6);

        tel = String.format("%03d", tel.length()) + tel;
        empno = String.format("%03d", empno.length()) + empno;
        biz_no = String.format("%03d", biz_no.length()) + biz_no;
        todaysDate = String.format("%03d", todaysDate.length()) + todaysDate;

        // the memo length is given in UTF-8 bytes
        try {
            // Example: a memo of two Hangul syllables is six UTF-8 bytes, so it is sent as 006
            // followed by the text, whereas String.length would give 2.
            int mlen = memo.getBytes("UTF-8").length;
            memo = String.format("%03d", mlen) + memo;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = CommonInfo.urlPath_IF_GB_012 + "?";
        url += "reqComm=MBL_NO" + tel + "ML00286";
        url += "&reqSecu=PK000";
        // AUTH_TYP_CD here is the fixed three-character value 000 with the prefix 003, not the
        // stored auth_typ_cd.
        url += "&reqBody=EMP_NO" + empno + "AUTH_TYP_CD003000BIZ_NO" + biz_no + "MEM_YYYYMM" + todaysDate + "MEMO_NOTE" + memo;

        MemoBizTask memoTask = new MemoBizTask();
        memoTask.execute(url);

    }


    /**
     * Sends the memo request off the main thread; onPostExecute shows a saved or not-saved toast.
     */
    private class MemoBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... url) {
            HashMap<String, String> routes = null;
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();

                MapGb012Data gb = new MapGb012Data();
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
            String msg = "";
            // Only an RSL_MSG of exactly "success" counts as saved; a failed request has none.
            if (result != null && "success".equals(result.get("RSL_MSG"))) {
                msg = "메모를 저장하였습니다.";
            } else {
                msg = "메모를 저장하지 못하였습니다.";
            }

            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Sends the save request and turns the reply rows into m_bizinfo entries off the main thread.
     * m_bizinfo is cleared and refilled here, while okCnt and noCnt count reply rows whose result
     * flag is OK or NO and are put into the map as strings for onPostExecute; rows with any other
     * flag count in neither.
     */
    private class DownloadBizTask extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(String... url) {
            HashMap<String, String> routes = null;
            try {
                HttpUtil hu = new HttpUtil(url[0]);
                String data = hu.executePost();

                MapGb005Data gb = new MapGb005Data();
                routes = gb.parseBodyData(data);
                int iLoop = Integer.parseInt(routes.get("DATA_CNT"));

                m_bizinfo.clear();
                int okCnt = 0, noCnt = 0;
                for (int i = 0; i < iLoop; ++i) {

                    boolean isNew = true;
                    int j = 0;
                    // rows with the same product, warehouse and result are merged into one entry
                    for (j = 0; j < m_bizinfo.size(); ++j) {
                        BizInfoVo vo = m_bizinfo.get(j);

                        String iStr = routes.get("PRD_ID" + i) + "_" + routes.get("WHSA_NO" + i) + "_" + routes.get("SL_INQ_RSL_YN" + i);
                        String jStr = vo.getPRD_ID() + "_" + vo.getWHSA_NO() + "_" + vo.getSL_INQ_RSL_YN();
                        if (iStr.equals(jStr)) {
                            String tag = vo.getTAG_NO() + "," + routes.get("TAG_NO" + i);
                            vo.setTAG_NO(tag);

                            // Example: rows 0 and 1 share PRD_ID, WHSA_NO and OK, so row 0 makes
                            // an entry with its own BOX_QTY, and row 1 appends its TAG_NO after a
                            // comma and adds one to that BOX_QTY.
                            int bCnt = Integer.parseInt(vo.getBOX_QTY());
                            vo.setBOX_QTY(Integer.toString(bCnt + 1));
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {
                        BizInfoVo vo = new BizInfoVo();
                        vo.setPRD_ID(routes.get("PRD_ID" + i));
                        vo.setPRD_NM(routes.get("PRD_NM" + i));
                        vo.setPRD_BON(routes.get("PRD_BON" + i));
                        vo.setBOX_QTY(routes.get("BOX_QTY" + i));
                        vo.setPURPOS_TYP_CD(routes.get("PURPOS_TYP_CD" + i));
                        vo.setPURPOS_TYP_CD_NM(routes.get("PURPOS_TYP_CD_NM" + i));
                        vo.setVOL(routes.get("VOL" + i));
                        vo.setBIZ_NO(routes.get("BIZ_NO" + i));

                        vo.setBIZ_NM(routes.get("BIZ_NM" + i));

                        vo.setSTS_TYP_CD(routes.get("STS_TYP_CD" + i));
                        vo.setSTS_TYP_CD_NM(routes.get("STS_TYP_CD_NM" + i));
                        vo.setTAG_NO(routes.get("TAG_NO" + i));
                        vo.setRL_SL_BIZ_NO(routes.get("RL_SL_BIZ_NO" + i));
                        vo.setRL_SL_BIZ_NM(routes.get("RL_SL_BIZ_NM" + i));
                        vo.setRL_INST_DATE(routes.get("RL_INST_DATE" + i));
                        vo.setSL_INQ_RSL(routes.get("SL_INQ_RSL" + i));
                        vo.setWHSA_NO(routes.get("WHSA_NO" + i));
                        vo.setWHSA_NM(routes.get("WHSA_NM" + i));
                        vo.setINST_DATE(routes.get("INST_DATE" + i));
                        vo.setSL_INQ_RSL_YN(routes.get("SL_INQ_RSL_YN" + i));
                        vo.setSTKO_DATE(routes.get("STKO_DATE" + i));

                        m_bizinfo.add(vo);
                    }

                    // Counts reply rows, not merged entries, so two merged OK rows add two to
                    // okCnt.
                    if (routes.get("SL_INQ_RSL_YN" + i).equals("OK")) {
                        ++okCnt;
                    } else if (routes.get("SL_INQ_RSL_YN" + i).equals("NO")) {
                        ++noCnt;
                    }

                }

                routes.put("okCnt", Integer.toString(okCnt));
                routes.put("noCnt", Integer.toString(noCnt));
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return routes;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            try {
                // A TC key in the reply skips all label updates. When DATA_CNT is 0 and RSL_CD is
                // A02, the reply message is shown instead of totals; otherwise the OK and NO
                // counts and the four totals are written.
                if (result.get("TC") == null) {
                    int iLoop = Integer.parseInt(result.get("DATA_CNT"));
                    if (iLoop == 0 && result.get("RSL_CD").equals("A02")) {
                        AGCustomDialogHelper.newInstance(getContext()).alert(result.get("RSL_MSG"));
                    } else {
                        m_id_count_ok.setText(result.get("okCnt"));
                        m_id_count_no.setText(result.get("noCnt"));
                        txt_capa.setText(result.get("SUM_AC_QTY"));
                        txt_rfid.setText(result.get("SUM_RFID_QTY"));
                        txt_qty.setText(result.get("SUM_QTY_DIFF"));
                        txt_achv.setText(result.get("SUM_ACHV_RT"));
                    }

                }

            } catch (Exception e) {

                e.getMessage();
            }

            // The catch above swallows any failure, including a null result, so the screen always
            // switches to the result view, which notifies the result list's adapter.
            goDocStateMode(1);
        }
    }


    class DismissOnClickListener implements View.OnClickListener {
        public DismissOnClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        private Dialog dialog = null;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }

    }


}
