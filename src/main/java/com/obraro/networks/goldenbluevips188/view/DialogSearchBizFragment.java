/*
 * Shows a dimmed full-screen dialog that searches the business rows held by the app's content
 * provider and lets the user pick one. onCreate inflates the layout, setLayout binds the views and
 * the adapter, and searchKeyword then starts a DownloadTask for the current keyword. The search
 * button resets the keyword from the text box and searches again. The task reads the matching
 * businesses and each one's whsa_nm names on a background thread, and onPostExecute swaps them
 * into the adapter. The dataLoding flag holds off overlapping loads, and tapping a row hands that
 * BizInfoVo to the registered listener.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import java.util.ArrayList;

public class DialogSearchBizFragment extends Dialog implements android.view.View.OnClickListener {
	/**
	 * May be null; item taps are then ignored.
	 */
	private DialogSearchBizResultListener dialogSearchBizResultListener;
	private ListView lvListView;
	private Shared mShered;
	private BizAdapter m_bizadapter;
	/**
	 * Created in setLayout and given to the adapter, so the adapter's clear and addAll change this
	 * same list.
	 */
	private ArrayList<BizInfoVo> m_bizs = null;
	private AutoCompleteTextView txtSearch;
	private ImageButton btn_search;
	/**
	 * An empty keyword means no filter, so every business is listed; only onClick changes it.
	 */
	private String keyword = "";
	/**
	 * True from searchKeyword until onPostExecute; while set, searchKeyword returns without
	 * starting a task.
	 */
	private boolean dataLoding = false;
	private LinearLayout progress_box;
	
    public interface DialogSearchBizResultListener {
    	/**
    	 * Receives a result code, which this class always sends as 0, and the row that was tapped.
    	 */
    	void onPositiveResult(int result, BizInfoVo bo);
    }
    
    public void setOnDialogSearchBizResultListener(DialogSearchBizResultListener dialogResultListener) {
    	dialogSearchBizResultListener = dialogResultListener;
    }
    
	private String mTitle, mContent;
	private View.OnClickListener mLeftClickListener, mRightClickListener;

	// 레이아웃 생성자
	public DialogSearchBizFragment(Context context) {
		// A translucent theme with no title bar lets the layout cover the window while the dim set
		// in onCreate shows through.
		super(context,  android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	public DialogSearchBizFragment(Context context, String title, String Data) {
		super(context,  android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
	}
	
	// 좌 우 버튼
	public DialogSearchBizFragment(Context context, String title, String content, View.OnClickListener singleListener, View.OnClickListener rightListener) {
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
		// FLAG_DIM_BEHIND with 0.8 darkens what lies behind the dialog to 80 percent.
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		mShered = new Shared(getContext());

		// setContentView must come before setLayout so findViewById finds the views, and setLayout
		// must come before searchKeyword because it creates progress_box and the adapter.
		setContentView(R.layout.dialog_search_biz_main);
		setLayout();
		searchKeyword();
	}

	private void searchKeyword(){
		
		
		// A call made while a task is still running is dropped; onClick clears the flag first, so
		// a button press always starts a new task.
		if(dataLoding){return ;}
			
        progress_box.setVisibility(View.VISIBLE);
		dataLoding = true;
		
		// Empties the list before the task starts, so old results are gone while the progress box
		// shows.
		m_bizadapter.clear();
		m_bizs.clear();
		
		DownloadTask dt = new DownloadTask();
		dt.execute(keyword);

	}
	
	/*
	 * 로컬 저장소에서 사업장 정보 가져오기
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		// The rows are gathered here off the UI thread; onPostExecute puts them into the adapter.
		private final ArrayList<BizInfoVo> rows = new ArrayList<BizInfoVo>();

		@Override
		protected String doInBackground(String... keywords) {

			// Passed back unchanged as the task's result.
			String searched = keywords[0];
			
			//데이터 조회하여 불러오기
	        try{
	        	String where=null;
	        	// With where left null the provider returns every row; otherwise the keyword may
	        	// match anywhere in biz_no or biz_nm.
	        	if(!keyword.equals("")){
	        	  // 작은따옴표 이스케이프
	        	  String escapedKeyword = keyword.replace("'", "''");
	        	  where = "biz_no like '%"+escapedKeyword+"%' or biz_nm like '%"+escapedKeyword+"%'";
	        	}
	    	    String orderby = "biz_nm asc";
	    	    // The column order fixes the getString indices below: 0 biz_no, 1 biz_nm, 2
	    	    // tel_no, 3 biz_addr.
	    	    Cursor cursor =  getContext().getContentResolver().query(NotiProvider.BIZ_URI, new String[] { "biz_no", "biz_nm", "tel_no","biz_addr"}, where, null, orderby);

	        	//데이터 넣어주기
	            if (cursor != null) {
	                while(cursor.moveToNext()){
	                	// A row that throws is logged and skipped, and the loop goes on with the
	                	// next one.
	                	try{
	                	BizInfoVo bo = new BizInfoVo();
	                	bo.setBIZ_NO(cursor.getString(0));
	                	bo.setBIZ_NM(cursor.getString(1));
	                	bo.setTEL_NO(cursor.getString(2));
	                	bo.setBIZ_ADDR(cursor.getString(3));
	                	
	        	    	// One more query per business, reading the whsa_nm rows that share its
	        	    	// biz_no.
	        	    	String where1="biz_no='"+bo.getBIZ_NO()+"'";
	        	    	String orderby1 = "whsa_nm asc";
	        	    	Cursor cur1 = getContext().getContentResolver().query(NotiProvider.WHSA_URI, new String[] { "whsa_nm" }, where1, null, orderby1);

	        	    	String rpser_nm = "";

	                    	//데이터 넣어주기
	                        	while(cur1.moveToNext()){
	                    		try{
	                    			// A comma goes in only before the second and later names, so A
	                    			// then B gives "A,B", and no rows give "".
	                    			if(!rpser_nm.equals("")){rpser_nm+=",";}
	                    			rpser_nm+=cur1.getString(0);
	                    		}catch(Exception e){
	                    			Log.d("Background Task Column", e.toString());
	                    		}
	                    	}
	                    cur1.close();
	                	bo.setRPSER_NM(rpser_nm);	                	
	                    rows.add(bo);
	                	}catch(Exception e){
	                		Log.d("Background Task Column", e.toString());
	                	}
	                 }
	                cursor.close();
	            }

	    	}catch(Exception e){
	    		// A failed query is printed, and the task still ends with the rows gathered so
	    		// far.
	    		e.printStackTrace();
	    	}
			

			return searched;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);		

			// Cleared on the UI thread so the next search may start.
			dataLoding = false;
			
			// Clearing before addAll replaces the results rather than appending them to rows left
			// by an earlier task.
			m_bizadapter.clear();
			m_bizadapter.addAll(rows);
			m_bizadapter.notifyDataSetChanged();
			progress_box.setVisibility(View.GONE);
			
		}
	}
	
	private void setLayout() {

		
		txtSearch = (AutoCompleteTextView)findViewById(R.id.txtSearch);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		
		btn_search.setOnClickListener(this);
		progress_box = (LinearLayout) findViewById(R.id.progress_box);
		
		m_bizs = new ArrayList<BizInfoVo>();
		m_bizadapter = new BizAdapter(getContext(), R.layout.biz_searchlist_item, m_bizs);
        lvListView = (ListView) findViewById(R.id.lvListView);
        lvListView.setAdapter(m_bizadapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row from the adapter, which holds the latest results.
				BizInfoVo vo = m_bizadapter.getItem(position);
				 if(dialogSearchBizResultListener!=null){
					 dialogSearchBizResultListener.onPositiveResult(0, vo);
				 }
				 
				 
			}
		});
       

	}
	
	public void setContent(String content) {
		mContent = content;
	}
	
	/**
	 * Shows BIZ_NO, BIZ_NM and RPSER_NM for each business row.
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
                // Reuses the recycled row view and inflates a new one only when none is given.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.biz_searchlist_item, null);
                }
                BizInfoVo o = items.get(position);
                if (o != null) {
	                TextView txt_bizid = (TextView) v.findViewById(R.id.txt_bizid);
	                TextView txt_bizname = (TextView) v.findViewById(R.id.txt_bizname);
	                TextView txt_rpser_nm = (TextView) v.findViewById(R.id.txt_rpser_nm);
	                // Each null check lets the item layout leave out that field without a crash.
	                if (txt_bizid != null) {
	                	txt_bizid.setText(o.getBIZ_NO());                            
	                }
	                if(txt_bizname != null) {
	                	txt_bizname.setText(o.getBIZ_NM());
	                }
	                if(txt_rpser_nm != null) {
	                	txt_rpser_nm.setText(o.getRPSER_NM());
	                }                            
                }
                return v;
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			dataLoding = false;
			// An empty or all-space box resets the keyword to empty, so the next search lists
			// every business.
			keyword = "";
			String txtKey = txtSearch.getText().toString().trim();
			if(!txtKey.equals("")){
				keyword = txtKey;
			}
			

			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard so the results are not covered.
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);			
			
			 
			searchKeyword();
			
			
			break;
		}
	}
}
