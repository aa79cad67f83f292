/*
 * Base class for LinearLayout views built from a layout resource. A subclass passes the resource
 * id to a constructor and then calls createUI, which inflates the layout into this view and runs
 * the three abstract setup hooks in a fixed order. messageStatusChange forwards to the subclass
 * hook.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class AbstractCustomView extends LinearLayout {
	
	public interface OnConfirmMainListener {
		// 확인 메뉴
		public void onRecvMessage(int status, String name);
	}
	
	/**
	 * Null until setOnConfirmListener stores a listener.
	 */
	public OnConfirmMainListener OnConfirmMainListener		= null;	
	protected LayoutInflater	layoutInflater	= null;
	protected int				resourceId		= 0;

	protected String			docJid;
	
	public AbstractCustomView(Context context, int resourceId) {
		super(context);
		this.resourceId		= resourceId;
	}
	
	public AbstractCustomView(Context context, AttributeSet attrs, int resourceId) {
		super(context, attrs);
		this.resourceId		= resourceId;
	}
	
	public void setOnConfirmListener(OnConfirmMainListener listener) {
		OnConfirmMainListener 	= listener;
	}
	
	/**
	 * The order matters: views must be inflated before linkViewAndMember looks them up, and
	 * setListener and initUI rely on those members already being set.
	 */
	protected void createUI(Context context) {
		layoutInflater		= LayoutInflater.from(context);
		layoutInflater.inflate(resourceId, this, true);
		
		linkViewAndMember();
		setListener();
		initUI();
	}
	
	public String getResStr(int id){		
		return getResources().getString(id);
	}
	
	public void refreshActivity() {
		Context context = getContext();
	}
	
	public void messageStatusChange() {
		 messageStatusChanged();
	}
	
	/**
	 * ui 초기화 
	 */
	public abstract void initUI();
	
	/**
	 * 멤버 변수와 View 연결
	 */
	public abstract void linkViewAndMember();	
	
	/**
	 * 리스너 적용 
	 */
	public abstract void setListener();
	
	public abstract void messageStatusChanged();
}
