/*
 * Sends a tag lookup request for one InfoTracking on a low-priority daemon worker started from the
 * constructor, and keeps the parsed reply. The request packs the phone number, stored employee
 * number, auth type code and tag ID as length-prefixed fields into the query string, then posts
 * it. The reply is parsed into a MapGb014Data that callers read through GetMapGb014Data. The
 * outcome goes to the handler as 200 or 999999.
 */
package com.obraro.networks.goldenbluevips188.thread;

import android.os.Handler;
import android.util.Log;

import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.common.CommonInfo;
import com.obraro.networks.goldenbluevips188.common.CommonNetwork;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.data.MapGb014Data;
import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.obraro.networks.goldenbluevips188.vo.InfoTracking;

/**
 * <pre>
 *  태그 정보를 서버에 요청한다.
 * </pre>
 */
public class ThreadBaseTracking  extends ThreadBase{

    private InfoTracking mInfoTracking;
    private MapGb014Data mMapGb014Data;		//태그정보 요청
    public MapGb014Data GetMapGb014Data(){ return mMapGb014Data; }

    public ThreadBaseTracking(Handler handler, InfoTracking infoTracking ) {
        super(handler);
        // Must be assigned before the worker starts, since run reads it right away.
        mInfoTracking = infoTracking;
        mRunnableBase = new RunnableBaseTracking(this);
        mThreadBase = new ThreadBase ( mRunnableBase );
        mThreadBase.setPriority(Thread.MIN_PRIORITY);
        mThreadBase.setDaemon(true);
        mThreadBase.start();
    }

    @Override
    public void Destroy(){
        // Joining first means the worker has stopped writing mMapGb014Data before it is released.
        super.Destroy();
        if( mMapGb014Data != null ){
            mMapGb014Data.Release();
            mMapGb014Data=null;
        }
    }

    class RunnableBaseTracking extends RunnableBase {
        public RunnableBaseTracking( ThreadBase threadBase) { super(threadBase); }

        @Override
        public void run() {
            // mThreadBase here is the RunnableBase field, which holds this ThreadBaseTracking
            // rather than the worker thread, so messages reach its Handler.
            if( SetProcessTracking() )		mThreadBase.SendMessage( 200 );
            else  mThreadBase.SendMessage( 999999 );

        }

        private boolean SetProcessTracking( ){
            if( !CommonNetwork.IsNetworkConnected() ) return false;

            
            try {

                String tel = SettingInfo.getPhoneNumber(MainActivity.mMainActivity);
                // Falls back to E9999 when no empno is stored; a missing auth type becomes empty
                // and is sent as 000.
                String empno = MainActivity.mMainActivity.mShered.getString("empno", "E9999");
                String auth_typ_cd = MainActivity.mMainActivity.mShered.getString("auth_typ_cd", "");

                // each value is prefixed with its length as three digits
                tel = String.format("%03d", tel.length()) + tel;
                empno = String.format("%03d", empno.length()) + empno;
                auth_typ_cd = String.format("%03d", auth_typ_cd.length()) + auth_typ_cd;

                String strBody = "reqBody=EMP_NO" + empno + "AUTH_TYP_CD" + auth_typ_cd + "TAG_NO" + String.format("%03d", mInfoTracking.GetStrTagID().length()) + mInfoTracking.GetStrTagID();

                // Takes the body length plus 2, then that number's digit count as three digits: a
                // 120-character body gives 122 and 003.
                String strBodyLen = String.format("%d", strBody.length() + 2);
                String strBodyLenLen = String.format("%03d", strBodyLen.length());
                String url = CommonInfo.urlPath_IF_GB_014 + "?";
                url += "reqComm=MBL_NO" + tel + "ML" + strBodyLenLen + strBodyLen;
                url += "&reqSecu=PK000";
                url += "&" + strBody;

                HttpUtil hu = new HttpUtil(url);
                String data = hu.executePost();

                mMapGb014Data = new MapGb014Data();
                // If parsing throws, the object is already assigned and run still reports 999999.
                mMapGb014Data.parseBodyData(data);

                Log.d("VIPS", "response=" + data);


            } catch (Exception e) { Log.d("Thread Task", e.toString()); return false; }

            return true;
        }
    }
}
