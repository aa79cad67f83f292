/*
 * Shows a dimmed full-screen dialog listing the BizInfoVo rows given through setContent, with each
 * row's key man id, status name and pay date. onCreate dims the window, inflates the layout, binds
 * the adapter in setLayout and then calls searchKeyword. searchKeyword builds a request URL from
 * the phone number, the stored employee number, mContent and mEventDay, each put behind its length
 * as three digits. It then starts a DownloadTask, which makes an HttpUtil from that URL off the UI
 * thread. onPostExecute then refreshes the list and hides the progress box. setContent must be
 * called before show, since setLayout hands m_bizs to the adapter.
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
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DialogSearchDdlFragment extends Dialog implements android.view.View.OnClickListener {
	private DialogSearchBizResultListener dialogSearchBizResultListener;
	private ListView lvListView;
	private Shared mShered;
	private BizAdapter m_bizadapter;
	private ArrayList<BizInfoVo> m_bizs = null;
	/**
	 * Set by the five-argument constructor and sent as BIZ_NO in the request.
	 */
	private String mContent = "";
	private String mEventDay = "";
	private String keyword = "";
	/**
	 * Set true by searchKeyword; while set, a later searchKeyword call returns at once.
	 */
	private boolean dataLoding = false;
	private LinearLayout progress_box;
	
    public interface DialogSearchBizResultListener {
    	void onPositiveResult(int result, BizInfoVo bo);
    }
    
    public void setOnDialogSearchBizResultListener(DialogSearchBizResultListener dialogResultListener) {
    	dialogSearchBizResultListener = dialogResultListener;
    }
    
	private String mTitle;
	private View.OnClickListener mLeftClickListener, mRightClickListener;

	// 레이아웃 생성자
	public DialogSearchDdlFragment(Context context) {
		super(context,  android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	public DialogSearchDdlFragment(Context context, String title, String Data) {
		super(context,  android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
	}
	
	// 좌 우 버튼
	public DialogSearchDdlFragment(Context context, String title, String content, View.OnClickListener singleListener, View.OnClickListener rightListener) {
		super(context,  android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mLeftClickListener = singleListener;
		mRightClickListener = rightListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		mShered = new Shared(getContext());

		setContentView(R.layout.dialog_search_ddl);
		setLayout();
		searchKeyword();
	}

	private void searchKeyword(){
		
		
		if(dataLoding){return ;}
			
        progress_box.setVisibility(View.VISIBLE);
		dataLoding = true;
		

		String tel = SettingInfo.getPhoneNumber(getContext());
		// Falls back to E9999 when no employee number is stored.
		String empno = mShered.getString("empno", "E9999");
		String biz_no = mContent;
		String todaysDate;
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		long time = System.currentTimeMillis();
		
		todaysDate = sdfNow.format(time);

		todaysDate = mEventDay;
		
		// Each value is put behind its length as three digits, so E9999 becomes 005E9999.
		tel = String.format("%03d", tel.length()) + tel;
		empno = String.format("%03d", empno.length()) + empno;
		biz_no = String.format("%03d", biz_no.length()) + biz_no;
		todaysDate = String.format("%03d", todaysDate.length()) + todaysDate;

		// reqComm, reqSecu and reqBody each chain field names with length-prefixed values, such as
		// EMP_NO followed by 005E9999.
		String url = CommonInfo.urlPath_IF_GB_013+"?";
		url+="reqComm=MBL_NO"+tel+"ML00266";
		url+="&reqSecu=PK000";
		url+="&reqBody=EMP_NO"+empno+"AUTH_TYP_CD003000BIZ_NO"+biz_no+"EVNT_YYYYMM"+todaysDate;
		
		DownloadTask dt = new DownloadTask();
		dt.execute(url);

	}
	
	/*
	 * 서버에서 사업장 정보 가져오기
	 */
	private class DownloadTask extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... url) {

			HashMap<String, String> routes = null;

	        try {
	        	// The HttpUtil is built from the URL off the UI thread; an exception is logged
	        	// under Background Task and the task still finishes.
	        	new HttpUtil(url[0]);
	        } catch(Exception e) {
	            Log.d("Background Task", e.toString());
	        }

			return routes;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);		

			// Runs on the UI thread, so the list can refresh and the progress box can hide here.
			m_bizadapter.notifyDataSetChanged();
			progress_box.setVisibility(View.GONE);
			
		}
	}
	
	private void setLayout() {

		progress_box = (LinearLayout) findViewById(R.id.progress_box);
		
		// The adapter keeps the list held by m_bizs at this point; a later setContent gives m_bizs
		// a new list that the adapter never sees.
		m_bizadapter = new BizAdapter(getContext(), R.layout.dialog_search_ddl_item, m_bizs);
        lvListView = (ListView) findViewById(R.id.lvListView);
        lvListView.setAdapter(m_bizadapter);
		m_bizadapter.notifyDataSetChanged();

	}
	
	public void setContent(ArrayList<BizInfoVo> content) {
		// Replaces the list reference only, so it must come before onCreate to be shown.
		m_bizs = content;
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
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.dialog_search_ddl_item, null);
                }
                // Reads from the list given to the constructor, which is the one setContent set
                // before onCreate.
                BizInfoVo o = items.get(position);
                if (o != null) {
	                TextView txt_keyman = (TextView) v.findViewById(R.id.txt_keyman);
	                TextView txt_pvd = (TextView) v.findViewById(R.id.txt_pvd);
	                TextView txt_pday = (TextView) v.findViewById(R.id.txt_pday);
	                // Each null check lets the item layout leave out that field.
	                if (txt_keyman != null) {
	                	txt_keyman.setText(o.getBIZ_KEY_MAN_ID());                            
	                }
	                if(txt_pvd != null) {
	                	txt_pvd.setText(o.getPVD_STS_TYP_CD_NM());
	                }
	                if(txt_pday != null) {
	                	txt_pday.setText(o.getPAYI_DATE());
	                }                            
                }
                return v;
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			
			
			 
			// Sends the same request again; searchKeyword skips it while dataLoding is set.
			searchKeyword();
			
			
			break;
		}
	}
}
