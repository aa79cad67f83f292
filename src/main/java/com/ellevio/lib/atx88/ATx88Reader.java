/*
 * Wraps an ATDeviceATx88 and turns the reader API into device commands, each sent while holding
 * the lock on mDevice. Failures are recorded in mLastError and passed to checkError, and success
 * calls resetError. When the transport reports Connected, the device is started and initReader
 * reads the version and serial number, then allocates and initializes the RFID and barcode
 * modules. After that, if mCheckInterval is positive, a keep-alive thread requests the battery
 * state whenever the reader has been idle too long. The state callbacks refresh mLastTime and
 * mFailCount, and assertAction refuses commands while mAction is anything other than Stop.
 */
package com.ellevio.lib.atx88;

import android.annotation.SuppressLint;

import com.ellevio.lib.atx88.device.ATDeviceATx88;
import com.ellevio.lib.atx88.types.DeviceOptionType;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.spc.ATBarcodeSpcN36XX;
import com.ellevio.lib.module.barcode.ssi.ATBarcodeSsiSE4710;
import com.ellevio.lib.module.barcode.ssi.ATBarcodeSsiSE965;
import com.ellevio.lib.module.rfid.uhf.atm.ATRfidUhfATM;
import com.ellevio.lib.protocol.Constant;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.BuzzerState;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerControl;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.ActionUtil;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ATx88Reader class
 * 
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public abstract class ATx88Reader extends ATEAReader implements ATDeviceATx88.IDeviceEventListener {

	// The pause handed to SysUtil.sleep on each keep-alive pass that sends nothing, either because
	// an action is running or because the idle time has not yet passed mCheckInterval.
	private final static int CHECK_INTERVAL = 200;
	
	// Guards mBatteryState. The value is written by onBatteryState on the callback path and read
	// by getBatteryState on the caller's thread.
	private final Object mLockBattery;
	
	// Controls the keep-alive loop. It is set true before the thread starts on Connected and
	// cleared on Disconnected before the join. Being volatile, the running loop sees the change on
	// its next check.
	private volatile boolean mIsThreadAlive;
	// Null whenever no keep-alive thread was started, including when mCheckInterval is zero or
	// negative.
	private Thread mKeepAliveThread;
	
	// The last battery value reported by the device. It stays 0 until the first onBatteryState
	// arrives.
	private int mBatteryState;
	
	/**
	 * Constructor 
	 * 
	 * @param transport				The transport object
	 */
	public ATx88Reader(ATransport transport) {
		// The base class gets the transport first. TAG is then replaced so that log lines from
		// this class carry its own name.
		super( transport );
		
		TAG = ATx88Reader.class.getSimpleName( );
		
		// The device receives this object as its event listener, so the IDeviceEventListener
		// callbacks below come back from it.
		mDevice = new ATDeviceATx88( transport, this );
		
		mLockBattery = new Object( );
		
		// The keep-alive thread does not exist until a Connected event starts it.
		mIsThreadAlive = false;
		mKeepAliveThread = null;
		mBatteryState = 0;
	}

	/**
	 * Constructor 
	 * 
	 * @param sessionId				The session identity
	 * @param transport				The transport object
	 */
	public ATx88Reader(int sessionId, ATransport transport) {
		// Same setup as the single-argument constructor, with the session id passed to the base
		// class.
		super( sessionId, transport );

		TAG = ATx88Reader.class.getSimpleName( );

		mDevice = new ATDeviceATx88( transport, this );

		mLockBattery = new Object( );
		
		mIsThreadAlive = false;
		mKeepAliveThread = null;
		mBatteryState = 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.reader.ATEAReader#destroy()
	 */
	@Override
	public void destroy( ) {

		// Without a device there is nothing to disconnect, so the call records InvalidModule and
		// skips the base teardown entirely.
		if( mDevice == null ) {
			mLastError = ResultCode.InvalidModule;
			ATLog.e( TAG, "ERROR. destroy() - Failed to invalid module object" );
			return;
		}
		
		// Disconnects first, then lets the base class release its own resources.
		disconnect( );
		
		ATLog.i( TAG, INFO, "INFO. destroy()" );
		
		super.destroy( );
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.reader.ATEAReader#wakeUp()
	 */
	@Override
	public void wakeUp( ) {

		// The base class wakes first, then OnWakeUp restores whatever connection state was saved
		// before sleeping.
		super.wakeUp( );
		
		OnWakeUp( );
		
		ATLog.i( TAG, INFO, "INFO. wakeUp()" );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.reader.ATEAReader#wakeUp(com.ellevio.lib.reader.event.IATEAReaderEventListener)
	 */
	@Override
	public void wakeUp( IATEAReaderEventListener listener ) {

		// Same as wakeUp(), but the listener is passed to the base class.
		super.wakeUp( listener );
		
		OnWakeUp( );
		
		ATLog.i( TAG, INFO, "INFO. wakeUp()" );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.reader.ATEAReader#sleep()
	 */
	@Override
	public void sleep( ) {

		// The base class goes to sleep first, then OnSleep drops the connection.
		super.sleep( );

		OnSleep( );
		
		ATLog.i( TAG, INFO, "INFO. sleep()" );
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.reader.ATEAReader#sleep(com.ellevio.lib.reader.event.IATEAReaderEventListener)
	 */
	@Override
	public void sleep( IATEAReaderEventListener listener ) {

		// Same as sleep(), but the listener is passed to the base class.
		super.sleep( listener );
		
		OnSleep( );
		
		ATLog.i( TAG, INFO, "INFO. sleep()" );
	}
	
	/**
	 * Wake-up logical state
	 * 
	 */
	private void OnWakeUp( ) {
	
		if( mDevice == null ) {
			mLastError = ResultCode.InvalidModule;
			ATLog.e( TAG, "ERROR. OnWakeUp() - Failed to invalid module object" );
			return;
		}

		// Connecting and Connected both reconnect, and Listen starts listening again. Any other
		// saved state leaves the connection as it is. A failed reconnect records ConnectFail and
		// returns before the info log.
		switch( getBackupState( ) ) {
		case Connecting :
		case Connected :

			if( connect( ) == false ) {
				mLastError = ResultCode.ConnectFail;
				ATLog.e( TAG, "ERROR. OnWakeUp() - Failed to reconnect" );
				return;
			}
			
			break;
			
		case Listen :

			listen( );
			break;
		}
		
		ATLog.i( TAG, INFO, "INFO. OnWakeUp()" );
	}
	
	/**
	 * Sleep logical state
	 * 
	 */
	private void OnSleep( ) {
	
		if( mDevice == null ) {
			mLastError = ResultCode.InvalidModule;
			ATLog.e( TAG, "ERROR. OnSleep() - Failed to invalid module object" );
			return;
		}
		
		// Sleeping always disconnects. The connection comes back in OnWakeUp, depending on the
		// saved backup state.
		disconnect( );
		
		ATLog.i( TAG, INFO, "INFO. OnSleep()" );
	}
	
	@Override
	public ResultCode reset( ) {
		
		// Unlike the setters below, this method reports failure as a returned ResultCode instead
		// of throwing. An assertAction failure is also passed through checkError here.
		try {
			assertAction( );
		} catch( ATException e ) {
			mLastError = e.getCode( );
			
			checkError( );

			ATLog.e( TAG, "ERROR. reset() - Failed to assert action" );
			return mLastError;
		}
		
		// Locking mDevice serializes this command with every other command and with the keep-alive
		// battery poll.
		synchronized( mDevice ) {
			
			mLastError = ((ATDeviceATx88)mDevice).reset( );
			if( mLastError != ResultCode.NoError ) {
			
				checkError( );
				
				ATLog.e( TAG, "ERROR. reset() - Failed to start reset" );
				return mLastError; 
			}
				
			resetError( );
		}
		
		ATLog.i( TAG, INFO, "INFO. reset()" );
		
		return ResultCode.NoError;
	}
	
	@Override
	public ResultCode defaultParameter( ) {
		
		// ATD100 is rejected before assertAction, so an unsupported device gets NotSupported even
		// while an operation is running.
		if( getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. defaultParameter() - not supported the device[%s]", getDeviceType( ) );
			
			return ResultCode.NotSupported;
		}

		try {
			assertAction( );
		} catch( ATException e ) {
			mLastError = e.getCode( );
			
			checkError( );
			
			ATLog.e( TAG, "ERROR. defaultParameter() - Failed to assert action" );
			return mLastError;
		}
		
		synchronized( mDevice ) {
			
			// When the device later reports a successful DefaultParameter action, onActionChanged
			// stops the active module.
			mLastError = ((ATDeviceATx88)mDevice).resetParams( );
			if( mLastError != ResultCode.NoError ) {
			

				checkError( );

				ATLog.e( TAG, "ERROR. defaultParameter() - Failed to start default parameters" );
				return mLastError; 
			}
				
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. defaultParameter()" );
		
		return ResultCode.NoError;
	}
	
	@Override
	public ResultCode loadStoredData( ) {

		// Stored-data commands are refused on ATS100 and ATD100.
		if( getDeviceType( ) == DeviceType.ATS100  || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. loadStoredData() - not supported the device[%s]", getDeviceType( ) );
			
			return ResultCode.NotSupported;
		}
		
		try {
			assertAction( );
		} catch( ATException e ) {
			mLastError = e.getCode( );
			
			checkError( );
			
			ATLog.e( TAG, "ERROR. loadStoredTags() - Failed to assert action" );
			return mLastError;
		}
		
		synchronized( mDevice ) {
			
			// mAction is set before the command is sent. From then on, other commands fail in
			// assertAction and the keep-alive thread holds off until onActionChanged reports the
			// new state, or until a failed send puts it back to Stop.
			mAction = ActionState.LoadStoredData;
			
			mLastError = ((ATDeviceATx88)mDevice).loadStoredTag( );
			if( mLastError != ResultCode.NoError ) {

				mAction = ActionState.Stop;
				checkError( );
				
				ATLog.e( TAG, "ERROR. loadStoredTags() - Failed to start load stored data" );
				return mLastError; 
			}
			
			resetError( );
		}
		
		ATLog.i( TAG, INFO, "INFO. loadStoredData()" );
		
		return ResultCode.NoError;
	}
	
	@Override
	public ResultCode saveStoredData(StoredDataList datas) {
		
		if( getDeviceType( ) == DeviceType.ATS100  || getDeviceType( ) == DeviceType.ATD100 ) {
			// A null list is logged as size 0. The list is handed to the device unchanged.
			ATLog.e( TAG, "ERROR. saveStoredData(%d) - not supported the device[%s]", (datas == null ? 0 : datas.size() ), getDeviceType( ) );
			
			return ResultCode.NotSupported;
		}
		
		try {
			assertAction( );
		} catch( ATException e ) {
			mLastError = e.getCode( );
			
			checkError( );
			
			ATLog.e( TAG, "ERROR. saveStoredData(%d) - Failed to assert action", (datas == null ? 0 : datas.size() ) );
			return mLastError;
		}
		
		synchronized( mDevice ) {
			
			// Same ordering as loadStoredData: the action is marked before the send, and put back
			// to Stop if the send fails, so a failed start does not leave later commands locked
			// out.
			mAction = ActionState.SaveStoredData;
			
			mLastError = ((ATDeviceATx88)mDevice).saveStoredTag( datas );
			if( mLastError != ResultCode.NoError ) {

				mAction = ActionState.Stop;
				checkError( );
				
				ATLog.e( TAG, "ERROR. saveStoredData(%d) - Failed to start save stored data", (datas == null ? 0 : datas.size() ) );
				return mLastError; 
			}
			
			resetError( );
		}
		
		ATLog.i( TAG, INFO, "INFO. saveStoredData(%d)", (datas == null ? 0 : datas.size()) );
		
		return ResultCode.NoError;
	}
	
	@Override
	public ResultCode removeAllStoreadData( ) {
		
		if( getDeviceType( ) == DeviceType.ATS100  || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. removeAllStoreadData() - not supported the device[%s]", getDeviceType( ) );
			
			return ResultCode.NotSupported;
		}
		
		try {
			assertAction( );
		} catch( ATException e ) {
			mLastError = e.getCode( );
			
			checkError( );
			
			ATLog.e( TAG, "ERROR. removeAllStoreadData() - Failed to assert action" );
			return mLastError;
		}
		
		synchronized( mDevice ) {
			
			// The action is marked before the send, as in loadStoredData.
			mAction = ActionState.RemoveAllStoredData;
			
			mLastError = ((ATDeviceATx88)mDevice).removeAllStoredTag( );
			if( mLastError != ResultCode.NoError ) {

				mAction = ActionState.Stop;
				checkError( );
				
				ATLog.e( TAG, "ERROR. removeAllStoreadData() - Failed to start remove all stored data" );
				return mLastError; 
			}
			
			resetError( );
		}
		
		ATLog.i( TAG, INFO, "INFO. removeAllStoreadData()" );
		
		return ResultCode.NoError;
	}

	@Override
	public BuzzerState getBuzzer( ) throws ATException {

		// The initial Off value is never returned. The method either overwrites it or throws.
		BuzzerState ret = BuzzerState.Off;
		
		// An assertAction failure propagates straight to the caller. It has already set
		// mLastError, but checkError is not called on this path.
		assertAction( );	
		
		synchronized( mDevice ) {
			
			try {
				// BuzzerState.valueOf maps the device's integer code to the enum.
				ret = BuzzerState.valueOf( ((ATDeviceATx88)mDevice).getBuzzer( ) );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getBuzzer() - Failed to get buzzer [%s]", mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getBuzzer() - [%s]", ret );		
		
		return ret;
	}

	@Override
	public void setBuzzer(BuzzerState value) throws ATException {
		
		assertAction( );

		synchronized( mDevice ) {
			
			try {
				((ATDeviceATx88)mDevice).setBuzzer( value.getCode( ) );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setBuzzer(%s) - Failed to set buzzer [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );
		}
		
		ATLog.i( TAG, INFO, "INFO. setBuzzer(%s)", value );
	}

	@Override
	public boolean getUseActionKey() throws ATException {
		
		boolean ret = false;

		// Key-action calls are rejected on ATD100, which is also why initReader skips disabling
		// the key action there.
		if( getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. getUseActionKey() - not supported the device[%s]", getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}
		
		assertAction( );
		
		synchronized( mDevice ) {
		
			try {
				// Any positive value from the device counts as enabled; zero or negative counts as
				// disabled.
				ret = ((ATDeviceATx88)mDevice).getKeyAction( ) > 0;
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getUseActionKey() - Failed to get use action key [%s]", mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getUseActionKey() - [%s]", ret );
		
		return ret;
	}

	@Override
	public void setUseActionKey(boolean value) throws ATException {

		if( getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. setUseActionKey(%s) - not supported the device[%s]", value, getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				((ATDeviceATx88)mDevice).setKeyAction( value ? 1 : 0 );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setUseActionKey(%s) - Failed to set use action key [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. setUseActionKey(%s)", value );
	}

	@Override
	public int getBatteryState() throws ATException {
		
		int ret = 0;
		
		// Returns the cached value from the last onBatteryState without talking to the device. It
		// skips assertAction, so it also works while an operation is running, and it returns 0
		// before any report arrives.
		synchronized( mLockBattery ) {
			ret = mBatteryState;
		}

		ATLog.i( TAG, INFO, "INFO. getBatteryState() - [%d]", ret );
		
		return ret;
	}

	public int getDisplayOffTime() throws ATException {

		// ATS100 and ATD100 have no display-off setting.
		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. getDisplayOffTime() - not supported the device[%s]", getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		int ret = 0;
		
		assertAction( );
		
		synchronized( mDevice ) {
		
			try {
				ret = ((ATDeviceATx88)mDevice).getDisplayOffTime( );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getDisplayOffTime() - Failed to get display off time [%s]", mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getDisplayOffTime() - [%d]", ret );
		
		return ret;
	}

	public void setDisplayOffTime(int value) throws ATException {

		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. setDisplayOffTime(%d) - not supported the device[%s]", value, getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				((ATDeviceATx88)mDevice).setDisplayOffTime( value );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setDisplayOffTime(%d) - Failed to set display off time [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. setDisplayOffTime(%d)", value );
	}

	@Override
	public int getAutoOffTime() throws ATException {
		
		// No device-type restriction applies. Only assertAction and the device call can fail.
		int ret = 0;
		
		assertAction( );
		
		synchronized( mDevice ) {
		
			try {
				ret = ((ATDeviceATx88)mDevice).getAutoOffTime( );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getAutoOffTime() - Failed to get auto off time [%s]", mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getAutoOffTime() - [%d]", ret );
		
		return ret;
	}

	@Override
	public void setAutoOffTime(int value) throws ATException {
		
		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				((ATDeviceATx88)mDevice).setAutoOffTime( value );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setAutoOffTime(%d) - Failed to set auto off time [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. setAutoOffTime(%d)", value );
	}

	@Override
	public OperationMode getOperationMode() throws ATException {

		OperationMode ret = OperationMode.Normal;

		assertAction( );
		
		synchronized( mDevice ) {
		
			try {
				// OperationMode.valueOf maps the device's integer code to the enum.
				ret = OperationMode.valueOf( ((ATDeviceATx88)mDevice).getOperationMode( ) );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getOperationMode() - Failed to get operation mode [%s]", mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getOperationMode() - [%s]", ret );
		
		return ret;
	}

	@Override
	public void setOperationMode(OperationMode value) throws ATException {

		// Traced: ATD100 with Barcode throws NotSupportedBarcodeMode, and ATD100 with KeyEventOnly
		// throws NotSupportedKeyMode. Any other non-Normal value on ATD100 is only logged and
		// continues to the checks below.
		if( getDeviceType( ) == DeviceType.ATD100 && value != OperationMode.Normal ) {
			ATLog.e( TAG, "ERROR. setOperationMode(%s) - Only %s is supported the normal mode", value, getDeviceType( ) );

			if( value == OperationMode.Barcode ) {
				throw new ATException( ResultCode.NotSupportedBarcodeMode );
			} else if( value == OperationMode.KeyEventOnly ) {
				throw new ATException( ResultCode.NotSupportedKeyMode );
			}
		}
		
		// KeyEventOnly passes only on ATS100. For example, ATS100 with KeyEventOnly passes both
		// checks and is sent, while any other type with KeyEventOnly throws NotSupportedKeyMode.
		if( value == OperationMode.KeyEventOnly && getDeviceType( ) != DeviceType.ATS100 ) {
			ATLog.e( TAG, "ERROR. setOperationMode(%s) - Only %s is not supported the key mode", value, getDeviceType( ) );
			
			throw new ATException( ResultCode.NotSupportedKeyMode );
		}

		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				((ATDeviceATx88)mDevice).setOperationMode( value.getCode( ) );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setOperationMode(%s) - Failed to set operation mode [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. setOperationMode(%s)", value );
	}

	@Override
	public Date getTime() throws ATException {

		// Clock access is refused on ATS100, ASR250G and ATD100.
		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ASR250G  || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. getTime() - not supported the device[%s]", getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		// The device exchanges time as 14 digits: a four-digit year, then two digits each for
		// month, day, 24-hour hour, minute and second. A fresh formatter per call avoids sharing
		// SimpleDateFormat, which is not thread-safe, across threads.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
		
		Date ret = null;
		
		assertAction( );
		
		synchronized( mDevice ) {
		
			String result = null;

			try {
				result = ((ATDeviceATx88)mDevice).getTime( );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getTime() - Failed to get time [%s]", mLastError );
				throw e;
			}
			
			// A reply that does not match the pattern becomes InvalidResponseData. This path
			// throws without calling checkError.
			try {
				ret = sdf.parse( result );
			} catch( ParseException e ) {
				mLastError = ResultCode.InvalidResponseData;
				
				ATLog.e( TAG, e, "ERROR. getTime() - Failed to invalid response date [%s]", result );
				throw new ATException( mLastError );
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getTime() - [%s]", ret.toString( ) );
		
		return ret;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void setTime(Date value) throws ATException {

		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ASR250G  || getDeviceType( ) == DeviceType.ATD100 ) {
			// A null value throws NullPointerException from toString on this unsupported-device
			// path.
			ATLog.e( TAG, "ERROR. setTime(%s) - not supported the device[%s]", value.toString( ), getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		// SimpleDateFormat formats in the JVM's default time zone, so the device clock is set to
		// local time.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );

		assertAction( );
		
		synchronized( mDevice ) {

			try {
				((ATDeviceATx88)mDevice).setTime( sdf.format( value ) );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setTime(%s) - Failed to set time [%s]", value.toString( ), mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. setTime(%s)", value.toString( ) );
	}

	@Override
	public String getSerialNo() throws ATException {

		String ret = null;
		
		assertAction( );
		
		synchronized( mDevice ) {

			try {
				ret = ((ATDeviceATx88)mDevice).getSerialNo( );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getSerialNo() - Failed to get serial no [%s]", mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. getSerialNo() - [%s]", ret );
		
		return ret;
	}

	@Override
	public void setSerialNo(String value) throws ATException {
		
		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				((ATDeviceATx88)mDevice).setSerialNo( value );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setSerialNo([%s]) - Failed to set serial no [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );
		}

		ATLog.i( TAG, INFO, "INFO. setSerialNo([%s])", value );
	}

	@Override
	public int getStoredTagCount() throws ATException {
		
		// Stored-tag counting is refused on ATS100, ASR250G and ATD100.
		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ASR250G  || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. getStoreadTagCount() - not supported the device[%s]", getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		int ret = 0;
		
		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				ret = ((ATDeviceATx88)mDevice).getStoredDataCount( );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getStoreadTagCount() - Failed to get stored tag count [%s]", mLastError );
				throw e;
			}
			
			resetError( );
			
			// The result is logged inside the lock here, unlike most getters.
			ATLog.i( TAG, INFO, "INFO. getStoreadTagCount() - [%d]", ret );
		}
		
		return ret;
	}

	public boolean getAutoSaveMode() throws ATException {
		
		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ASR250G  || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. getAutoSaveMode() - not supported the device[%s]", getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		boolean ret = false;
		
		assertAction( );
		
		synchronized( mDevice ) {
			
			try {
				// Any positive value from the device counts as enabled.
				ret = ((ATDeviceATx88)mDevice).getAutoSaveMode( ) > 0;
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. getAutoSaveMode() - Failed to get auto save mode [%s]", mLastError );
				throw e;
			}
			
			resetError( );
			
			ATLog.i( TAG, INFO, "INFO. getAutoSaveMode() - [%s]", ret );
		}
		
		return ret;
	}

	public void setAutoSaveMode(boolean value) throws ATException {
		
		if( getDeviceType( ) == DeviceType.ATS100 || getDeviceType( ) == DeviceType.ASR250G  || getDeviceType( ) == DeviceType.ATD100 ) {
			ATLog.e( TAG, "ERROR. setAutoSaveMode(%s) - not supported the device[%s]", value, getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}

		assertAction( );
		
		synchronized( mDevice ) {

			try {
				((ATDeviceATx88)mDevice).setAutoSaveMode( value ? 1 : 0 );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setAutoSaveMode(%s) - Failed to set auto save mode [%s]", value, mLastError );
				throw e;
			}
			
			resetError( );

			ATLog.i( TAG, INFO, "INFO. setAutoSaveMode(%s)", value );
		}
	}

	/**
	 * Charge phone
	 * 
	 * @param mode					The charge phone mode
	 * @throws ATException
	 */
	public void setUsbChargingPhone( UsbChargerControl mode ) throws ATException {

		// Only ATS100 accepts this command. Every other device type gets NotSupported.
		if( getDeviceType( ) != DeviceType.ATS100 ) {
			ATLog.e( TAG, "ERROR. setUsbChargingPhone(%s) - not supported the device[%s]", mode, getDeviceType( ) );

			throw new ATException( ResultCode.NotSupported );
		}
		
		assertAction( );
		
		synchronized( mDevice ) {

			try {
				((ATDeviceATx88)mDevice).setUsbChargingPhone( mode.getCode( ) );
			} catch( ATException e ) {
				mLastError = e.getCode( );
				
				checkError( );
				
				ATLog.e( TAG, e, "ERROR. setUsbChargingPhone(%s) - Failed to set usb charging [%s]", mode, mLastError );
				throw e;
			}
			
			resetError( );

			ATLog.i( TAG, INFO, "INFO. setUsbChargingPhone(%s)", mode );
		}
	}
	
	@Override
	public void onStateChanged( ConnectState state, Object data ) {
		
		switch( state ) {
		case Disconnected :
	
			// The flag is cleared before the join so that the loop exits at its next check. The
			// join then waits for any battery poll that is still inside the mDevice lock. An
			// interrupt during the join is ignored.
			mIsThreadAlive = false;
			
			if( mKeepAliveThread != null && mKeepAliveThread.isAlive( ) ) {
				try {
					mKeepAliveThread.join( );
				} catch( InterruptedException e ) {}
			}
			
			mKeepAliveThread = null;
			
			// The device is stopped only after the keep-alive thread has ended, so no poll is sent
			// to a stopped device.
			mDevice.stop( );

			// Resetting to Stop keeps an action left over from the dropped connection from
			// blocking assertAction after the next connect.
			mAction = ActionState.Stop;
			break;
			
		case Connected :

			// If starting the device or running initReader fails, the reader disconnects and
			// returns without forwarding Connected to onReaderStateChanged.
			if( mDevice.start( ) == false ) {
				ATLog.e( TAG, "ERROR. onStateChnaged(%s) - Failed to start module", state );
				disconnect( );
				return;
			}
			
			if( initReader( ) == false ) {
				ATLog.e( TAG, "ERROR. onStateChnaged(%s) - Failed to initialize reader", state );
				disconnect( );
				return;
			}
			
			// Resetting the idle clock here means the keep-alive thread waits a full
			// mCheckInterval before its first poll.
			mFailCount = 0;
			mLastTime = System.currentTimeMillis( );
			
			// With mCheckInterval at zero or below, no keep-alive thread is created and the
			// battery is not polled after initReader's first request.
			if( mCheckInterval > 0 ) {
			
				mIsThreadAlive = true;
				mKeepAliveThread = new Thread( mBackground );
				mKeepAliveThread.start( );
			
			} else {
				mKeepAliveThread = null;
			}
			
			break;
		}
		
		// Every state except a failed Connected reaches the reader listener, including states this
		// switch does not handle.
		onReaderStateChanged( state, data );
		
		ATLog.i( TAG, INFO, "EVENT. onStateChanged(%s)", state );
	}

	@Override
	public void onActionChanged( ResultCode code, ActionType action, Object data ) {

		// Any device event counts as activity. It postpones the next keep-alive poll and clears
		// the fail count.
		mFailCount = 0;
		mLastTime = System.currentTimeMillis( );
		
		// mAction follows whatever the device reports. This is the value that assertAction and the
		// keep-alive thread test after load, save and remove commands.
		mAction = ActionUtil.getAction( action );
		
		onReaderActionChanged( code, mAction, data );
		
		// After a successful parameter reset, the RFID UHF module is stopped if present; otherwise
		// the barcode module is stopped. At most one of the two is stopped.
		if( code == ResultCode.NoError && action == ActionType.DefaultParameter ) {
			if( mRfidUhf != null ) {
				mRfidUhf.stop( );
			} else if( mBarcode != null ) {
				mBarcode.stop( );
			}
		}
		
		ATLog.i( TAG, INFO, "EVENT. onActionChanged([%s], %s)", code, action );
	}
	
	@Override
	public void onOperationModeChanged( OperationMode mode, Object data ) {
		
		mFailCount = 0;
		mLastTime = System.currentTimeMillis( );

		onReaderOperationModeChanged( mode, data );

		ATLog.i( TAG, INFO, "EVENT. onOperationModeChanged(%s)", mode );
	}
	
	/**
	 * onBatteryState
	 * 
	 * @param batteryState
	 * @param data					The data
	 */
	@Override
	public void onBatteryState( int batteryState, Object data ) {

		mFailCount = 0;
		mLastTime = System.currentTimeMillis( );

		// The value is stored before onReaderBatteryState runs, so a listener that calls
		// getBatteryState inside the callback sees the new value.
		synchronized ( mLockBattery ) {
			mBatteryState = batteryState;
		}

		onReaderBatteryState( batteryState, data );

		ATLog.i( TAG, INFO, "EVENT. onBatteryState(%d)", batteryState );
	}

	@Override
	public void onKeyEvent( KeyType key, KeyState state, Object data ) {
		
		mFailCount = 0;
		mLastTime = System.currentTimeMillis( );

		onReaderKeyChanged( key, state, data );

		ATLog.i( TAG, INFO, "EVENT. onKeyEvent(%s, %s)", key, state );
	}

	@Override
	public void onUsbChargerChanged( UsbChargerType type, UsbChargerState state, Object data ) {

		mFailCount = 0;
		mLastTime = System.currentTimeMillis( );

		onReaderUsbChargerChanged( type, state, data );

		ATLog.i( TAG, INFO, "EVENT. onUsbChargerChanged(%s)", state );
	}
	
	@Override
	public void onNotificationState(NotificationState state, Object data) {

		mFailCount = 0;
		mLastTime = System.currentTimeMillis( );

		onReaderNotificationState( state, data );

		ATLog.i( TAG, INFO, "EVENT. onReaderNotificationState(%s)", state );
	}
	
	/*
	 * Dispatches device events to the RFID UHF or barcode module
	 */
	@Override
	public void onEvent( int event, byte[] data ) {

		// Access results, tag values, stored tag values and power gain changes go to the RFID UHF
		// module and barcode values go to the barcode module. Any other code, or a code whose
		// module was not allocated, is dropped.
		switch( event ) {
		case Constant.EVENT_ACCESS_RESULT :
		case Constant.EVENT_STORED_TAG_VALUE :
		case Constant.EVENT_TAG_VALUE :
		case Constant.EVENT_POWER_GAIN_CHANGED :
			
			if( mRfidUhf != null ) {
				mRfidUhf.PumpEvent( event, data );
			}
			
			break;
			
		case Constant.EVENT_BARCODE_VALUE :
			
			if( mBarcode != null ) {
				mBarcode.PumpEvent( event, data );
			}
			
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellevio.lib.reader.ATEAReader#initReader()
	 */
	@Override
	public synchronized boolean initReader( ) {

		// initReader is synchronized on this reader, while each of its device calls is made
		// directly without the mDevice lock.
		ATDeviceATx88 device = (ATDeviceATx88)mDevice;
		
		String version = mDevice.getVersion( );
		// An empty or null version means the device did not identify itself. Returning false makes
		// onStateChanged disconnect.
		if( StringUtil.isNullOrEmpty( version ) ) {
			ATLog.e( TAG, "ERROR. initReader() - Failed to unknown firmware version" );
			return false;
		}
		
		ATLog.i( TAG, INFO, "INFO. Version : [%s]", version );
		
		mDeviceVersion.setVersion( version );

		String serialNo = null;

		try {
			serialNo = device.getSerialNo( );
			mDeviceVersion.setSerialNo( serialNo );
		} catch( ATException e ) {
			ATLog.e( TAG, e, "ERROR. initReader() - Failed to get serial number" );
			return false;
		}

		// Only over USB is the transport's device type, name and address filled from the device,
		// with the serial number used as the address.
		if( mTransport.getConnectType( ) == ConnectType.USB ) {
			mTransport.setDeviceType( mDeviceVersion.getDeviceType( ) );
			mTransport.setDeviceName( mDeviceVersion.getDeviceType( ).toString( ) );
			mTransport.setAddress( serialNo );
		}
		
		// The key action is turned off on connect for every type except ATD100, which rejects
		// key-action calls.
		if( getDeviceType( ) != DeviceType.ATD100 ) {
			try {
				device.setKeyAction( 0 );
			} catch( ATException e ) {
				ATLog.e( TAG, e, "ERROR. initReader() - Failed to disable key action" );
				return false;
			}			
		}
		
		try {
			device.initModuleInfo( );
		} catch( ATException e ) {
			ATLog.e( TAG, e, "ERROR. initReader() - Failed to initialize device option" );
			return false;
		}
		
		int ret = 0;
		
		// The UHF probe runs first, and HF is asked only when UHF reports 0. For example, UHF 0
		// and HF 4 lead to allocateRfid(4).
		try {
			ret = device.getModuleInfo( DeviceOptionType.RFID_UHF );
		} catch( ATException e ) {
			ATLog.e( TAG, e, "ERROR. initReader() - Failed to get RFID UHF module" );
			return false;
		}
		
		if( ret == 0 ) {
			try {
				ret = device.getModuleInfo( DeviceOptionType.RFID_HF );
			} catch( ATException e ) {
				ATLog.e( TAG, e, "ERROR. initReader() - Failed to get RFID HF module" );
				return false;
			}
		}
		
		allocateRfid( ret );
		
		// The same probing applies to barcodes: 2D first, then 1D only when 2D reports 0.
		try {
			ret = device.getModuleInfo( DeviceOptionType.Barcode2D );
		} catch( ATException e ) {
			ATLog.e( TAG, e, "ERROR. initReader() - Failed to get 2D barcode" );
			return false;
		}
		
		if( ret == 0 ) {
			try {
				ret = device.getModuleInfo( DeviceOptionType.Barcode1D );
			} catch( ATException e ) {
				ATLog.e( TAG, e, "ERROR. initReader() - Failed to get 1D barcode" );
				return false;
			}
		}
		
		allocateBarcode( ret );

		// Modules are initialized in the order barcode, HF, UHF, and the first failure aborts the
		// connect.
		if( mBarcode != null ) {
			if( mBarcode.initMoudle( ) == false ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to initialize barcode module" );
				return false;
			}
		}
		
		if( mRfidHf != null ) {
			if( mRfidHf.initMoudle( ) == false ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to initialize rfid hf module" );
				return false;
			}
		}
		
		if( mRfidUhf != null ) {
			if( mRfidUhf.initMoudle( ) == false ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to initialize rfid uhf module" );
				return false;
			}

			// The four UHF getters read the module's current settings. Their return values are not
			// kept here, and a failure of any one of them aborts initialization.
			try {
				mRfidUhf.getGlobalBand( );
			} catch( ATException e ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module" );
				return false;
			}
			
			try {
				mRfidUhf.getReportRssi( );
			} catch( ATException e ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module" );
				return false;
			}
			
			try {
				mRfidUhf.getInventoryTime( );
			} catch( ATException e ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module" );
				return false;
			}
			
			try {
				mRfidUhf.getIdleTime( );
			} catch( ATException e ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to get global band of the rfid uhf module" );
				return false;
			}
		}
		
		try {
			// The call returns only a success flag. mBatteryState changes only when onBatteryState
			// arrives.
			boolean res = device.getBatteryRemains( );
			if( res == false ) {
				ATLog.e( TAG, "ERROR. initReader() - Failed to send battery state command" );
				return false;
			}
		} catch( ATException e ) {
			ATLog.e( TAG, e, "ERROR. initReader() - Failed to get battery state" );
			return false;
		}
		
		return true;
	}
	
	/*
	 * Allocates the RFID module for the reported module info
	 */
	private void allocateRfid( int type ) {
		
		// Codes 1 to 3 create an ATRfidUhfATM with the matching module type. Code 4 clears mRfidHf
		// and leaves mRfidUhf as it was. Code 5 and all other codes clear mRfidUhf.
		switch( type ) {
		case 1 :
			mRfidUhf = new ATRfidUhfATM( ModuleRfidUhfType.I2000MI, this );
			break;
			
		case 2 :	// ATR500S
			mRfidUhf = new ATRfidUhfATM( ModuleRfidUhfType.ATR500S, this );
			break;
			
		case 3 :	// ATR2000S
			mRfidUhf = new ATRfidUhfATM( ModuleRfidUhfType.ATR2000S, this );
			break;
			
		case 4 :
			mRfidHf = null;
			break;
		
		case 5 :
			mRfidUhf = null;
			break;
		
		default :
			mRfidUhf = null;
			break;
		}
		
		ATLog.i( TAG, INFO, "INFO. allocateRfidUhf(%d)", type );
	}
	
	/*
	 * Allocates the barcode module for the reported module info
	 */
	private void allocateBarcode( int type ) {
		
		// Codes 11 to 14 each create a barcode module, with 14 using the same class as 13. Any
		// other code, including 0, leaves no barcode module.
		switch( type ) {
		case 11 :	// SE4710
			mBarcode = new ATBarcodeSsiSE4710( this );
			break;
		
		case 12 :	// N36XX
			mBarcode = new ATBarcodeSpcN36XX( this );
			break;
			
		case 13 :	// SE965
			mBarcode = new ATBarcodeSsiSE965( this );
			break;
		
		case 14 :
			mBarcode = new ATBarcodeSsiSE965( this );
			break;
			
		default :
			mBarcode = null;
			break;
		}
		
		ATLog.i( TAG, INFO, "INFO. allocateBarcode(%d)", type );
	}

	/**
	 * Keep alive thread
	 * 
	 */
	private Runnable mBackground = new Runnable( ) {

		@Override
		public void run( ) {
			
			// Runs until mIsThreadAlive is cleared. It sends a battery request only while no
			// action runs and the reader has been idle longer than mCheckInterval.
			ATLog.i( TAG, INFO, "+++ INFO. mBackground.run()" );
			
			// Cast once up front, because mDevice is only replaced in the constructor.
			ATDeviceATx88 device = (ATDeviceATx88)mDevice;
			
			boolean res = false;
			
			int duration = 0;
			
			while( mIsThreadAlive ) {

				// While an action runs, the device is presumed busy, so the loop sleeps instead of
				// polling.
				if( mAction != ActionState.Stop ) {
					
					SysUtil.sleep( CHECK_INTERVAL );
					continue;
				}
				
				// The difference in milliseconds fits in an int only up to 2,147,483,647, about
				// 24.8 days of idleness. Example: with mCheckInterval 5000, a gap of 5000 waits,
				// and a gap of 5001 polls.
				duration = (int)( System.currentTimeMillis( ) - mLastTime );
				if( duration <= mCheckInterval ) {
					
					SysUtil.sleep( CHECK_INTERVAL );
					continue;
				}
				
				try {
					// The lock keeps the poll from interleaving with a command from another
					// thread.
					synchronized( mDevice ) {
						res = device.getBatteryRemains( );
					}
					if( res == false ) {
						ATLog.e( TAG, "ERROR. mBackground.run() - Failed to send battery state command" );
					}
				} catch( ATException e ) {
					mLastError = e.getCode( );
				
					checkError( );
					
					ATLog.e( TAG, e, "ERROR. mBackground.run() - Failed to get battery state [%s]", mLastError );
				}
				
				// mLastTime is not advanced here. It moves forward when a callback such as
				// onBatteryState arrives, and until then each pass sends another request.
				resetError( );
			}
			
			ATLog.i( TAG, INFO, "--- INFO. mBackground.run()" );
		}
	};
	
	/**
	 * assertAction
	 * 
	 * @throws ATException
	 */
	protected void assertAction( ) throws ATException {
		
		// The device check comes first, so a missing device reports InvalidModule even when an
		// action is also set.
		if( mDevice == null ) {
			mLastError = ResultCode.InvalidModule;
			
			ATLog.e( TAG, "ERROR. assertAction() - Failed to invalid module object" );
			throw new ATException( ResultCode.InvalidModule );
		}
		
		// Any action other than Stop blocks new commands with InOperation until onActionChanged or
		// a failed send returns mAction to Stop.
		if( mAction != ActionState.Stop ) {
			mLastError = ResultCode.InOperation;
			
			ATLog.e( TAG, "ERROR. assertAction() - Failed to in operation" );
			throw new ATException( mLastError );
		}
	}
}
