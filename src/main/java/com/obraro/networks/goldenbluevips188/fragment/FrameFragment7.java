/*
 * Runs a screen that reads RFID tags through the Bluetooth reader held by MainActivity and lists
 * the tags whose product code is known. Product codes and names are first loaded from the content
 * provider into parallel arrays. Tapping Read starts an inventory. Each reported EPC then passes
 * through ReceiveRfid, SetReaderMessageRead and FilteringEpcData. A new 24-character tag whose
 * item code contains a loaded product code is added to the top of the list, and the fragment plays
 * a sound, vibrates and stops the reader. The list and the highlighted index m_nIndexCurrent are
 * shared between the click handlers, the tag path and the adapter.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.common.CommonConvert;
import com.obraro.networks.goldenbluevips188.data.Bitprocess;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.vo.InfoTracking;

import java.util.ArrayList;

public class FrameFragment7 extends NotiInfFragment implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreateView, so other code can reach the live screen through
     * this static field.
     */
    public static FrameFragment7 mFrameFragment7 = null;
    public static final String TAG = FrameFragment7.class.getSimpleName();

    private FrameLayout mProgressBar;

    private Button mBtnTagRead;
    private Button mBtnTagStop;
    private Button mBtnDelete;
    private ListView mListView;

    private Shared mShered;

    private AdapterTracking mAdapterTracking;
    private final Bitprocess mBitprocess = new Bitprocess();
    private ArrayList<InfoTracking> mArrayInfoTracking = null;
    /**
     * Holds the highlighted row: 0 or more is a list index, -1 means FilteringEpcData found a new
     * matching tag, and -2 means the tag was rejected or a tapped entry is no longer in the list.
     */
    private int m_nIndexCurrent = -1;

    private SoundPool mSoundPool;
    private int mSoundIndex;
    /**
     * Set to true when an inventory starts and to false in goTagStop.
     */
    private boolean mIsReadingStatus = false;

    /**
     * Counts the provider rows read; entry i of mArrayProductCode and of mArrayProductName come
     * from the same row, and the arrays hold up to 1000 rows.
     */
    private int mProductItemCount = 0;
    public String[] mArrayProductName = new String[1000];
    public String[] mArrayProductCode = new String[1000];

    StringBuilder builder = new StringBuilder(512);

    @Override
    public void onFragmentChanged(String param) {
    }

    /**
     * Called by a row's click handler after that entry reloads, so the adapter redraws from the
     * shared list.
     */
    public void RefreshList() {
        mAdapterTracking.notifyDataSetChanged();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFrameFragment7 = this;
        final View v = inflater.inflate(R.layout.fragment_frame7, container, false);//Return the View for the fragment's UI, or null.
        mShered = new Shared(getContext());
        mProgressBar = (FrameLayout) v.findViewById(R.id.fl_progress);
        mProgressBar.setVisibility(View.GONE);
        mBtnTagRead = (Button) v.findViewById(R.id.btn_tagread);
        mBtnTagRead.setOnClickListener(this);
        mBtnTagStop = (Button) v.findViewById(R.id.btn_tagstop);
        mBtnTagStop.setOnClickListener(this);
        mBtnDelete = (Button) v.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);

        mListView = (ListView) v.findViewById(R.id.lvListView);
        mArrayInfoTracking = new ArrayList<InfoTracking>();
        mAdapterTracking = new AdapterTracking(getContext(), R.layout.cell_tracking, mArrayInfoTracking);
        mListView.setAdapter(mAdapterTracking);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Allows up to five simultaneous streams; load returns the sound id that PlaySound plays,
        // and onDestroy releases the pool.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        mSoundIndex = mSoundPool.load(getContext(), R.raw.notify, 1);

        // If this load yields no rows, onResume and onHiddenChanged retry it.
        LoadProductinfo();
        return v;
    }

    /**
     * Queries the provider for two columns with no filter and no order, so column 0 is the product
     * code and column 1 is the name. The counter is reset first, so a reload overwrites the arrays
     * from index 0. It also advances when reading a row throws, which keeps the indexes in row
     * order.
     */
    private void LoadProductinfo() {
        try {
            final String where = null;
            final String orderBy = null;
            Cursor cursor = getActivity().getContentResolver().query(NotiProvider.PRD_URI,
                    new String[] {"tag_prd_no", "tag_prd_nm"}, where, null, orderBy);
            mProductItemCount = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        mArrayProductCode[mProductItemCount] = cursor.getString(0);
                        mArrayProductName[mProductItemCount] = cursor.getString(1);
                    } catch (Exception e) {
                        Log.d("Background Task Column", e.toString());
                    }
                    mProductItemCount++;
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
        mSoundPool.release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries only while nothing is loaded, so a filled table is not read again on every
        // resume.
        if (mProductItemCount == 0) {
            LoadProductinfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The drawer shows a screen that exists without resuming it, so the load is retried here too.
        if (!hidden && mProductItemCount == 0) {
            LoadProductinfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 뷰 클릭
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_tagread: { // 태그 읽기 버튼

                // Only the Disconnected and Connected states are handled; any other state leaves
                // the screen unchanged.
                switch (MainActivity.mManagerBluetooth.mReader.getState()) {
                    case Disconnected:
                        Toast.makeText(getContext(), "블루투스를 활성화 시켜주세요.", Toast.LENGTH_SHORT).show();
                        break;
                    case Connected:
                        // Switches to reading mode: the overlay shows, Stop replaces Read and
                        // Delete is hidden until goTagStop restores it.
                        mIsReadingStatus = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mBtnTagRead.setVisibility(View.GONE);
                        mBtnTagStop.setVisibility(View.VISIBLE);
                        mBtnDelete.setVisibility(View.GONE);
                        if (MainActivity.mManagerBluetooth.mReader != null) {
                            MainActivity.mManagerBluetooth.mReader.getRfidUhf().inventory6c();
                        }
                        break;
                }
                break;
            }
            case R.id.btn_tagstop: {
                mBtnTagRead.setVisibility(View.VISIBLE);
                mBtnTagStop.setVisibility(View.GONE);
                mBtnDelete.setVisibility(View.VISIBLE);
                goTagStop();
                break;
            }
            // Stops reading before Release is called on each entry, then empties the shared list
            // and redraws the adapter.
            case R.id.btn_delete: {
                goTagStop();
                for (int i = 0; i < mArrayInfoTracking.size(); i++) {
                    InfoTracking infoTracking = mArrayInfoTracking.get(i);
                    infoTracking.Release();
                }
                mArrayInfoTracking.clear();
                mAdapterTracking.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setConnectMostRecentDevice() {
    }

    /**
     * Returns the screen to idle and stops the reader. Called from the Stop and Delete buttons,
     * after the first new tag is added, and from SetReaderMessageStop.
     */
    private void goTagStop() {
        mIsReadingStatus = false;
        mProgressBar.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.VISIBLE);

        if (MainActivity.mManagerBluetooth.mReader != null) {
            MainActivity.mManagerBluetooth.mReader.getRfidUhf().stop();
        }
        mBtnTagRead.setVisibility(View.VISIBLE);
        mBtnTagStop.setVisibility(View.GONE);
    }

    @Override
    public boolean ReceiveRfid(String strEpcId) {
        Log.d("-------ReceiveRfid", "---------------ReceiveRfid");
        SetReaderMessageRead(strEpcId);
        return true;
    }


    /**
     * Ignores a tag already in the list, using a case-insensitive match, and any ID whose length
     * is not 24. Example: with two entries listed, a new matching tag gets -1 from
     * FilteringEpcData, so it is numbered "3", inserted at index 0, highlighted, scrolled to, and
     * reading stops. The numbers count up while the newest entry stays on top.
     */
    public void SetReaderMessageRead(String strTagID) {
        Log.d("-SetReaderMessageRead", "---------------SetReaderMessageRead");
        for (int i = 0; i < mArrayInfoTracking.size(); i++) {
            InfoTracking infoTracking = mArrayInfoTracking.get(i);
            if (infoTracking.GetStrTagID().compareToIgnoreCase(strTagID) == 0) {
                return;
            }
        }
        if (strTagID.length() == 24) {
            try {
                m_nIndexCurrent = FilteringEpcData(strTagID);
                if (m_nIndexCurrent == -1) {
                    PlaySound();
                    InfoTracking infoTrackingNew = new InfoTracking(
                            Integer.toString(mArrayInfoTracking.size() + 1), strTagID);
                    mArrayInfoTracking.add(0, infoTrackingNew);
                    m_nIndexCurrent = 0;
                    mAdapterTracking.notifyDataSetChanged();
                    mListView.setSelection(m_nIndexCurrent);
                    Log.d("TAG", "TAG_ID " + strTagID);
                    goTagStop();
                } else if (m_nIndexCurrent >= 0) {
                    mAdapterTracking.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while the progress overlay is visible, which means an inventory was started; msg
     * is not read.
     */
    public void SetReaderMessageStop(Message msg) {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            goTagStop();
        }
    }

    /**
     * Plays the loaded sound at full volume, with no loop and at normal rate, then vibrates; any
     * failure, such as a missing vibrator service, is swallowed.
     */
    public void PlaySound() {
        try {
            mSoundPool.play(mSoundIndex, 1.0f, 1.0f, 0, 0, 1.0f);
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 400 milliseconds
            v.vibrate(400);
        } catch (Exception e) {
        }
    }

    /**
     * 태그 추적 목록 어댑터.
     */
    private class AdapterTracking extends ArrayAdapter<InfoTracking> {
        private ArrayList<InfoTracking> items;

        public AdapterTracking(Context context, int textViewResourceId, ArrayList<InfoTracking> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflates a cell only when there is no recycled view to reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_tracking, null);
            }

            InfoTracking o = items.get(position);
            if (o != null) {
                TextView tv_no = (TextView) v.findViewById(R.id.tracking_tv_no);
                TextView tv_serial = (TextView) v.findViewById(R.id.tracking_tv_serial);
                TextView tv_date = (TextView) v.findViewById(R.id.tracking_tv_date);
                TextView tv_bizname = (TextView) v.findViewById(R.id.tracking_tv_bizname);
                ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.tracking_progress);
                LinearLayout ll_base = (LinearLayout) v.findViewById(R.id.tracking_ll_base);
                // The row carries its entry as a tag, so the click handler finds the right item
                // even after the view is recycled for another position.
                ll_base.setTag(o);
                ll_base.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            InfoTracking infoTrackingTouch = (InfoTracking) v.getTag();
                            if (infoTrackingTouch != null) {
                                // Highlights the tapped entry. If Reloading returns true, the
                                // whole list is redrawn.
                                int nIndex = mArrayInfoTracking.indexOf(infoTrackingTouch);
                                if (nIndex >= 0) {
                                    m_nIndexCurrent = nIndex;
                                } else {
                                    m_nIndexCurrent = -2;
                                }
                                boolean bRet = infoTrackingTouch.Reloading();
                                if (bRet) {
                                    FrameFragment7.this.RefreshList();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                // Both branches set colours because recycled views keep the colour from their
                // previous row.
                if (position == m_nIndexCurrent) {
                    tv_no.setTextColor(Color.YELLOW);
                    tv_serial.setTextColor(Color.YELLOW);
                    tv_date.setTextColor(Color.YELLOW);
                    tv_bizname.setTextColor(Color.YELLOW);
                } else {
                    tv_no.setTextColor(Color.WHITE);
                    tv_serial.setTextColor(Color.WHITE);
                    tv_date.setTextColor(Color.WHITE);
                    tv_bizname.setTextColor(Color.WHITE);
                }

                if (tv_no != null) {
                    tv_no.setText(o.GetStrNo());
                }
                if (tv_serial != null) {
                    // Falls back to the tag ID when the entry has no serial.
                    if (o.GetStrSerial().length() > 0) {
                        tv_serial.setText(o.GetStrSerial());
                    } else {
                        tv_serial.setText(o.GetStrTagID());
                    }
                }
                if (tv_date != null) {
                    tv_date.setText(o.GetStrDate());
                }
                if (tv_bizname != null) {
                    tv_bizname.setText(o.GetStrBizName());
                }
                // While an entry is loading, the date and name fields show placeholder text
                // instead of data.
                if (o.IsLoading()) {
                    progressbar.setVisibility(View.VISIBLE);
                    tv_date.setText("검색중...");
                    tv_bizname.setText("검색중...");
                } else {
                    progressbar.setVisibility(View.GONE);
                    // Without a serial, the 24-character tag ID is split into two 12-character
                    // lines. With a serial, its first 16 characters are shown as two lines of 8.
                    if (o.GetStrSerial().length() <= 0) {
                        tv_serial.setText("-");
                        tv_date.setText("-");
                        tv_bizname.setText(o.GetStrTagID().subSequence(0, 12) + "\n"
                                + o.GetStrTagID().subSequence(12, 24));
                    } else {
                        tv_serial.setText(o.GetStrSerial().substring(0, 8) + "\n"
                                + o.GetStrSerial().substring(8, 16));
                        tv_date.setText(o.GetStrDate());
                        tv_bizname.setText(o.GetStrBizName());
                    }
                }
            }
            return v;
        }
    }

    /**
     * Returns -2 when no product code matches or when anything throws, the list index when the tag
     * is already listed, and -1 for a new matching tag. The EPC hex string is converted to bytes
     * and Bitprocess extracts the item code. A match is substring containment: for item code
     * "A10023" and product codes "100" and "200", indexOf("100") is 1, so the tag matches. While
     * mProductItemCount is 0 every tag returns -2, so nothing is added until products have loaded.
     */
    private int FilteringEpcData(String TagID) {

        Log.d("@@FilteringEpcData", "--------FilteringEpcData");
        try {
            byte[] bEpc = CommonConvert.GetArrayHexStringToByteArray(TagID);

            // 제품코드 추출
            String sitemcode = mBitprocess.getitemcode(bEpc);
            // 회사코드 추출
            mBitprocess.getcompanycode(bEpc);

            boolean bFind = false;
            for (int nIndex = 0; nIndex < mProductItemCount; nIndex++) {
                if (sitemcode.indexOf(mArrayProductCode[nIndex]) >= 0) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind) return -2;


                    for (int i = 0; i < mArrayInfoTracking.size(); i++) {
                        InfoTracking infoTracking = mArrayInfoTracking.get(i);
                        if (infoTracking.GetStrTagID().compareToIgnoreCase(TagID) == 0) {
                            return i;
                        }
                    }
        } catch (Exception e) {
            Log.d("VIPS", e.getLocalizedMessage().toString());
            return -2;
        }
        return -1;
    }

}
