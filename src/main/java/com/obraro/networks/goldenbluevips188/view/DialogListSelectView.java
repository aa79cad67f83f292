/*
 * A dialog body view inflated from dialog_listselect_view, whose title text, content text and OK
 * action can be set from outside. Both constructors call createUI, so the title, content and
 * button members are bound before any setter can run. Closing goes through the Dialog given to
 * setParent, and the toast helper can close it after showing a message.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obraro.networks.goldenbluevips188.R;

public class DialogListSelectView extends AbstractCustomView implements View.OnClickListener {

	private String docType;
	private boolean isConfirm = false;
	
	private Dialog parent 					= null;
	
	private Dialog conDialog				= null;
	private ImageView box_top_close			= null;
	
	private LinearLayout btn_money_add		= null;
	
	private TextView titleTextView			= null;
	private TextView contentTextView		= null;
	
	private EditText txt_add_msg			= null;
	private EditText txt_add_point			= null;
	
	private ImageView okImageButton			= null;
	private ImageView closeImageButton		= null;
	
	Context context;
	
	public DialogListSelectView(Context context) {
		
		super(context, R.layout.dialog_listselect_view);
		
		this.context		= context;
		
		createUI(context);
	}
	
	public DialogListSelectView(Context context, AttributeSet attrset) {
		super(context, attrset, R.layout.dialog_listselect_view);
		this.context		= context;
		
		createUI(context);
	}

	@Override
	public void linkViewAndMember() {

		// Binds the title, content, OK and cancel views from the inflated layout; setTitleText,
		// setContentText and setOkListener work on these members.
		titleTextView				= (TextView) findViewById(R.id.confirm_title_text_view);
		contentTextView				= (TextView) findViewById(R.id.confirm_content_text_view);
		
		okImageButton				= (ImageView) findViewById(R.id.popupok_button);
		closeImageButton			= (ImageView) findViewById(R.id.popupcancel_button);

	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initUI() {
		
	}

	@Override
	public void messageStatusChanged() {
		
	}

	@Override
	public void onClick(View view) {

		view.getId();
	}
	
	public void setTitleText(String title) {
		titleTextView.setText(title);
	}

	public String getTitleText() {
		
		return titleTextView.getText().toString();
	}
	
	public void setContentText(String content) {
		contentTextView.setText(content);
	}
	
	public String getContentText() {
		return contentTextView.getText().toString();
	}

	/**
	 * Requires setParent to have been called first; with no parent, dismiss is called on null and
	 * throws.
	 */
	private void closeDialog() {

		parent.dismiss();
	}
	
	public void setParent(Dialog parent) {
		this.parent			= parent;
	}
	
	public boolean isConfirm() {
		return isConfirm;
	}
	
	/**
	 * Replaces any listener on the OK image, so the caller decides what OK does, including whether
	 * it closes the parent dialog.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okImageButton.setOnClickListener(listener);
	}
	
	/**
	 * Shows msg as a toast centered on screen; when closed is true, it also dismisses the parent
	 * dialog, which must already be set.
	 */
	private void showMakeText(String msg, boolean closed) {
		Toast tost = Toast.makeText(getContext(), msg, 1000);
		tost.setGravity(Gravity.CENTER, 0, 0);
		
		tost.show();
		
		if(closed) {
			closeDialog();
		}
		
	}
	
}
