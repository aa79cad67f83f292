/*
 * Base for background jobs that post their outcome to a parent Handler as Message codes. A
 * subclass builds a RunnableBase and wraps it in a second ThreadBase through the Runnable
 * constructor, then starts that worker. The object built with the Handler keeps the messaging, the
 * exit flag and the result fields. Destroy raises the flag, waits for the worker to end, then
 * drops it.
 */
package com.obraro.networks.goldenbluevips188.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obraro.networks.goldenbluevips188.common.CommonLog;

import org.json.JSONObject;

public class ThreadBase  extends Thread{

	protected int mResponseReturnCode;
	protected String mStrResponseReturnMessage;
	/**
	 * Receives every SendMessage; when null, messages are built but dropped.
	 */
	protected Handler mHandlerParent;
	protected ThreadBase mThreadBase;
	protected RunnableBase mRunnableBase;
	protected Boolean mIsExit;

	/** return code.*/
	public void SetResponseReturnCode( int nResultCode ){
		mResponseReturnCode = nResultCode;
	}

	/**  return message. */
	public void SetResponseReturnMessage(String strResultData ){
		mStrResponseReturnMessage = strResultData;
	}

	/** GET return code.*/
	public int GetResponseReturnCode(){	return mResponseReturnCode; }

	/**  GET return message. */
	public String GetStrResponseReturnMessage(){return mStrResponseReturnMessage; }

	public ThreadBase( Handler handler ){
		mHandlerParent = handler;
		mThreadBase = null;
		mRunnableBase = null;
		mIsExit = new Boolean(false);
	}

	/**
	 * Wraps a Runnable as the thread body. Subclasses use this only to build their worker, so the
	 * handler and flag fields are not set here.
	 */
	public ThreadBase(Runnable runnable){
		super(runnable);
	}

	public void Destroy(){

		// The flag is set before joining, so a run that polls GetExit can finish and let join
		// return.
		SetExit( true );
		if( mThreadBase != null ){
			// Blocks the caller until the worker's run returns; an interrupt is swallowed and
			// cleanup still happens.
			try { mThreadBase.join(); } catch (Exception e1) {}
			mRunnableBase = null;
			mThreadBase = null;
		}
	}

	/** 종료. */
	public void SetExit( boolean bExit ){
		synchronized ( mIsExit ) {
			mIsExit = bExit;
		}
	}

	/** 종료 여부를 반환한다. */
	public boolean GetExit(){
		boolean bIsExit;
		synchronized ( mIsExit ) {
			bIsExit = mIsExit;
		}
		return bIsExit;
	}

	/** 메시지 . */
	public void SendMessage( final int nIndex ){
		// Messages come from the shared pool; the Handler delivers them on its own Looper thread.
		Message msg = Message.obtain();
		msg.what = nIndex;
		if( mHandlerParent != null ){
			try {
				mHandlerParent.sendMessage(msg);
			} catch (Exception e) {}
		}
	}

	/** 메시지 . */
	public void SendMessage( final int nIndex, final String strObject ){
		Message msg = Message.obtain();
		msg.what = nIndex;
		msg.obj = strObject;
		if( mHandlerParent != null ){
			try {
				mHandlerParent.sendMessage(msg);
			} catch (Exception e) {}
		}
	}

	/** 메시지 . */
	public void SendMessage( final int nIndex, final Bundle bundle ){
		Message msg = Message.obtain();
		msg.what = nIndex;
		// The Bundle goes in obj, not setData, so the receiver must read msg.obj.
		msg.obj = bundle;
		if( mHandlerParent != null ){
			try {
				mHandlerParent.sendMessage(msg);
			} catch (Exception e) {}
		}
	}

	/** 메시지 . */
	public void SendMessage(  final int nIndex, final Object obj  ){
		Message msg = Message.obtain();
		msg.what = nIndex;
		msg.obj = obj;
		if( mHandlerParent != null ){
			try {
				mHandlerParent.sendMessage(msg);
			} catch (Exception e) {}
		}
	}


	/**  JSON 값을 확인한다. */
	protected String GetStrJsonValue( final JSONObject jsonObj, final String strKey ){
		// Stays empty when the object or key is null, the key is empty, or the lookup throws (a
		// missing key, for example, which is logged).
		String strValue = "";
		if( jsonObj != null && strKey != null ){
			try {
				if( strKey.length() > 0 )
					strValue = jsonObj.getString(strKey);
			} catch (Exception e) { CommonLog.SetFileLog("ThreadBase GetStrJsonValue", e ); }
		}
		return strValue;
	}

}
