/*
 * Drives a reader device over an ATransport by turning each setting, query and action into a
 * two-byte command sent through an ATProtocolATx88. Most getters and setters call send, which is
 * given mTimeout and returns a Response, and throw ATException when its code is not NoError. The
 * action methods, getBatteryRemains and setUsbChargingPhone instead call post, which returns only
 * a ResultCode and no reply data. Messages the device pushes arrive in onEvent, which decodes
 * battery, key, notification, USB charger, operation mode and action messages and hands them to
 * the IDeviceEventListener. The transport's buffer callbacks onOverflow and onUnderflow flip the
 * static mIsXoff flag around an empty post, so each flip is sent once.
 */
package com.ellevio.lib.atx88.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ellevio.lib.atx88.protocol.ATProtocolATx88;
import com.ellevio.lib.atx88.types.DeviceOptionType;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.NotificationState;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.Locale;

// Commands are ASCII codes: 'r' get, 'w' set, 'a' action, 'd' debug, 'h' host.
@SuppressLint({"NewApi", "SimpleDateFormat"})
public class ATDeviceATx88 extends ATDevice implements
		ATransport.IBufferControlEventListener,
		IProtocolEventListener {

	/***********************************************************
	- Interface
	***********************************************************/
	public interface IDeviceEventListener {

		public void onStateChanged(ConnectState state, Object extra);

		/**
		 * onEvent computes this level as the decoded payload times 25 before calling here; every
		 * callback made from this class passes null for extra.
		 */
		public void onBatteryState(int level, Object extra);

		public void onNotificationState(NotificationState notify, Object extra);

		public void onOperationModeChanged(OperationMode mode, Object extra);

		public void onUsbChargerChanged(UsbChargerType type, UsbChargerState state, Object extra);

		public void onKeyEvent(KeyType type, KeyState state, Object extra);

		/**
		 * procAction fills code from the payload and type from the sub-code, and always passes
		 * null for data.
		 */
		public void onActionChanged(ResultCode code, ActionType type, Object data);

		/**
		 * Receives the raw sub-code and payload of any 'e' message that procEvent has no dedicated
		 * case for.
		 */
		public void onEvent(int event, byte[] data);

	}

	/***********************************************************
	- Declaration Variables
	***********************************************************/
	private ATDeviceATx88.IDeviceEventListener	mListener;
	// Timeout passed to every send call in this class. It starts at DEFAULT_TIMEOUT (3000) and a
	// change through setTimeout affects only calls made afterwards.
	private int										mTimeout;

	/***********************************************************
	- Constructor
	***********************************************************/
	public ATDeviceATx88(ATransport transport, IDeviceEventListener listener) {

		super(transport);

		// TAG is set to this class's simple name so that every log line written here is tagged
		// with it.
		TAG = ATDeviceATx88.class.getSimpleName();

		mListener = listener;
		// Hands the transport the sizes 1024 and 2048 together with this object, which is how
		// onOverflow and onUnderflow get called.
		transport.setBufferControlListener(MIN_BUFFER_CONTROL_SIZE, MAX_BUFFER_CONTROL_SIZE, this);

		// The protocol receives this object as its IProtocolEventListener, which is the path by
		// which pushed messages reach onEvent.
		mProtocol = new ATProtocolATx88(transport, this);
		mTimeout = DEFAULT_TIMEOUT;
		// mIsXoff is static, so constructing any new device clears the flow-control state that all
		// instances share.
		mIsXoff = false;

	}

	/***********************************************************
	- Public Method
	***********************************************************/
	@Override
	public ATProtocolATx88 getProtocol() {
		// The constructor stores an ATProtocolATx88 in mProtocol, and this cast depends on that.
		return (ATProtocolATx88)mProtocol;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int millis) {
		mTimeout = millis;
	}

	// Each action method posts an 'a' command with a one-letter code and returns once post reports
	// NoError, without waiting for the device to finish. onEvent routes later 'A' messages to
	// procAction, which reports a result code for each action type.
	public ResultCode loadStoredTag() {

		ResultCode code = ResultCode.NoError;

		if ((code = getProtocol().post(
				(byte) 'a',
				(byte) 'L',
				null)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. loadStoredTag() - Failed to send action [%s]",
					code);

			return code;
		}

		ATLog.i(TAG, 7, "INFO. loadStoredTag()");

		return ResultCode.NoError;
	}

	public ResultCode saveStoredTag(StoredDataList datas) {

		ResultCode code = ResultCode.NoError;

		// Nothing is sent when the list is rejected. Null and empty lists both return
		// InvalidParameter, and for null the log reports 0 items.
		if (datas == null || datas.size() == 0) {

			ATLog.e(TAG, "ERROR. saveStoredTag(%d) - Failed to invalid parameter [%s]",
					datas == null ? 0 : datas.size(),
					ResultCode.InvalidParameter);

			return ResultCode.InvalidParameter;
		}

		// The entries are joined with commas using each element's string form. For example, two
		// entries A and B become the text A,B before being converted to bytes.
		if ((code = getProtocol().post(
				(byte) 'a',
				(byte) 'T',
				BitConvert.toBytes(TextUtils.join(",", datas)))) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. saveStoredTag(%d) - Failed to send action [%s]",
					datas.size(),
					code);

			return code;
		}

		ATLog.i(TAG, 7, "INFO. saveStoredTag(%d)", datas.size());

		return ResultCode.NoError;
	}

	public ResultCode removeAllStoredTag() {

		ResultCode code = ResultCode.NoError;

		if ((code = getProtocol().post(
				(byte) 'a',
				(byte) 'D',
				null)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. removeAllStoredTag() - Failed to send action [%s]",
					code);

			return code;
		}

		ATLog.i(TAG, 7, "INFO. removeAllStoredTag()");

		return ResultCode.NoError;
	}

	public ResultCode releaseHost() {

		ResultCode code = ResultCode.NoError;

		if ((code = getProtocol().post(
				(byte) 'a',
				(byte) 'b',
				null)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. releaseHost() - Failed to send action [%s]",
					code);

			return code;
		}

		ATLog.i(TAG, 7, "INFO. releaseHost()");

		return ResultCode.NoError;
	}

	public ResultCode reset() {

		ResultCode code = ResultCode.NoError;

		if ((code = getProtocol().post(
				(byte) 'a',
				(byte) 'h',
				null)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. reset() - Failed to send action [%s]",
					code);

			return code;
		}

		ATLog.i(TAG, 7, "INFO. reset()");

		return ResultCode.NoError;
	}

	public ResultCode resetParams() {

		ResultCode code = ResultCode.NoError;

		if ((code = getProtocol().post(
				(byte) 'a',
				(byte) 'a',
				null)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. resetParams() - Failed to send action [%s]",
					code);

			return code;
		}

		ATLog.i(TAG, 7, "INFO. resetParams()");

		return ResultCode.NoError;
	}

	// Unlike the throwing getters, this one never throws. A failed response is logged and an empty
	// string is returned.
	@Override
	public String getVersion() {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'v',
				null,
				mTimeout)).getCode() == ResultCode.NoError) {

			String version = BitConvert.toString(res.getData());

			ATLog.i(TAG, 7, "INFO. getVersion() - [%s]",
					version);

			return version;
		}

		ATLog.e(TAG, "ERROR. getVersion() - Failed to response error [%s]",
				res.getCode());

		return "";
	}

	// Read getters send 'r' plus a letter with no payload and convert the reply bytes with
	// BitConvert. A non-NoError code is logged and rethrown as an ATException carrying that code.
	public int getBuzzer()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'b',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getBuzzer() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getBuzzer() - [%d]",
				value);

		return value;
	}

	// Setters encode the value with BitConvert.toBytes and send it under 'w' with the same letter
	// as the matching getter. They return nothing on success and throw with the response code on
	// failure.
	public void setBuzzer(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'b',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setBuzzer(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setBuzzer(%d)",
				value);

	}

	public String getBleVersion()
			throws ATException {

		Response res = null;
		// Sent as a debug 'd','g' command with a fixed text payload; the reply bytes are returned
		// as text, unchanged.
		byte[] data = BitConvert.toBytes("etIlogicF");

		if ((res = getProtocol().send(
				(byte) 'd',
				(byte) 'g',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getBleVersion() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		String value = BitConvert.toString(res.getData());

		ATLog.i(TAG, 7, "INFO. getBleVersion() - [%s]",
				value);

		return value;
	}

	public int getDisplayOffTime()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'y',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getDisplayOffTime() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getDisplayOffTime() - [%s]",
				value);

		return value;
	}

	public void setDisplayOffTime(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'y',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setDisplayOffTime(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setDisplayOffTime(%d)",
				value);

	}

	public int getAutoOffTime()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 't',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getAutoOffTime() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getAutoOffTime() - [%s]",
				value);

		return value;
	}

	public void setAutoOffTime(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 't',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setAutoOffTime(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setAutoOffTime(%d)",
				value);

	}

	// The extended settings all use the '&' command and are told apart by the key text in the
	// payload. The reply is expected to be that key, a comma, then the value.
	public int getNotifyTerm()
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes("notmode");

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) '&',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getNotifyTerm() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value;

		try {

			// Example: the reply notmode,5 splits into notmode and 5. The first part must equal
			// the requested key, and 5 is converted with StringUtil.toInteger. A reply with no
			// comma makes values[1] throw, and the catch below reports InvalidResponse.
			String[] values = BitConvert.toString(res.getData()).split(",");

			if (!values[0].equals("notmode")) {

				ATLog.e(TAG, "ERROR. getNotifyTerm() - Failed to invalid response extend parameter [%s]",
						res.getCode());

				throw new ATException(ResultCode.InvalidResponseExParam);
			}

			value = StringUtil.toInteger(values[1]);

		} catch (Exception e) {

			ATLog.e(TAG, "ERROR. getNotifyTerm() - Failed to invalid response data [%s]",
					res.getCode());

			throw new ATException(ResultCode.InvalidResponse);
		}

		ATLog.i(TAG, 7, "INFO. getNotifyTerm() - [%d]",
				value);

		return value;
	}

	public void setNotifyTerm(int value)
			throws ATException {

		Response res = null;
		// With value 5 the payload text is notmode,5. Locale.US fixes how the number is formatted,
		// whatever the default locale is.
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%s,%d", "notmode", value));

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) '&',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setNotifyTerm(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		try {

			// A successful write is acknowledged by a reply holding only the key text. Any
			// exception raised while checking it lands in the catch below, which throws
			// InvalidResponse.
			String tag = BitConvert.toString(res.getData());

			if (!tag.equals("notmode")) {

				ATLog.e(TAG, "ERROR. setNotifyTerm(%d) - Failed to invalid response extend parameter [%s]",
						value,
						res.getCode());

				throw new ATException(ResultCode.InvalidResponseExParam);
			}

		} catch (Exception e) {

			ATLog.e(TAG, "ERROR. setNotifyTerm(%d) - Failed to invalid response [%s]",
					value,
					res.getCode());

			throw new ATException(ResultCode.InvalidResponse);
		}

		ATLog.i(TAG, 7, "INFO. setNotifyTerm(%d)",
				value);

	}

	// Same key,value exchange as getNotifyTerm, keyed by buttonnot.
	public int getButtonNotify()
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes("buttonnot");

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) '&',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getButtonNotify() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value;

		try {

			String[] values = BitConvert.toString(res.getData()).split(",");

			if (!values[0].equals("buttonnot")) {

				ATLog.e(TAG, "ERROR. getButtonNotify() - Failed to invalid response extend parameter [%s]",
						res.getCode());

				throw new ATException(ResultCode.InvalidResponseExParam);
			}

			value = StringUtil.toInteger(values[1]);

		} catch (Exception e) {

			ATLog.e(TAG, "ERROR. getButtonNotify() - Failed to invalid response data [%s]",
					res.getCode());

			throw new ATException(ResultCode.InvalidResponse);
		}

		ATLog.i(TAG, 7, "INFO. getButtonNotify() - [%d]",
				value);

		return value;
	}

	public void setButtonNotify(int state)
			throws ATException {

		Response res = null;
		// The payload is buttonnot, a comma, then the state, for example buttonnot,1 for state 1;
		// the reply must be exactly buttonnot.
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%s,%d", "buttonnot", state));

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) '&',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setButtonNotify(%d) - Failed to response [%s]",
					state,
					res.getCode());

			throw new ATException(res.getCode());
		}

		try {

			String tag = BitConvert.toString(res.getData());

			if (!tag.equals("buttonnot")) {

				ATLog.e(TAG, "ERROR. setButtonNotify(%d) - Failed to invalid response extend parameter [%s]",
						state,
						res.getCode());

				throw new ATException(ResultCode.InvalidResponseExParam);
			}

		} catch (Exception e) {

			ATLog.e(TAG, "ERROR. setButtonNotify(%d) - Failed to invalid response [%s]",
					state,
					res.getCode());

			throw new ATException(ResultCode.InvalidResponse);
		}

		ATLog.i(TAG, 7, "INFO. setButtonNotify(%d)",
				state);

	}

	// Same key,value exchange as getNotifyTerm, keyed by alertnot; the parsed second field is
	// returned.
	public int getAlertNotify()
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes("alertnot");

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) '&',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getAlertNotify() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value;

		try {

			String[] values = BitConvert.toString(res.getData()).split(",");

			if (!values[0].equals("alertnot")) {

				ATLog.e(TAG, "ERROR. getAlertNotify() - Failed to invalid response extend parameter [%s]",
						res.getCode());

				throw new ATException(ResultCode.InvalidResponseExParam);
			}

			value = StringUtil.toInteger(values[1]);

		} catch (Exception e) {

			ATLog.e(TAG, "ERROR. getAlertNotify() - Failed to invalid response data [%s]",
					res.getCode());

			throw new ATException(ResultCode.InvalidResponse);
		}

		ATLog.i(TAG, 7, "INFO. getAlertNotify() - [%d]",
				value);

		return value;
	}

	public void setAlertNotify(int state)
			throws ATException {

		Response res = null;
		// The payload is alertnot, a comma, then the state, for example alertnot,0 for state 0;
		// the reply must be exactly alertnot.
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%s,%d", "alertnot", state));

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) '&',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setAlertNotify(%d) - Failed to response [%s]",
					state,
					res.getCode());

			throw new ATException(res.getCode());
		}

		try {

			String tag = BitConvert.toString(res.getData());

			if (!tag.equals("alertnot")) {

				ATLog.e(TAG, "ERROR. setAlertNotify(%s) - Failed to invalid response extend parameter [%s]",
						state,
						res.getCode());

				throw new ATException(ResultCode.InvalidResponseExParam);
			}

		} catch (Exception e) {

			ATLog.e(TAG, "ERROR. setAlertNotify(%s) - Failed to invalid response [%s]",
					state,
					res.getCode());

			throw new ATException(ResultCode.InvalidResponse);
		}

		ATLog.i(TAG, 7, "INFO. setAlertNotify(%d)",
				state);

	}

	// Key action is a plain integer under 'r','k' with no key text, unlike the '&' settings above.
	public int getKeyAction()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'k',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getKeyAction() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getKeyAction() - [%d]",
				value);

		return value;
	}

	public void setKeyAction(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'k',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setKeyAction(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setKeyAction(%d)",
				value);

	}

	// Only posts the 'r','e' request and returns true once it is sent; no level is read here.
	// onEvent handles 'R','e' messages by passing a level to onBatteryState.
	public boolean getBatteryRemains()
			throws ATException {

		ResultCode res = null;

		if ((res = getProtocol().post(
				(byte) 'r',
				(byte) 'e',
				null)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getBatteryRemains() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res);
		}

		ATLog.i(TAG, 7, "INFO. getBatteryRemains() ");

		return true;
	}

	// Returns the reply text as received; this method does no parsing.
	public String getTime()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'r',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getTime() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		String value = BitConvert.toString(res.getData());

		ATLog.i(TAG, 7, "INFO. getTime() - [%s]",
				value);

		return value;
	}

	// The string is sent as given, and this side checks no format.
	public void setTime(String value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'r',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setTime([%s]) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setTime([%s])",
				value);

	}

	// Returns the reply text under 'r','S'; setSerialNo writes under the same letter with 'w'.
	public String getSerialNo()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'S',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getSerialNo() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		String value = BitConvert.toString(res.getData());

		ATLog.i(TAG, 7, "INFO. getSerialNo() - [%s]",
				value);

		return value;
	}

	// The text is converted to bytes as given, with no length or format check here.
	public void setSerialNo(String value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'S',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setSerialNo([%s]) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setSerialNo([%s])",
				value);

	}

	// Stored mode and auto-save mode ('I' and 'J') follow the plain integer pattern of getBuzzer.
	public int getStoredMode()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'I',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getStoredMode() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getStoredMode() - [%d]",
				value);

		return value;
	}

	public void setStoredMode(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'I',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setStoredMode(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setStoredMode(%d)",
				value);

	}

	public int getAutoSaveMode()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'J',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getAutoSaveMode() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getAutoSaveMode() - [%d]",
				value);

		return value;
	}

	public void setAutoSaveMode(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'J',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setAutoSaveMode(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setAutoSaveMode(%d)",
				value);

	}

	// Read-only: there is no matching 'w','C' setter in this class.
	public int getStoredDataCount()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'C',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getStoredDataCount() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getStoredDataCount() - [%d]",
				value);

		return value;
	}

	// The register value travels as text in both directions, under 'r','j' and 'w','j'.
	public String getRegister()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'j',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getRegister() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		String value = BitConvert.toString(res.getData());

		ATLog.i(TAG, 7, "INFO. getRegister() - [%s]",
				value);

		return value;
	}

	public void setRegister(String value)
			throws ATException {

		Response res = null;
		// Sent as given; how the device reads the text is not handled here.
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'j',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setRegister([%s]) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setRegister([%s])",
				value);

	}

	// Uses the sub-code 'R' under 'r' and 'w'. The 'R' case in onEvent tests the first byte, cmd,
	// so it is not this command.
	public int getBarocdePowerState()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'R',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getBarocdePowerState() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getBarocdePowerState() - [%s]",
				value);

		return value;
	}

	public void setBarocdePowerState(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'R',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setBarocdePowerState(%s) - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setBarocdePowerState(%s)",
				value);

	}


	// Barcode state uses 'x' with the same integer conversion as the other plain getters.
	public int getBarcodeState()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'x',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getBarcodeState() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getBarcodeState() - [%s]",
				value);

		return value;
	}

	public void setBarcodeState(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'x',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setBarcodeState(%s) - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setBarcodeState(%s)",
				value);

	}

	// Operation mode can also arrive unprompted, through procEvent's 'o' case and
	// onOperationModeChanged.
	public int getOperationMode()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'o',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getOperationMode() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getOperationMode() - [%d]",
				value);

		return value;
	}

	public void setOperationMode(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'o',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setOperationMode(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setOperationMode(%d)",
				value);

	}

	// The letter 'h' means reset when sent under 'a' but remote mode under 'r' and 'w'; the first
	// byte decides what it means.
	public int getRemoteMode()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) 'h',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getRemoteMode() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getRemoteMode() - [%d]",
				value);

		return value;
	}

	public void setRemoteMode(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) 'h',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setRemoteMode(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setRemoteMode(%d)",
				value);

	}

	// Comm type uses '#' as its sub-code, with the same integer conversion as the other plain
	// getters.
	public int getCommType()
			throws ATException {

		Response res = null;

		if ((res = getProtocol().send(
				(byte) 'r',
				(byte) '#',
				null,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getCommType() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		int value = BitConvert.toInteger(res.getData());

		ATLog.i(TAG, 7, "INFO. getCommType() - [%d]",
				value);

		return value;
	}

	public void setCommType(int value)
			throws ATException {

		Response res = null;
		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().send(
				(byte) 'w',
				(byte) '#',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setCommType(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res.getCode());
		}

		ATLog.i(TAG, 7, "INFO. setCommType(%d)",
				value);

	}

	// Uses the host command 'h' with post, so it returns after sending and reads no reply. A
	// failed post throws with the posted ResultCode.
	public void setUsbChargingPhone(int value)
			throws ATException {

		ResultCode res = ResultCode.NoError;

		byte[] data = BitConvert.toBytes(value);

		if ((res = getProtocol().post(
				(byte) 'h',
				(byte) 'z',
				data)) != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. setUsbChargingPhone(%d) - Failed to response [%s]",
					value,
					res.getCode());

			throw new ATException(res);
		}

		ATLog.i(TAG, 7, "INFO. setUsbChargingPhone(%d)",
				value);

	}

	public void initModuleInfo()
			throws ATException {

		Response res = null;
		// Sends a fixed debug payload under 'd','F' and only logs the reply text. Nothing is
		// stored or returned.
		byte[] data = BitConvert.toBytes("actoryGetCrc");

		if ((res = getProtocol().send(
				(byte) 'd',
				(byte) 'F',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. initModuleInfo() - Failed to response [%s]",
					res.getCode());

			throw new ATException(res.getCode());
		}

		String crc = BitConvert.toString(res.getData());

		ATLog.i(TAG, 7, "INFO. initModuleInfo() - [%s]",
				crc);

	}

	public int getModuleInfo(DeviceOptionType type)
			throws ATException {

		Response res = null;
		// For a type whose getType() gives X, the payload text is config X=?.
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "config %s=?", type.getType()));

		if ((res = getProtocol().send(
				(byte) 'd',
				(byte) '1',
				data,
				mTimeout)).getCode() != ResultCode.NoError) {

			ATLog.e(TAG, "ERROR. getModuleInfo(%s) - Failed to response [%s]",
					type,
					res.getCode());

			throw new ATException(res.getCode());
		}

		// Passes 16 to BitConvert.toInteger, unlike the other integer getters, which use the
		// one-argument form.
		int value = BitConvert.toInteger(res.getData(), 16);

		ATLog.i(TAG, 7, "INFO. getModuleInfo(%s) - [%s]",
				type, value);

		return value;
	}

	// Called by the transport through the listener registered in the constructor. It sends an
	// empty post and marks mIsXoff, unless the flag is already set.
	@Override
	public void onOverflow()
			throws ATException {

		if (mIsUseFlowControl) {

			// Repeated overflow callbacks while mIsXoff is set do nothing, so only one post goes
			// out until onUnderflow clears the flag.
			if (mIsXoff) {
				return;
			}

			ResultCode res = getProtocol().post(new byte[]{});

			if (res != ResultCode.NoError) {

				ATLog.e(TAG, "ERROR. onOverflow() - Failed to response [%s]",
						res.getCode());

				throw new ATException(res);
			}

			// Set only after a successful post, so a failed post leaves the flag clear and the
			// next onOverflow tries again.
			mIsXoff = true;

			if (ATLog.isLogging(7)) {
				ATLog.i(TAG, 7, "EVENT. onOverflow()");
			}

		}
	}

	// Mirror of onOverflow: it acts only while mIsXoff is set, posts an empty payload and then
	// clears the flag.
	@Override
	public void onUnderflow()
			throws ATException {

		if (mIsUseFlowControl) {

			if (!mIsXoff) {
				return;
			}

			ResultCode res = getProtocol().post(new byte[]{});

			if (res != ResultCode.NoError) {

				ATLog.e(TAG, "ERROR. onOverflow() - Failed to response [%s]",
						res.getCode());

				throw new ATException(res);
			}

			// Cleared only after the post succeeds, so a failure keeps mIsXoff set and a later
			// onUnderflow can retry.
			mIsXoff = false;

			if (ATLog.isLogging(7)) {
				ATLog.i(TAG, 7, "EVENT. onUnderflow()");
			}

		}
	}

	// cmd picks the message family and sub picks the item. Only 'R' with 'e', 'e' and 'A' are
	// decoded; any other combination is only logged.
	@Override
	public void onEvent(int cmd, int sub, byte[] data) {

		// event type process
		switch(cmd) {

		case 'R':
			if (sub == 'e') {

				// Example: a payload decoding to 3 gives a level of 75, and 4 gives 100. Other 'R'
				// sub-codes are ignored.
				int level = BitConvert.toInteger(data) * 25;
				mListener.onBatteryState(level, null);
			}
			break;

		case 'e':
			procEvent(sub, data);
			break;

		// This is the last case, so leaving out break does not fall into anything.
		case 'A':
			procAction(sub, data);
		}

		if (ATLog.isLogging(7)) {
			ATLog.i(TAG, 7, "EVENT. onEvent([%c], [%c], [%s])",
					cmd, sub, Dump.dump(data));
		}
	}

	/***********************************************************
	- Private Method
	***********************************************************/
	private void procAction(int sub, byte[] data) {

		try {

			// The result code is read from the payload and the action type from sub. If either
			// conversion throws, the error is logged and the method returns before the info log.
			ResultCode code = Response.getResultCode(data);
			ActionType type = ActionType.valueOf(sub);

			if (mListener != null) {
				mListener.onActionChanged(code, type, null);
			}

		} catch (Exception e) {

			ATLog.e(TAG, e, "ERROR. procAction([%c], [%s]) - Failed to process action response",
					sub, Dump.dump(data));

			return;
		}

		if (ATLog.isLogging(7)) {
			ATLog.i(TAG, 7, "INFO. procAction([%c], [%s])",
					sub, Dump.dump(data));
		}
	}

	private void procEvent(int sub, byte[] data) {

		// Each case decodes UTF-8 text from the payload and calls only when a listener is set.
		// Sub-codes with no case are forwarded raw through onEvent(int, byte[]).
		switch(sub) {

		case 'B':
			if (mListener != null) {

				// The key payload is type,state; for example 1,0 becomes KeyType.valueOf(1) and
				// KeyState.valueOf(0). Parse errors are not caught in this method and propagate to
				// onEvent's caller.
				String[] values = new String(data, Charset.forName("UTF-8")).split(",");
				int type = StringUtil.toInteger(values[0]);
				int state = StringUtil.toInteger(values[1]);

				mListener.onKeyEvent(KeyType.valueOf(type), KeyState.valueOf(state), null);
			}
			break;

		case 'R':
			if (mListener != null) {

				// The notification payload is a single integer in text, such as 2, which is passed
				// to NotificationState.valueOf.
				String tag = new String(data, Charset.forName("UTF-8"));
				int value = StringUtil.toInteger(tag);

				mListener.onNotificationState(NotificationState.valueOf(value), null);
			}
			break;

		case 'U':
			if (mListener != null) {

				// The charger payload uses the same type,state layout as key events, mapped to
				// UsbChargerType and UsbChargerState.
				String[] values = new String(data, Charset.forName("UTF-8")).split(",");
				int type = StringUtil.toInteger(values[0]);
				int state = StringUtil.toInteger(values[1]);

				mListener.onUsbChargerChanged(UsbChargerType.valueOf(type), UsbChargerState.valueOf(state), null);
			}
			break;

		case 'o':
			if (mListener != null) {

				// The operation mode payload is a single integer in text, converted and passed to
				// OperationMode.valueOf.
				String tag = new String(data, Charset.forName("UTF-8"));
				int value = StringUtil.toInteger(tag);

				mListener.onOperationModeChanged(OperationMode.valueOf(value), null);
			}
			break;

		default:
			if (mListener != null) {
				mListener.onEvent(sub, data);
			}
		}

		if (ATLog.isLogging(7)) {
			ATLog.i(TAG, 7, "INFO. procEvent([%c], [%s])", sub, Dump.dump(data));
		}
	}

	/***********************************************************
	- Constant Value : Static
	***********************************************************/
	private static final boolean	mIsUseFlowControl	= true;

	// The two sizes handed to setBufferControlListener in the constructor.
	private static final int		MIN_BUFFER_CONTROL_SIZE	= 1024;
	private static final int		MAX_BUFFER_CONTROL_SIZE	= 2048;
	// The starting value of mTimeout for every instance.
	private static final int		DEFAULT_TIMEOUT			= 3000;

	/***********************************************************
	- Declaration Variables : Static
	***********************************************************/
	private static volatile boolean mIsXoff;

}
