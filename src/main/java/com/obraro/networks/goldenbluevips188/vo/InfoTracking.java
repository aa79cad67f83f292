/*
 * Holds the tracking result for one tag: a sequence number and tag ID given up front, plus a
 * serial, date and business name filled in from a ThreadBaseTracking response. Each constructor or
 * Reloading call builds a Handler and a new ThreadBaseTracking that is given that handler and this
 * object. When the handler gets a message, it copies the response values only if the returned tag
 * matches, then destroys the thread, clears the reference and refreshes the FrameFragment7 list. A
 * non-null mThreadTracking is the only loading state, so IsLoading, Reloading and Release all
 * depend on it.
 */
package com.obraro.networks.goldenbluevips188.vo;

import android.os.Handler;
import android.os.Message;

import com.obraro.networks.goldenbluevips188.fragment.FrameFragment7;
import com.obraro.networks.goldenbluevips188.thread.ThreadBaseTracking;

public class InfoTracking
{
	String mStrNo = "";
	String mStrTagID = "";
	/**
	 * Serial, date and business name start empty and change only through a matching response or
	 * the setters.
	 */
	String mStrSerial = "";
	String mStrDate = "";
	String mStrBizName = "";
	
	
	Handler mHandlerTracking;
	/**
	 * Non-null only while a request is outstanding; it is cleared after each handled message
	 * except 10000, and by Release.
	 */
	ThreadBaseTracking mThreadTracking;
	
	// 생성자
	public InfoTracking( String strNo, String strTagID )
	{
		// 일련번호
		mStrNo = strNo;
		// 태그ID
		mStrTagID = strTagID;
		
		// 핸들러 생성
		mHandlerTracking = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				try
				{
					// 종료
					if( msg.what == 10000 )
					{
						// Code 10000 returns before the thread is released, so mThreadTracking
						// stays set and IsLoading keeps returning true.
						return;
					}	
					
					// 전송 성공
					if( msg.what == 200 )
					{
						String strTagID = mThreadTracking.GetMapGb014Data().GetStrValue( "TAG_NO" );
						
						// The match ignores case, so a response TAG_NO of "ab12" fills in a tag ID
						// of "AB12"; a different tag leaves the fields unchanged, but the thread
						// is still released below.
						if( mStrTagID.equalsIgnoreCase( strTagID ) )
						{
						
    						mStrSerial = mThreadTracking.GetMapGb014Data().GetStrValue( "SER_NO" );
    						mStrBizName = mThreadTracking.GetMapGb014Data().GetStrValue( "WHSA_NM" );
    						mStrDate = mThreadTracking.GetMapGb014Data().GetStrValue( "STKO_DATE" );
    						
						}
					}
					
					// 쓰레드 종료
					mThreadTracking.Destroy();
					// Clearing the reference is what makes IsLoading false again; the list is
					// refreshed only after that, so it sees the finished state.
					mThreadTracking = null;
					FrameFragment7.mFrameFragment7.RefreshList();
				}
				catch( Exception e )
				{
				}
				finally
				{
				}
			}
			
		};
	
		// 쓰레드 생성 
		mThreadTracking = new ThreadBaseTracking( mHandlerTracking, this );
	}
	
	// 다시 실행
	public boolean Reloading()
	{
		// 업데이트중이 아닌 경우
		if( !IsLoading() )
		{
			// 값 초기화
			mStrSerial = "";
			// The old results are cleared before the new request, so the list shows empty values
			// rather than stale ones until a matching response arrives.
			mStrBizName = "";
			mStrDate = "";
			
			// 핸들러 생성
			mHandlerTracking = new Handler()
			{
				@Override
				public void handleMessage( Message msg )
				{
					try
					{
						// 종료
						if( msg.what == 10000 )
						{
							return;
						}	
						
						// 전송 성공
						if( msg.what == 200 )
						{
							String strTagID = mThreadTracking.GetMapGb014Data().GetStrValue( "TAG_NO" );
							
							if( mStrTagID.equalsIgnoreCase( strTagID ) )
							{
        						mStrSerial = mThreadTracking.GetMapGb014Data().GetStrValue( "SER_NO" );
        						mStrBizName = mThreadTracking.GetMapGb014Data().GetStrValue( "WHSA_NM" );
        						mStrDate = mThreadTracking.GetMapGb014Data().GetStrValue( "STKO_DATE" );
							}
						}
						
						// 쓰레드 종료
						mThreadTracking.Destroy();
						mThreadTracking = null;
						
						FrameFragment7.mFrameFragment7.RefreshList();
					}
					catch( Exception e )
					{
					}
					finally
					{
					}
				}
				
			};
		
			// 쓰레드 생성 
			mThreadTracking = new ThreadBaseTracking( mHandlerTracking, this );
			
			// True means a new handler and thread replaced the old pair; false means a request was
			// still pending and nothing was changed.
			return true;
		}

		return false;
	}
	
	// 현재 업데이트 중인지 제크한다.
	public boolean IsLoading()
	{
		if( mThreadTracking == null )
		{
			return false;
		}
		return true;
	}
	
	// 해제한다.
	public void Release()
	{
		// The null check lets Release be called repeatedly or after a response has already
		// released the thread.
		if( mThreadTracking != null )
		{
			mThreadTracking.Destroy();
			mThreadTracking = null;
		}
	}
	
	// 일련번호 - Get
	public String GetStrNo()
	{
		return mStrNo;
	}
	
	// 태그ID - Get
	public String GetStrTagID()
	{
		return mStrTagID;
	}
	
	// 시리얼번호 - Get
	public String GetStrSerial()
	{
		return mStrSerial;
	}

	// 입고일자 - Get
	public String GetStrDate()
	{
		return mStrDate;
	}
	
	// 입고처명 - Get
	public String GetStrBizName()
	{
		return mStrBizName;
	}

	// 일련번호 - Set
	public void SetStrNo( String strNo )
	{
		this.mStrNo = strNo;
	}
		
	// 태그ID - Set
	public void SetStrTagID( String strTagID )
	{
		this.mStrTagID = strTagID;
	}
	
	// 시리얼번호 - Set
	public void SetStrSerial( String strSerial )
	{
		this.mStrSerial = strSerial;
	}

	// 입고일자 - Set
	public void SetStrDate( String strDate )
	{
		this.mStrDate = strDate;
	}
		
	// 입고처명 - Set
	public void SetStrBizName( String strBizName )
	{
		this.mStrBizName = strBizName;
	}	
}
