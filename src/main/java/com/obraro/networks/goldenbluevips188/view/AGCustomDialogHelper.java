/*
 * Creates and shows CustomDialog instances for one fixed Context and keeps the most recent one so
 * dismiss can close it. Each alert overload builds a new dialog and replaces the stored one.
 * Calling dismiss before any alert finds the field null and throws.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.content.Context;
import android.view.View;

public class AGCustomDialogHelper {
		
	private Context		mContext = null;
	CustomDialog		mCustomDialog;
	
	private AGCustomDialogHelper(Context context) {
		mContext = context;
	}
	
	public static AGCustomDialogHelper newInstance(Context context) {
		return new AGCustomDialogHelper(context);
	}		
	
	public void alert(String message, View.OnClickListener leftClickListener) {
		mCustomDialog = new CustomDialog(mContext, message, leftClickListener);
		mCustomDialog.show();
	}
	
	public void alert(String message) {
		// With no caller listener, the left button closes whatever dialog mCustomDialog holds when
		// it is clicked, so a later alert changes which dialog it closes.
		mCustomDialog = new CustomDialog(mContext, message, new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});	
		
		mCustomDialog.show();
	}
	
	public void alert(String message, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		mCustomDialog = new CustomDialog(mContext, message, leftClickListener, rightClickListener);
		mCustomDialog.show();
	}
	
	public void alert(String message, String leftName, String rightName, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		
		mCustomDialog = new CustomDialog(mContext, message, leftName, rightName, leftClickListener, rightClickListener);				
		mCustomDialog.show();
		
	}
	
	public void dismiss() {
		mCustomDialog.dismiss();
	}
}
