/*
 * A year and month picker dialog with a title, a content text, two action buttons, and plus and
 * minus buttons for each field. The constructors only store texts and listeners; onCreate runs
 * when the dialog is first shown, inflates dialog_pickerym and applies them. The chosen values
 * live in the public mSelectYear and mSelectMonth, so callers set them with SetDate before showing
 * and read them back inside their button listeners.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.R;

public class DialogPickerYM extends Dialog {
	
	private TextView mTitleView;
	private TextView mContentView;
	private String mContent;
	private TextView mTvYear, mTvMonth;
	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;
	private View.OnClickListener mClickListener;
	private Button mLeftButton;
	private Button mRightButton;
	private Button mBtnYearPlus, mBtnYearMinus, mBtnMonthPlus, mBtnMonthMinus;
	private String mTitle;
	/**
	 * Default labels for the left and right buttons, kept unless a constructor passes other names.
	 */
	private String mLeftBtnName = "확인";
	private String mRightBtnName = "취소";
	
	/**
	 * Both start at 0 until SetDate runs; the buttons then keep the year at 1 or more and wrap the
	 * month between 1 and 12.
	 */
	public int mSelectYear, mSelectMonth;
	
	public DialogPickerYM(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
	}
	
	public DialogPickerYM(Context context, String content, View.OnClickListener leftListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContent = content;
		this.mLeftClickListener = leftListener;
		
	}
	
	public DialogPickerYM(Context context, String content, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContent = content;
		this.mLeftClickListener = leftListener;
		this.mRightClickListener = rightListener;
		
	}
	
	public DialogPickerYM(Context context, String title, String content, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mTitle = title;
		this.mContent = content;
		this.mLeftBtnName = "확인";
		this.mRightBtnName = "취소";
		this.mLeftClickListener = leftListener;
		this.mRightClickListener = rightListener;
		
	}
	
	public DialogPickerYM(Context context, String content, String leftBtnName, String rightBtnName, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContent = content;
		this.mLeftBtnName = leftBtnName;
		this.mRightBtnName = rightBtnName;
		this.mLeftClickListener = leftListener;
		this.mRightClickListener = rightListener;
		
	}
	
	public DialogPickerYM(Context context, String title, String content, String leftBtnName, String rightBtnName, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mTitle = title;
		this.mContent = content;
		this.mLeftBtnName = leftBtnName;
		this.mRightBtnName = rightBtnName;
		this.mLeftClickListener = leftListener;
		this.mRightClickListener = rightListener;
	}
	
	/**
	 * Values are stored as given, without checks. Call this before show so the first refresh in
	 * onCreate displays them; a month of 0 passed here stays 0 until a month button is pressed.
	 */
	public void SetDate(int nYear, int nMonth) {
		mSelectYear = nYear;
		mSelectMonth = nMonth;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window attributes, and FLAG_DIM_BEHIND with a dim
		// amount of 0.8 darkens the screen behind the dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_pickerym);

		// setLayout must run first, because it looks up the views that setTitle, setContent and
		// setClickListener write to.
		setLayout();
		setTitle(this.mTitle);
		setContent(this.mContent);
		setClickListener(this.mLeftClickListener, this.mRightClickListener);
	}

	private void setTitle(String title) {
		mTitleView.setText(title);
	}

	private void setContent(String content) {
		mContentView.setText(content);
	}

	/**
	 * With both listeners, both buttons get one; with only a left listener, the right button is
	 * hidden; with a null left listener, neither button gets a listener here.
	 */
	private void setClickListener(View.OnClickListener left,  View.OnClickListener right) {
		if(left!=null && right!=null) {
			mLeftButton.setOnClickListener(left);
			mRightButton.setOnClickListener(right);
		} else if(left!=null && right==null) {
			mLeftButton.setOnClickListener(left);
			mRightButton.setVisibility(View.GONE);
		}
	}

	private void setLayout() {

		/*-----------------------------*/
		/*; 0. 타입별 버튼 클릭          */
		/*-----------------------------*/
		this.mClickListener	= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One shared listener tells the four buttons apart by identity, then redraws both
				// labels.
				if(mBtnYearPlus == v) mSelectYear++;
				if(mBtnYearMinus == v) {
					mSelectYear--;
					// The year stops at 1: pressing minus at 1 gives 0, which is reset to 1.
					if(mSelectYear <= 0) mSelectYear = 1;
				}
				if(mBtnMonthPlus == v) {
					mSelectMonth++;
					// The month wraps in both directions: 12 plus one is 13, shown as 1, and
					// below, 1 minus one is 0, shown as 12.
					if(mSelectMonth == 13) mSelectMonth = 1;
				}
				if(mBtnMonthMinus == v) {
					mSelectMonth--;
					if(mSelectMonth == 0) mSelectMonth = 12;
				}
				RefreshYearMonth();
			}
		};

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mContentView = (TextView) findViewById(R.id.tv_content);
		mLeftButton = (Button) findViewById(R.id.bt_left);
		// Button labels are set here because the buttons exist only after setContentView.
		mLeftButton.setText(mLeftBtnName);
		mRightButton = (Button) findViewById(R.id.bt_right);
		mRightButton.setText(mRightBtnName);
		mBtnYearPlus = (Button) findViewById(R.id.btn_year_plus);
		mBtnYearPlus.setOnClickListener(mClickListener);
		mBtnYearMinus = (Button) findViewById(R.id.btn_year_minus);
		mBtnYearMinus.setOnClickListener(mClickListener);
		mBtnMonthPlus = (Button) findViewById(R.id.btn_month_plus);
		mBtnMonthPlus.setOnClickListener(mClickListener);
		mBtnMonthMinus = (Button) findViewById(R.id.btn_month_minus);
		mBtnMonthMinus.setOnClickListener(mClickListener);
		mTvYear = (TextView) findViewById(R.id.tv_year);
		mTvMonth = (TextView) findViewById(R.id.tv_month);
		// Shows the values from SetDate, or 0 if SetDate was never called.
		RefreshYearMonth();
	}

	private void RefreshYearMonth() {
		// Appends a unit suffix to each number, so a month of 3 is shown as 3월.
		mTvYear.setText(mSelectYear + "년");
		mTvMonth.setText(mSelectMonth + "월");
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	

}
