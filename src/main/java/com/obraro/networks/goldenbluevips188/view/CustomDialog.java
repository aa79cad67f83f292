/*
 * Builds a full-screen translucent dialog that shows one message and up to two buttons. The
 * constructors only store the text and listeners. onCreate, which runs when the dialog is first
 * shown, applies them to the dialog_custom layout. The six-argument constructor chains to the
 * four-argument one, then replaces the default button labels.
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

/**
 * Message dialog with a confirm (left) and a cancel (right) button. The right button is hidden
 * when no right listener is given.
 */
public class CustomDialog extends Dialog {

	private String mContent;
	/**
	 * These default labels stay unless the six-argument constructor overwrites them.
	 */
	private String mLeftBtnName = "확인";
	private String mRightBtnName = "취소";
	private View.OnClickListener mLeftClickListener;
	/**
	 * A null value here makes onCreate hide the right button.
	 */
	private View.OnClickListener mRightClickListener;

	public CustomDialog(Context context, String content, View.OnClickListener leftListener) {
		this(context, content, leftListener, null);
	}

	public CustomDialog(Context context, String content, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		// This theme gives a window with no title bar and a see-through background, so the layout
		// alone draws the box.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContent = content;
		this.mLeftClickListener = leftListener;
		this.mRightClickListener = rightListener;
	}

	public CustomDialog(Context context, String content, String leftBtnName, String rightBtnName, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		this(context, content, leftListener, rightListener);
		// The labels are assigned after the chained call, so they replace the defaults set by the
		// field initialisers.
		this.mLeftBtnName = leftBtnName;
		this.mRightBtnName = rightBtnName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		// FLAG_DIM_BEHIND with dimAmount 0.8 darkens whatever lies behind the dialog by 80
		// percent.
		getWindow().setAttributes(lpWindow);

		// The findViewById calls below need the layout inflated first.
		setContentView(R.layout.dialog_custom);

		((TextView) findViewById(R.id.tv_content)).setText(mContent);
		Button left = (Button) findViewById(R.id.bt_left);
		left.setText(mLeftBtnName);
		// Nothing in this class calls dismiss, so a click closes the dialog only if the listener
		// does it.
		left.setOnClickListener(mLeftClickListener);
		Button right = (Button) findViewById(R.id.bt_right);
		right.setText(mRightBtnName);
		if (mRightClickListener != null) {
			right.setOnClickListener(mRightClickListener);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			right.setVisibility(View.GONE);
		}
	}
}
