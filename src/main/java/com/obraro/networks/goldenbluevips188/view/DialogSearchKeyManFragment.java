/*
 * A translucent dialog that lists the key persons of one business from a local content provider,
 * optionally filtered by a name typed into a search box. onCreate sets up the views and runs a
 * first search with an empty keyword, which matches every key person with the business number
 * given to setContent. The search button stores a non-blank, trimmed entry as the keyword, clears
 * the box and searches again. DownloadTask builds a SQL statement, reads the cursor into rows off
 * the UI thread, then replaces the adapter's contents. dataLoding blocks new searches from the
 * moment one starts until onPostExecute runs.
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

public class DialogSearchKeyManFragment extends Dialog implements android.view.View.OnClickListener {

	private ImageButton 	btn_search;
	private AutoCompleteTextView txtSearch;
	private ListView		lvListView;
	private LinearLayout	progress_box;
	private Shared			mShered;

	private BizAdapter m_bizadapter;
	private ArrayList<BizInfoVo> m_bizs		= null;

	private String mTitle;
	private String mContent 				= "";
	/**
	 * Holds the last non-blank search text; the empty string means no name filter.
	 */
	private String keyword 					= "";
	/**
	 * True from searchKeyword until onPostExecute, so search taps in between are dropped.
	 */
	private boolean dataLoding 				= false;

	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;

	public interface DialogSearchBizResultListener {
		void onPositiveResult(int whichButton , BizInfoVo bizInfo);
	}

	private DialogSearchBizResultListener dialogSearchBizResultListener 		= null;

	public DialogSearchKeyManFragment(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public DialogSearchKeyManFragment(Context context, String title,  String idx) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mTitle = title;

	}

	public DialogSearchKeyManFragment(Context context, String title, String content,  View.OnClickListener singleListener, View.OnClickListener rightListener) {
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
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		this.mShered = new Shared(getContext());

		setContentView(R.layout.dialog_search_keyman);

		this.setLayout();
		// The first search runs with keyword still empty, so it lists everyone for the business.
		this.searchKeyword();

	}

	private void searchKeyword(){

		if (this.dataLoding) {
			return;
		}
		this.progress_box.setVisibility(View.VISIBLE);

		dataLoding = true;

		DownloadTask dt = new DownloadTask();
		// keyword is passed as a parameter, so the task uses the value it had when execute was
		// called.
		dt.execute(keyword);

	}

	private void setLayout () {

		this.txtSearch = (AutoCompleteTextView)findViewById(R.id.txtSearch);
		this.btn_search = (ImageButton) findViewById(R.id.btn_search);
		this.btn_search.setOnClickListener(this);

		this.progress_box 			= (LinearLayout)findViewById(R.id.progress_box);

		m_bizs 						= new ArrayList<BizInfoVo>();
		// The rows are drawn by BizAdapter.getView, which inflates dialog_search_keyman_item
		// itself.
		m_bizadapter 				= new BizAdapter(getContext(), R.layout.biz_searchlist_item, m_bizs);

		this.lvListView = (ListView)findViewById(R.id.lvListView);
		this.lvListView.setAdapter(m_bizadapter);

	}

	/**
	 * Sets the business number used in the BIZ_NO filter. onCreate searches immediately, so set it
	 * before the dialog is shown.
	 */
	public void setContent(String content){
		this.mContent = content;
	}


	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			case R.id.btn_search:

				String txtKey = txtSearch.getText().toString().trim();
				// A blank entry leaves keyword unchanged, so the previous search runs again. After
				// searching "ab", tapping the button with an empty box searches "ab" once more.
				if (!txtKey.equals("")) {
					keyword = txtKey;
					txtSearch.setText("");
				}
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
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				v = vi.inflate(R.layout.dialog_search_keyman_item, null);
			}

			BizInfoVo o = items.get(position);
			// For a null item the recycled view keeps its old text. Any text view missing from the
			// layout is skipped.
			if (o != null) {
				TextView txt_keyman_nm = (TextView) v.findViewById(R.id.txt_keyman_nm);
				TextView txt_mlbno = (TextView) v.findViewById(R.id.txt_mlbno);
				TextView txt_bnkno = (TextView) v.findViewById(R.id.txt_bnkno);
				TextView txt_bnknm = (TextView) v.findViewById(R.id.txt_bnknm);
				TextView txt_rcpcd_nm = (TextView) v.findViewById(R.id.txt_rcpcd_nm);
				TextView txt_rcpent = (TextView) v.findViewById(R.id.txt_rcpent);

				if (txt_keyman_nm != null) {
					txt_keyman_nm.setText(o.getKEY_MAN_NM());
				}
				if (txt_mlbno != null) {
					txt_mlbno.setText(o.getMBL_NO());
				}
				if (txt_bnkno != null) {
					txt_bnkno.setText(o.getACN_NO());
				}
				if (txt_bnknm != null)			{
					txt_bnknm.setText(o.getBN_TYP_CD_NM());
				}
				if (txt_rcpcd_nm != null) {
					txt_rcpcd_nm.setText(o.getRCP_TYP_CD_NM());
				}
				if (txt_rcpent != null){
					txt_rcpent.setText(o.getRCPENT());
				}
			}
			return v;
		}

	}
	/**
	 * The result passed to onPostExecute is the keyword that was searched.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		// The rows are gathered here off the UI thread; onPostExecute puts them into the adapter.
		private final ArrayList<BizInfoVo> rows = new ArrayList<BizInfoVo>();

		@Override
		protected String doInBackground(String... keywords) {

			String name = keywords[0];
			try {

				// SELECT 절
				String query = "select BIZ_KEY_MAN_ID,KEY_MAN_NM,BIZ_NO,BIZ_NM,RCPENT,RCP_TYP_CD,RCP_TYP_CD_NM,BN_TYP_CD,BN_TYP_CD_NM,ACN_NO,MBL_NO from tb_biz_key_man where 1=1 ";
				// quotes are doubled so the values stay inside the SQL literals
				String bizNo = mContent == null ? null : mContent.replace("'", "''");
				query += " and BIZ_NO = '"+ bizNo+"'";
				// An empty name adds no name condition. A name such as "ab" adds like '%ab%',
				// which matches any name containing "ab".
				if(!name.equals("")){
					query += " and KEY_MAN_NM like '%" + name.replace("'", "''") + "%'";
				}
				// ORDER BY 절
				query += "order by KEY_MAN_NM";
				// The whole SELECT statement is sent as the selection, with a null projection and
				// no selection arguments. A null cursor yields no rows.
				Cursor cursor = getContext().getContentResolver().query(NotiProvider.JOIN_GROUP_URI, null, query, null, null);

				int productitemcount = 0;

				if(cursor!=null){
					while (cursor.moveToNext()) {
						// Each row is read in its own try block, so a row that throws is logged
						// and skipped while later rows are still read.
						try{

							BizInfoVo o = new BizInfoVo();

							// The column indexes follow the order of the select list, 0 for
							// BIZ_KEY_MAN_ID through 10 for MBL_NO, so the two must change
							// together.
							o.setBIZ_KEY_MAN_ID(cursor.getString(0));
							o.setKEY_MAN_NM(cursor.getString(1));
							o.setBIZ_NO(cursor.getString(2));
							o.setBIZ_NM(cursor.getString(3));
							o.setRCPENT(cursor.getString(4));
							o.setRCP_TYP_CD(cursor.getString(5));
							o.setRCP_TYP_CD_NM(cursor.getString(6));
							o.setBN_TYP_CD(cursor.getString(7));
							o.setBN_TYP_CD_NM(cursor.getString(8));
							o.setACN_NO(cursor.getString(9));
							o.setMBL_NO(cursor.getString(10));

							rows.add(o);
						} catch ( Exception e) {
							Log.d("Background Task Column", e.toString());
						}
						productitemcount++;
					}
					cursor.close();
				}

			} catch (Exception e) {
				// On failure, rows keeps whatever was read before the error, and onPostExecute
				// shows those rows.
				e.printStackTrace();
			}

			return name;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Rows are put in through the adapter, so m_bizs and the adapter always hold the
			// same list.
			m_bizadapter.clear();
			m_bizadapter.addAll(rows);
			m_bizadapter.notifyDataSetChanged();
			progress_box.setVisibility(View.GONE);
			// Reset only after the list has been updated, so the next button tap can start a
			// search.
			dataLoding = false;
		}
	}
}
