/*
 * Runs a one-off version check on a low-priority daemon worker started from the constructor. After
 * a 2-second pause it fetches JSON from a fixed URL and stores VER and PATH in the public fields.
 * It then posts 200 to the handler on success or 999999 otherwise.
 */
package com.obraro.networks.goldenbluevips188.thread;

import android.os.Handler;

import com.obraro.networks.goldenbluevips188.common.CommonHttp;
import com.obraro.networks.goldenbluevips188.common.CommonLog;
import com.obraro.networks.goldenbluevips188.common.CommonNetwork;

import org.json.JSONObject;

public class ThreadBaseIntro  extends ThreadBase{

	public String mStrVersion;
	public String mStrPath;

	public ThreadBaseIntro( Handler handler ){
		super(handler );
		mRunnableBase = new RunnableBaseIntro( this );
		mThreadBase = new ThreadBase ( mRunnableBase );
		mThreadBase.setPriority(Thread.MIN_PRIORITY) ;
		mThreadBase.setDaemon(true);
		mThreadBase.start();
	}

	class RunnableBaseIntro extends RunnableBase{
		public RunnableBaseIntro( ThreadBase base ){
			super(base);
		}

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				boolean bRet = SetProcessVersionChecking();
				// SendMessage here is the enclosing ThreadBaseIntro's, so the message reaches the
				// Handler given to the constructor.
				if( bRet ) SendMessage( 200 );
				else  SendMessage( 999999 );
			} catch (Exception e) { CommonLog.SetFileLog("RunnableBaseIntro ", e ); }
		}

		protected boolean SetProcessVersionChecking(){
			if( !CommonNetwork.IsNetworkConnected() ) return false;

			
			try {

				String strUrl = "http://203.0.113.10:8081/app/ver";
				String strResponse = CommonHttp.SetHttpRequest(strUrl);

				// A null or empty response counts as failure; a parse error is logged and also
				// returns false.
				if( strResponse != null && strResponse.length() > 0 ){
					JSONObject jsonObject = new JSONObject(strResponse);
					mStrVersion = GetStrJsonValue(jsonObject ,"VER");
					mStrPath = GetStrJsonValue(jsonObject , "PATH");

					return true;
				}
			} catch (Exception e) { CommonLog.SetFileLog("SetProcessVersionChecking", e ); }

			return false;
		}
	}
}
