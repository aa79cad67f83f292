/*
 * Drives a UHF RFID module through an IProtocol by turning each operation into a command byte, a
 * second byte and an optional comma-separated text payload. Tag operations (inventory, memory read
 * and write, lock, erase, kill, stop) are posted under the 'a' command byte and return only a send
 * status. Settings are read with 'r' and written with 'w', and a getter and its setter share the
 * same second byte. Each of these is a blocking send with mTimeout that throws ATException when
 * the response code is not NoError. Incoming event data is handed to PumpEvent, which parses tag
 * reports, access results and power-gain changes and forwards them to the listener. The RSSI flag
 * kept by getReportRssi and setReportRssi is the one piece of state shared between commands and
 * parsing, because it tells PumpEvent whether RSSI and phase fields follow the EPC.
 */
package com.ellevio.lib.module.rfid.uhf.module.atm;

import android.util.Pair;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.module.ATModuleRfidUhf;
import com.ellevio.lib.module.rfid.uhf.params.TagExtParam;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Module implementation for this command set. The base class supplies getProtocol(), mTimeout,
 * mReader, mListener, TAG and INFO, and every method below relies on them. The second command byte
 * is only unique together with the first: 'E' is block erase under 'a' but the mask-used setting
 * under 'r'/'w', and 'w' is a memory write under 'a' but the access password under 'r'/'w'.
 */
public class ATModuleRfidUhfATM extends ATModuleRfidUhf {

	/**
	 * Number of characters per word field in the writeMemory and blockWrite payloads. The value
	 * string is cut into groups of this size, and each group becomes one comma-separated field.
	 */
	private static int NIBBLE_UNIT = 4;

	/**
	 * Tells PumpEvent whether tag and access reports carry RSSI and phase fields after the EPC. It
	 * is updated only after a successful getReportRssi or setReportRssi, where any value above
	 * zero sets it to true. If the module's setting changes by another route, PumpEvent reads the
	 * fields at the wrong positions.
	 */
	private boolean mIsReportRssi;
	
	public ATModuleRfidUhfATM(IReader reader, ModuleRfidUhfType type, IProtocol protocol, IModuleRfidUhfEventListener listener) {
		super(reader, type, protocol, listener);
		TAG = ATModuleRfidUhfATM.class.getSimpleName();
		// Starts false, so PumpEvent expects no RSSI fields until one of the RSSI calls has run.
		mIsReportRssi = false;
	}

	/**
	 * Starts an inventory with no payload. The method returns as soon as the command is posted, so
	 * tags found by the inventory are not returned here and reach the listener later through
	 * PumpEvent.
	 */
	public ResultCode inventory() {

		ResultCode res = ResultCode.NoError;
		
		// post returns the send status only. Any non-NoError status is logged and returned
		// unchanged to the caller, and no exception is thrown.
		if ((res = getProtocol().post((byte) 'a', (byte) 'f', null)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. inventory() - Failed to send action [%s]", res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. inventory()");
		return ResultCode.NoError;
	
	}
	
	/**
	 * Requests a tag memory read. The bank is written in decimal, while the offset and length are
	 * written in lowercase hex: bank 1, offset 2, length 16 gives the payload "1,2,10". As with
	 * the other posted actions, no read data comes back from this call.
	 */
	public ResultCode readMemory(int bank, int offset, int length) {
		
		String value = String.format(Locale.US, "%d,%x,%x", bank, offset, length);
		
		byte[] data = BitConvert.toBytes(value);
		
		ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 'r', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. readMemory(%d, %d, %d) - Failed to send action [%s]", bank, offset, length, res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. readMemory(%d, %d, %d)", bank, offset, length);
		return ResultCode.NoError;
		
	}

	/**
	 * Writes a value to tag memory as a list of 4-character words. A null or empty value is
	 * rejected with InvalidParameter before anything is sent. The header carries the bank in
	 * decimal, then the offset and word count in hex, followed by one field for each word.
	 */
	public ResultCode writeMemory(int bank, int offset, String value) {
		
		if (StringUtil.isNullOrEmpty(value)) {
			
			ATLog.e(TAG, "ERROR. writeMemory(%d, %d, [%s]) - Failed to invalid parameter [%s]", bank, offset, value, ResultCode.InvalidParameter);
			return ResultCode.InvalidParameter;
		}
		
		// number of 4-digit words needed to hold the value
 		int count = (int) Math.ceil((double) value.length() / NIBBLE_UNIT);
 		
		// The word count goes out in hex, so 17 words appear as "11". The offset is hex as well.
		String dump = String.format(Locale.US, "%d,%x,%x", bank, offset, count);
		
		// The doubled %% produces a literal percent sign, so a count of 2 builds the format
		// "%-8s". That format left-justifies the value to count * 4 characters.
		String format = String.format(Locale.US, "%%-%ds", count * NIBBLE_UNIT);
		
		// Padding the value with trailing spaces and then removing every space leaves a value with
		// no spaces unchanged. Spaces inside the value are removed too, which makes the string
		// shorter than count * 4.
		String newval = String.format(Locale.US, format, value).replace(" ", "");
		
		// A length that is not a multiple of 4 is padded with '0' through padLeft up to the next
		// multiple. For example, "ABCDEF" has a remainder of 2, so it is padded to 8 characters,
		// which matches the count of 2.
		int remain = newval.length() % NIBBLE_UNIT;
		if (remain != 0) {
			
			newval = StringUtil.padLeft(newval, newval.length() + (NIBBLE_UNIT - remain), '0');
		}
		
		// Cuts the padded value into 4-character fields. For example, bank 1, offset 16 and value
		// "ABCDEFGH" give the payload "1,10,2,ABCD,EFGH".
		for (int i = 0; i < count; i++) {
			
			dump += "," + newval.substring(i * NIBBLE_UNIT, (i + 1) * NIBBLE_UNIT);
		}
		
		byte[] data = BitConvert.toBytes(dump);
		
		ResultCode res = ResultCode.NoError;
		
		// A lowercase 'w' selects the word-by-word write. blockWrite builds the identical payload
		// but sends an uppercase 'W'.
		if ((res = getProtocol().post((byte) 'a', (byte) 'w', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. writeMemory(%d, %d, [%s]) - Failed to send action [%s]", bank, offset, newval, res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. writeMemory(%d, %d, [%s])", bank, offset, newval);
		return ResultCode.NoError;
	}
	
	/**
	 * Sends the lock permission and mask as lowercase hex with at least two digits: permission 10
	 * and mask 3 give "0a,03". A value above 0xFF is written with more digits, because %02x only
	 * sets a minimum width.
	 */
	public ResultCode lock(int permission, int mask) {
		
		String value = String.format(Locale.US, "%02x,%02x", permission, mask);
		
		byte[] data = BitConvert.toBytes(value);
		
		ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 'l', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. lock(%02X, %02X) - Failed to send action [%s]", permission, mask, res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. lock(%02X, %02X)", permission, mask);
		return ResultCode.NoError;
	}

	/**
	 * Uses the same "%02x,%02x" payload as lock and differs only in the second byte, 'p'. The two
	 * methods should be kept in step if the payload format changes.
	 */
	public ResultCode permaLock(int permission, int mask) {

		String value = String.format(Locale.US, "%02x,%02x", permission, mask);
		
		byte[] data = BitConvert.toBytes(value);
		
		ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 'p', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. permaLock(%02X, %02X) - Failed to send action [%s]", permission, mask, res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. permaLock(%02X, %02X)", permission, mask);
		return ResultCode.NoError;
	}

	/**
	 * Builds exactly the same payload as writeMemory: the bank, hex offset and hex word count,
	 * then 4-character word fields padded with '0'. Only the second byte differs, 'W' here and 'w'
	 * there. A change to the packing in one method needs the same change in the other.
	 */
	public ResultCode blockWrite(int bank, int offset, String value) {
		
		if (StringUtil.isNullOrEmpty(value)) {
			
			ATLog.e(TAG, "ERROR. blockWrite(%d, %d, [%s]) - Failed to invalid parameter [%s]", bank, offset, value, ResultCode.InvalidParameter);
			return ResultCode.InvalidParameter;
		}
		
 		int count = (int) Math.ceil((double) value.length() / NIBBLE_UNIT);
 		
		String dump = String.format(Locale.US, "%d,%x,%x", bank, offset, count);
		
		String format = String.format(Locale.US, "%%-%ds", count * NIBBLE_UNIT);
		
		String newval = String.format(Locale.US, format, value).replace(" ", "");
		
		int remain = newval.length() % NIBBLE_UNIT;
		if (remain != 0) {
			
			newval = StringUtil.padLeft(newval, newval.length() + (NIBBLE_UNIT - remain), '0');
		}
		
		for (int i = 0; i < count; i++) {
			
			dump += "," + newval.substring(i * NIBBLE_UNIT, (i + 1) * NIBBLE_UNIT);
		}
		
		byte[] data = BitConvert.toBytes(dump);
		
        ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 'W', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. blockWrite(%d, %d, [%s]) - Failed to send action [%s]", bank, offset, newval, res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. blockWrite(%d, %d, [%s])", bank, offset, newval);
		return ResultCode.NoError;
	}

	/**
	 * Uses the readMemory payload layout "%d,%x,%x" under the second byte 'E'. For example, bank
	 * 3, offset 0 and length 32 give "3,0,20".
	 */
	public ResultCode blockErase(int bank, int offset, int length) {

		String value = String.format(Locale.US, "%d,%x,%x", bank, offset, length);
		
		byte[] data = BitConvert.toBytes(value);
		
		ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 'E', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. blockErase(%d, %d, %d) - Failed to send action [%s]", bank, offset, length, res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. blockErase(%d, %d, %d)", bank, offset, length);
		return ResultCode.NoError;
	}

	/**
	 * Sends the password string through BitConvert.toBytes exactly as the caller gives it, with no
	 * padding or formatting. A null or empty password is rejected before anything is sent. Both
	 * log lines print "****" in place of the password.
	 */
	public ResultCode kill(String password) {
		
		if (StringUtil.isNullOrEmpty(password)) {
			
			ATLog.e(TAG, "ERROR. kill([%s]) - Failed to invalid parameter [%s]", password, ResultCode.InvalidParameter);
			return ResultCode.InvalidParameter;
		}
		
		byte[] data = BitConvert.toBytes(password);
		
		ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 'k', data)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. kill([%s]) - Failed to send action [%s]", "****", res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. kill([%s])", "****");
		return ResultCode.NoError;
		
	}

	/**
	 * Posts a stop with no payload, and returns the send status only.
	 */
	public ResultCode stopAction() {
		
		ResultCode res = ResultCode.NoError;
		
		if ((res = getProtocol().post((byte) 'a', (byte) 's', null)) != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. stopAction() - Failed to send action [%s]", res);
			return res;
		}
		
		ATLog.i(TAG, INFO, "INFO. stopAction()");
		return ResultCode.NoError;
	}	
	
	/**
	 * The first request-and-response call in this class. Every getter below follows the same
	 * pattern: send with mTimeout, throw ATException carrying the response code when it is not
	 * NoError, then convert the response data.
	 */
	public String getVersion() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'V', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getRfidVersion() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}

		String version = BitConvert.toString(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getRfidVersion() - [%s]", version);
		return version;
	}

	/**
	 * Reads the continuous-mode value, which is converted from the response data by
	 * BitConvert.toInteger. The value is returned as an int without any range check.
	 */
	public int getContinuousMode() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) 'c', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setContinuousMode() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int mode = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getContinuousMode() - [%d]", mode);
		return mode;
		
	}

	/**
	 * Writes under the same 'c' code that getContinuousMode reads. The mode is not checked here,
	 * so the device's response code alone decides whether it is accepted.
	 */
	public void setContinuousMode(int mode) throws ATException {
		
		byte[] data = BitConvert.toBytes(mode);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'c', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setContinuousMode(%d) - Failed to response [%s]", mode, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setContinuousMode(%d)", mode);
		
	}

	/**
	 * Reads the tag-count limit under 'l'. In the 'w' and 'r' commands, 'l' selects this setting,
	 * not the lock action that 'l' selects under 'a'.
	 */
	public int getLimitTagCount() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'l', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getLimitTagCount() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		
		int count = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getLimitTagCount() - [%s]", count);

		return count;
	}

	/**
	 * Writes the tag-count limit. An out-of-range count surfaces only as a non-NoError response
	 * code, which becomes an ATException.
	 */
	public void setLimitTagCount(int count) throws ATException {
		
		byte[] data = BitConvert.toBytes(count);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'l', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setLimitTagCount(%d) - Failed to response [%s]", count, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setLimitTagCount(%d)", count);	
		
	}

	/**
	 * Reads the power gain as one integer. getPowerGainRange returns the limits the module reports
	 * for it.
	 */
	public int getPowerGain() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'p', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getPowerGain() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int gain = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getPowerGain() - [%s]", gain);
		return gain;
	}

	/**
	 * No range check is made against getPowerGainRange. An unsupported gain is rejected only
	 * through the response code.
	 */
	public void setPowerGain(int gain) throws ATException {
		
		byte[] data = BitConvert.toBytes(gain);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'p', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setPowerGain(%d) - Failed to response [%s]", gain, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setPowerGain(%d)", gain);		
	}

	/**
	 * Reads the gain limits as the text "min,max". For example, "150, 300" gives a Pair of 150 and
	 * 300 once each field is trimmed.
	 */
	public Pair<Integer, Integer> getPowerGainRange() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'a', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getPowerGainRange() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		// Any parse failure, such as a missing second field, is caught here and reported as
		// ResultCode.InvalidResponse.
		try {
			
			String val = BitConvert.toString(res.getData());
			String[] buf = val.split(",");
			
			int min = StringUtil.toInteger(buf[0].trim());
			int max = StringUtil.toInteger(buf[1].trim());
			
			Pair<Integer, Integer> range = new Pair<Integer, Integer>(min, max);
			
			ATLog.i(TAG, INFO, "INFO. getPowerGainRange() - [%d, %d]", range.first, range.second);
			
			return range;
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getPowerGainRange() - Failed to Invalid response data [%s]", ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}
		
	}

	/**
	 * Reads the operation time under the 'i' code as a plain integer.
	 */
	public int getOperationTime() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'i', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getOperationTime() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int time = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getOperationTime() - [%s]", time);
		return time;
	}

	/**
	 * Writes the operation time under 'i'. The value is sent as given, with no unit conversion in
	 * this class.
	 */
	public void setOperationTime(int time) throws ATException {

		byte[] data = BitConvert.toBytes(time);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'i', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setOperationTime(%d) - Failed to response [%s]", time, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setOperationTime(%d)", time);		
	}

	/**
	 * The time-related settings use the single-character codes '2' for inventory time, '0' for
	 * idle time and '1' for tag report time.
	 */
	public int getInventoryTime() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) '2', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getInventoryTime() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int time = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getInventoryTime() - [%s]", time);
		return time;
	}

	/**
	 * Writes the inventory time under '2'. The value is sent as given, and a rejection appears
	 * only as an ATException.
	 */
	public void setInventoryTime(int time) throws ATException {

		byte[] data = BitConvert.toBytes(time);
		
		Response res = getProtocol().send((byte) 'w', (byte) '2', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setInventoryTime(%d) - Failed to response [%s]", time, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setInventoryTime(%d)", time);		
	}

	/**
	 * Reads the idle time under the '0' code.
	 */
	public int getIdleTime() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) '0', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getIdleTime() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int time = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getIdleTime() - [%s]", time);
		return time;
	}

	/**
	 * Writes the idle time under '0'.
	 */
	public void setIdleTime(int time) throws ATException {
		
		byte[] data = BitConvert.toBytes(time);
		
		Response res = getProtocol().send((byte) 'w', (byte) '0', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setIdleTime(%d) - Failed to response [%s]", time, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setIdleTime(%d)", time);
		
	}

	/**
	 * Reads the tag report time under the '1' code.
	 */
	public int getTagReportTime() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) '1', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getTagReportTime() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int time = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getTagReportTime() - [%s]", time);
		return time;
	}

	/**
	 * Writes the tag report time under '1'.
	 */
	public void setTagReportTime(int time) throws ATException {

		byte[] data = BitConvert.toBytes(time);
		
		Response res = getProtocol().send((byte) 'w', (byte) '1', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setTagReportTime(%d) - Failed to response [%s]", time, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setTagReportTime(%d)", time);	
	}

	/**
	 * Returns the password text exactly as BitConvert.toString decodes it. The log prints "****"
	 * instead of the password.
	 */
	public String getAccessPassword() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'w', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getAccessPassword() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		String password = BitConvert.toString(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getAccessPassword() - [%s]", "****");
		return password;
	}

	/**
	 * The password is not checked here, unlike kill, so a null or empty value goes straight to
	 * BitConvert.toBytes.
	 */
	public void setAccessPassword(String password) throws ATException {
		
		byte[] data = BitConvert.toBytes(password);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'w', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setAccessPassword([%s]) - Failed to response [%s]", "****", res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setAccessPassword([%s])", "****");
	}

	/**
	 * Reads the region as an integer code. This class does not map it to any named region.
	 */
	public int getRegion() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'g', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getRegion() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int region = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getRegion() - [%s]", region);
		return region;
	}

	/**
	 * Writes the region code under 'g'.
	 */
	public void setRegion(int region) throws ATException {
		
		byte[] data = BitConvert.toBytes(region);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'g', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setRegion(%d) - Failed to response [%s]", region, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setRegion(%d)", region);
		
	}

	/**
	 * Reads the session-target value under the 's' code. Under 'a', the same 's' means stopAction.
	 */
	public int getSessionTarget() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) 's', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getSessionType() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int session = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getSessionType() - [%d]", session);
		return session;
	}

	/**
	 * Writes the session-target value under 's'.
	 */
	public void setSessionTarget(int session) throws ATException {
		
		byte[] data = BitConvert.toBytes(session);
		
		Response res = getProtocol().send((byte) 'w', (byte) 's', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setSessionType(%d) - Failed to response [%s]", session, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setSessionType(%d)", session);
	}

	/**
	 * Reads the session flag under the 'f' code. Under 'a', the same 'f' starts an inventory.
	 */
	public int getSessionFalg() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) 'f', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getSessionFalg() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int session = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getSessionFalg() - [%d]", session);
		return session;
	}

	/**
	 * Writes the session flag under 'f'. It pairs with getSessionFalg despite the different
	 * spelling of the two names.
	 */
	public void setSessionFlag(int flag) throws ATException {
		
		byte[] data = BitConvert.toBytes(flag);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'f', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setSessionFlag(%d) - Failed to response [%s]", flag, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setSessionFlag(%d)", flag);
	}
	
	/**
	 * Each Mask6c getter sends an index and expects the reply "index,value". If the returned index
	 * differs from the requested one, the reply is rejected. Any parse problem throws ATException
	 * with InvalidResponse.
	 */
	public int getMask6cTarget(int index) throws ATException {

		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'T', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMask6cTarget(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
	
		try {
			
			String val = BitConvert.toString(res.getData());
			// For example, requesting index 2 with the reply "2, 1" returns target 1, while the
			// reply "3,1" for the same request is rejected.
			String[] buf = val.split(",");
			
			int responseIndex = StringUtil.toInteger(buf[0].trim());
			if (responseIndex != index) {
				
				ATLog.e(TAG, "ERROR. getMask6cTarget(%d) - Failed to Invalid response Index [%s]", index, ResultCode.InvalidResponseIndex);
				throw new ATException(ResultCode.InvalidResponseIndex);
			}
			
			int target = StringUtil.toInteger(buf[1].trim());
			
			ATLog.i(TAG, INFO, "INFO. getMask6cTarget(%d) - [%d]", responseIndex, target);
			return target;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getMask6cTarget(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
	}

	/**
	 * Each Mask6c setter sends "index,value" in decimal. For example, index 2 and target 1 give
	 * "2,1".
	 */
	public void setMask6cTarget(int index, int target) throws ATException {
		
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%d", index, target));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'T', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMask6cTarget(%d, %d) - Failed to response [%s]", index, target, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMask6cTarget(%d, %d)", index, target);
	}

	/**
	 * Reads the action for one mask slot under the 'A' code, using the same index-echo check as
	 * the other Mask6c getters.
	 */
	public int getMask6cAction(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'A', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMask6cAction(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
	
		try {
			
			String val = BitConvert.toString(res.getData());
			String[] buf = val.split(",");
			
			int responseIndex = StringUtil.toInteger(buf[0].trim());
			if (responseIndex != index) {
				
				ATLog.e(TAG, "ERROR. getMask6cAction(%d) - Failed to Invalid response Index [%s]", index, ResultCode.InvalidResponseIndex);
				throw new ATException(ResultCode.InvalidResponseIndex);
			}
			
			int action = StringUtil.toInteger(buf[1].trim());
			
			ATLog.i(TAG, INFO, "INFO. getMask6cAction(%d) - [%d]", responseIndex, action);
			return action;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getMask6cAction(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
	}

	/**
	 * Writes the action for one mask slot as "index,action" under the 'A' code.
	 */
	public void setMask6cAction(int index, int action) throws ATException {

		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%d", index, action));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'A', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMask6cAction(%d, %d) - Failed to response [%s]", index, action, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMask6cAction(%d, %d)", index, action);
	}

	/**
	 * Reads the memory bank for one mask slot under the 'B' code. The index echo is checked before
	 * the value is used.
	 */
	public int getMask6cBank(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'B', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMask6cBank(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
	
		try {
			
			String val = BitConvert.toString(res.getData());
			String[] buf = val.split(",");
			
			int responseIndex = StringUtil.toInteger(buf[0].trim());
			if (responseIndex != index) {
				
				ATLog.e(TAG, "ERROR. getMask6cBank(%d) - Failed to Invalid response Index [%s]", index, ResultCode.InvalidResponseIndex);
				throw new ATException(ResultCode.InvalidResponseIndex);
			}
			
			int bank = StringUtil.toInteger(buf[1].trim());
			
			ATLog.i(TAG, INFO, "INFO. getMask6cBank(%d) - [%d]", responseIndex, bank);
			return bank;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getMask6cBank(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
	}

	/**
	 * Writes the memory bank for one mask slot as decimal "index,bank".
	 */
	public void setMask6cBank(int index, int bank) throws ATException {
		
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%d", index, bank));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'B', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMask6cBank(%d, %d) - Failed to response [%s]", index, bank, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMask6cBank(%d, %d)", index, bank);
	}

	/**
	 * Reads the offset for one mask slot under the 'O' code. The offset comes back in decimal
	 * through StringUtil.toInteger, not in the hex that readMemory uses.
	 */
	public int getMask6cOffset(int index) throws ATException {

		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'O', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMask6cOffset(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
	
		try {
			
			String val = BitConvert.toString(res.getData());
			String[] buf = val.split(",");
			
			int responseIndex = StringUtil.toInteger(buf[0].trim());
			if (responseIndex != index) {
				
				ATLog.e(TAG, "ERROR. getMask6cOffset(%d) - Failed to Invalid response Index [%s]", index, ResultCode.InvalidResponseIndex);
				throw new ATException(ResultCode.InvalidResponseIndex);
			}
			
			int offset = StringUtil.toInteger(buf[1].trim());
			
			ATLog.i(TAG, INFO, "INFO. getMask6cOffset(%d) - [%s]", responseIndex, offset);
			return offset;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getMask6cOffset(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
	}

	/**
	 * Writes the offset for one mask slot in decimal. This differs from readMemory and
	 * writeMemory, which send offsets in hex.
	 */
	public void setMask6cOffset(int index, int offset) throws ATException {

		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%d", index, offset));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'O', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMask6cOffset(%d, %d) - Failed to response [%s]", index, offset, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMask6cOffset(%d, %d)", index, offset);
	}

	/**
	 * Expects three fields, "index,pattern,length". For example, "1,3000,16" gives a Pair of
	 * "3000" and 16. The pattern is kept as the trimmed text.
	 */
	public Pair<String, Integer> getMask6cPattern(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'M', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMask6cPattern(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
	
		try {
			
			String val = BitConvert.toString(res.getData());
			String[] buf = val.split(",");
			
			int responseIndex = StringUtil.toInteger(buf[0].trim());
			if (responseIndex != index) {
				
				ATLog.e(TAG, "ERROR. getMask6cPattern(%d) - Failed to Invalid response Index [%s]", index, ResultCode.InvalidResponseIndex);
				throw new ATException(ResultCode.InvalidResponseIndex);
			}
			
			String pattern = buf[1].trim();
			int length = StringUtil.toInteger(buf[2].trim());
			
			Pair<String, Integer> mask = new Pair<String, Integer>(pattern, length);
			
			ATLog.i(TAG, INFO, "INFO. getMask6cPattern(%d) - [%s]", responseIndex, mask);
			return mask;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getMask6cPattern(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
		
	}

	/**
	 * Sends "index,pattern,length" with the pattern inserted as given. A pattern that contains a
	 * comma would shift the fields the device receives.
	 */
	public void setMask6cPattern(int index, String pattern, int length) throws ATException {
		
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%s,%d", index, pattern, length));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'M', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMask6cPattern(%d, [%s], %d) - Failed to response [%s]", index, pattern, length, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMask6cPattern(%d, [%s], %d)", index, pattern, length);
		
	}

	/**
	 * Reads whether a mask slot is in use under the 'E' code, returned as an int. Under 'a', the
	 * same 'E' means block erase.
	 */
	public int getMask6cUsed(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'E', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMask6cUsed(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
	
		try {
			
			String val = BitConvert.toString(res.getData());
			String[] buf = val.split(",");
			
			int responseIndex = StringUtil.toInteger(buf[0].trim());
			if (responseIndex != index) {
				
				ATLog.e(TAG, "ERROR. getMask6cUsed(%d) - Failed to Invalid response Index [%s]", index, ResultCode.InvalidResponseIndex);
				throw new ATException(ResultCode.InvalidResponseIndex);
			}
			
			int used = StringUtil.toInteger(buf[1].trim());
			
			ATLog.i(TAG, INFO, "INFO. getMask6cUsed(%d) - [%d]", responseIndex, used);
			return used;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getMask6cUsed(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
	}

	/**
	 * Enables or disables a mask slot as "index,used" in decimal.
	 */
	public void setMask6cUsed(int index, int used) throws ATException {

		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%d", index, used));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'E', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMask6cUsed(%d, %d) - Failed to response [%s]", index, used, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMask6cUsed(%d, %d)", index, used);
	}

	/**
	 * Reads the select flag under the 'U' code.
	 */
	public int getSelectFalg() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) 'U', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getSelectFalg() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int flag = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getSelectFalg() - [%d]", flag);
		return flag;
	}

	/**
	 * Writes the select flag under 'U'.
	 */
	public void setSelectFlag(int flag) throws ATException {
		
		byte[] data = BitConvert.toBytes(flag);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'U', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setSelectFlag(%d) - Failed to response [%s]", flag, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setSelectFlag(%d)", flag);

	}

	/**
	 * Reads the report mode under the 'm' code.
	 */
	public int getReportMode() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'm', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getReportMode() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int mode = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getReportMode() - [%d]", mode);
		return mode;
		
	}

	/**
	 * Writes the report mode under 'm'.
	 */
	public void setReportMode(int mode) throws ATException {
		
		byte[] data = BitConvert.toBytes(mode);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'm', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setReportMode(%d) - Failed to response [%s]", mode, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setReportMode(%d)", mode);
		
	}

	/**
	 * Reads the algorithm setting under the 'G' code, returned as an int with no mapping applied.
	 */
	public int getAlgorithm() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) 'G', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getAlgorithm() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int algorithm = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getAlgorithm() - [%d]", algorithm);
		return algorithm;
		
	}

	/**
	 * Writes the algorithm setting under 'G'.
	 */
	public void setAlgorithm(int algorithm) throws ATException {
		
		byte[] data = BitConvert.toBytes(algorithm);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'G', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setAlgorithm(%d) - Failed to response [%s]", algorithm, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setAlgorithm(%d)", algorithm);
		
	}

	/**
	 * Reads the starting Q under 'Q'. getMinQ and getMaxQ use 'N' and 'X'.
	 */
	public int getStartQ() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'Q', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getStartQ() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int q = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getStartQ() - [%d]", q);
		return q;
	}

	/**
	 * Writes the starting Q. Nothing here checks it against the min and max Q values, so the
	 * module decides whether to accept it.
	 */
	public void setStartQ(int q) throws ATException {
		
		byte[] data = BitConvert.toBytes(q);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'Q', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setStartQ(%d) - Failed to response [%s]", q, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setStartQ(%d)", q);
		
	}

	/**
	 * Reads the minimum Q under 'N'.
	 */
	public int getMinQ() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) 'N', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMinQ() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int q = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getMinQ() - [%d]", q);
		return q;
		
	}

	/**
	 * Writes the minimum Q under 'N'.
	 */
	public void setMinQ(int q) throws ATException {
		
		byte[] data = BitConvert.toBytes(q);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'N', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMinQ(%d) - Failed to response [%s]", q, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMinQ(%d)", q);
		
	}

	/**
	 * Reads the maximum Q under 'X'.
	 */
	public int getMaxQ() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'X', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getMaxQ() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int q = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getMaxQ() - [%d]", q);
		return q;
		
	}

	/**
	 * Writes the maximum Q under 'X'.
	 */
	public void setMaxQ(int q) throws ATException {
		
		byte[] data = BitConvert.toBytes(q);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'X', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setMaxQ(%d) - Failed to response [%s]", q, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setMaxQ(%d)", q);
		
	}

	/**
	 * clearEpcMask and saveEpcMask share the 'w','d' command and differ only in the boolean
	 * payload: false here, true in saveEpcMask.
	 */
	public void clearEpcMask() throws ATException {
		
		byte[] data = BitConvert.toBytes(false);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'd', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. clearEpcMask() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. clearEpcMask()");
		
	}

	/**
	 * The same command as clearEpcMask, sent with true. In the 'r' direction, 'd' is getEpcMask,
	 * which reads one entry by index.
	 */
	public void saveEpcMask() throws ATException {
		
		byte[] data = BitConvert.toBytes(true);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'd', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. saveEpcMask() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. saveEpcMask()");
		
	}

	/**
	 * Reads the number of EPC mask entries under 'D', the code addEpcMask writes to. Valid indexes
	 * for getEpcMask are presumably counted by this value, although nothing here enforces that.
	 */
	public int getEpcMaskCount() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'D', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getEpcMaskCount() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int count = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getEpcMaskCount() - [%d]", count);
		return count;
		
	}

	/**
	 * Reads the EPC mask match mode under the 'u' code.
	 */
	public int getEpcMaskMatchMode() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'u', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getEpcMaskMatchMode() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int mode = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getEpcMaskMatchMode() - [%d]", mode);
		return mode;
		
	}

	/**
	 * Writes the EPC mask match mode under 'u'.
	 */
	public void setEpcMaskMatchMode(int mode) throws ATException {
		
		byte[] data = BitConvert.toBytes(mode);
		
		Response res = getProtocol().send((byte) 'w', (byte) 'u', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setEpcMaskMatchMode(%d) - Failed to response [%s]", mode, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setEpcMaskMatchMode(%d)", mode);
		
	}

	/**
	 * Adds one entry as "offset,length,pattern", in decimal with the pattern as given. For
	 * example, offset 32, length 16 and "3000" give "32,16,3000".
	 */
	public void addEpcMask(int offset, int length, String pattern) throws ATException {
		
		byte[] data = BitConvert.toBytes(String.format(Locale.US, "%d,%d,%s", offset, length, pattern));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'D', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. addEpcMask(%d, %d, [%s]) - Failed to response [%s]", offset, length, pattern, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. addEpcMask(%d, %d, [%s])", offset, length, pattern);
		
		
	}

	/**
	 * Returns the entry as a three-element list in the fixed order offset (Integer), length
	 * (Integer), pattern (String), so callers must cast by position.
	 */
	public ArrayList<Object> getEpcMask(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'd', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getEpcMask(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
		
		try {
			
			String val = BitConvert.toString(res.getData());
			// A single leading comma is removed before splitting. For example, ",32,16,3000"
			// becomes "32,16,3000". An empty reply fails at charAt and is reported as
			// InvalidResponse by the catch below.
			if (val.charAt(0) == ',') {
				
				val = val.substring(1);
			}
			
			String[] buf = val.split(",");
			
			int offset = StringUtil.toInteger(buf[0].trim());
			int length = StringUtil.toInteger(buf[1].trim());
			String pattern = buf[2].trim();
			
			ArrayList<Object> mask = new ArrayList<>();
			mask.add(offset);
			mask.add(length);
			mask.add(pattern);
			
			ATLog.i(TAG, INFO, "INFO. getEpcMask(%d) - [%d, %d, [%s]]", index, mask.get(0), mask.get(1), mask.get(2));
			return mask;
			
		}
		catch (Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. getEpcMask(%d) - Failed to Invalid response data [%s]", index, ResultCode.InvalidResponse);
			throw new ATException(ResultCode.InvalidResponse);
		}	
		
	}

	/**
	 * Besides returning the setting, this call refreshes mIsReportRssi, so a positive value makes
	 * PumpEvent expect RSSI and phase fields.
	 */
	public int getReportRssi() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) '8', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getReportRssi() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int rssi = BitConvert.toInteger(res.getData());
		// Any positive value turns RSSI parsing on, while zero or a negative value turns it off.
		mIsReportRssi = (rssi > 0);
		
		ATLog.i(TAG, INFO, "INFO. getReportRssi() - [%d]", rssi);
		return rssi;
		
	}

	/**
	 * The flag is updated only after the module accepts the value. A failed write throws first and
	 * leaves PumpEvent's parsing unchanged.
	 */
	public void setReportRssi(int rssi) throws ATException {
		
		byte[] data = BitConvert.toBytes(rssi);
		
		Response res = getProtocol().send((byte) 'w', (byte) '8', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setReportRssi(%d) - Failed to response [%s]", rssi, res.getCode());
			throw new ATException(res.getCode());
		}
		
		mIsReportRssi = (rssi > 0);
		
		ATLog.i(TAG, INFO, "INFO. setReportRssi(%d)", rssi);
		
	}

	/**
	 * The table is parsed from the response text in base 16 into a long.
	 */
	public long getFreqTable() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) 'L', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getFreqTable() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
	
		long table = BitConvert.toLong(res.getData(), 16);
		
		ATLog.i(TAG, INFO, "INFO. getFreqTable() - [0x%013X]", table);
		return table;
	}

	/**
	 * Sends the table as "0x" followed by 13 uppercase hex digits, zero-filled. For example, 5
	 * becomes "0x0000000000005". A value that needs more than 13 digits is written in full.
	 */
	public void setFreqTable(long table) throws ATException {

		byte[] data = BitConvert.toBytes(String.format(Locale.US, "0x%013X", table));
		
		Response res = getProtocol().send((byte) 'w', (byte) 'L', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setFreqTable(0x%013X) - Failed to response [%s]", table, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setFreqTable(0x%013X)", table);
		
	}

	/**
	 * Reads the mask that goes with the frequency table as a base-16 long. No setter for it
	 * appears in this class.
	 */
	public long getFreqTableMask() throws ATException {
		
		Response res = getProtocol().send((byte) 'r', (byte) '9', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getFreqTableMask() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		long mask = BitConvert.toLong(res.getData(), 16);
		
		ATLog.i(TAG, INFO, "INFO. getFreqTableMask() - [0x%013X]", mask);
		
		return mask;
	}

	/**
	 * Sends the channel number and parses the reply as base-16 text, so the reply "1A" would give
	 * 26.
	 */
	public int getFreqValue(int channel) throws ATException {
		
		byte[] data = BitConvert.toBytes(channel);
		
		Response res = getProtocol().send((byte) 'r', (byte) 'F', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getFreqValue(%d) - Failed to response [%s]", channel, res.getCode());
			throw new ATException(res.getCode());
		}
		
		int frequency = BitConvert.toInteger(res.getData(), 16);
		
		ATLog.i(TAG, INFO, "INFO. getFreqValue(%d) - [%d]", channel, frequency);
		
		return frequency;
	}

	/**
	 * Reads the TID read length under the '3' code.
	 */
	public int getTidReadLength() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) '3', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getTidReadLength() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int length = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getTidReadLength() - [%d]", length);
		return length;
		
	}

	/**
	 * Writes the TID read length under '3'.
	 */
	public void setTidReadLength(int length) throws ATException {
		
		byte[] data = BitConvert.toBytes(length);
		
		Response res = getProtocol().send((byte) 'w', (byte) '3', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setTidReadLength(%d) - Failed to response [%s]", length, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setTidReadLength(%d)", length);
	}

	/**
	 * Reads the current link profile index under the '4' code.
	 */
	public int getCurrentLinkProfile() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) '4', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getCurrentLinkProfile() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int index = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getCurrentLinkProfile() - [%d]", index);
		return index;
	}

	/**
	 * Writes the current link profile under '4'. The default profile uses the separate code '5'.
	 */
	public void setCurrentLinkProfile(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);

		Response res = getProtocol().send((byte) 'w', (byte) '4', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setCurrentLinkProfile(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setCurrentLinkProfile(%d)", index);
		
	}

	/**
	 * Reads the default link profile index under the '5' code.
	 */
	public int getDefaultLinkProfile() throws ATException {

		Response res = getProtocol().send((byte) 'r', (byte) '5', null, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. getDefaultLinkProfile() - Failed to response [%s]", res.getCode());
			throw new ATException(res.getCode());
		}
		
		int index = BitConvert.toInteger(res.getData());
		
		ATLog.i(TAG, INFO, "INFO. getDefaultLinkProfile() - [%d]", index);
		return index;
	}

	/**
	 * Writes the default link profile index under '5'.
	 */
	public void setDefaultLinkProfile(int index) throws ATException {
		
		byte[] data = BitConvert.toBytes(index);

		Response res = getProtocol().send((byte) 'w', (byte) '5', data, mTimeout);
		
		if (res.getCode() != ResultCode.NoError) {
			
			ATLog.e(TAG, "ERROR. setDefaultLinkProfile(%d) - Failed to response [%s]", index, res.getCode());
			throw new ATException(res.getCode());
		}
		
		ATLog.i(TAG, INFO, "INFO. setDefaultLinkProfile(%d)", index);
		
	}

	/**
	 * Parses one event payload, decoded as UTF-8 text, according to the action byte. 'A' carries
	 * an access result, 'F' and 'T' carry a tag report, and 'p' carries a power gain. Any other
	 * action is only logged. Numeric tag fields are read in hex and the gain in decimal.
	 */
	@Override
	public void PumpEvent(int action, byte[] data) {
		
		String epc 			= "";
		String tag			= "";
		String value;
		TagExtParam param 	= null;
		
		// Decoding with an explicit charset keeps the parsing independent of the platform default.
		value = new String(data, Charset.forName("UTF-8"));

		ResultCode code		= ResultCode.NoError;
		ActionType type		= ActionType.Stop;
		
		if (action == 'A') {
			
			// access result: code, action, epc, [rssi, phase, (frequency)], data...
			String[] buf = value.split(",");
			// cursor moves through the fields in order, so each optional field only shifts the
			// ones after it. Fields that are missing leave code as NoError, type as Stop and epc
			// empty.
			int cursor = 0;
			
			if (buf.length > cursor) {
				
				// The result code arrives as hex text. For example, "0" maps through
				// ResultCode.valueOf(0).
				code = ResultCode.valueOf(StringUtil.toInteger(buf[cursor++], 16));
			}
			
			if (buf.length > cursor) {
				
				// Only the first character of the action field is used to choose the ActionType.
				type = ActionType.valueOf(buf[cursor++].charAt(0));
			}
			
			if (buf.length > cursor) {
				
				epc = buf[cursor++];
			}
			
			// The RSSI and phase fields are read without a length check, so this flag must match
			// what the module actually sends.
			if (mIsReportRssi) {
			
				int rssi 	= StringUtil.toShort(buf[cursor++], 16);
				int phase 	= StringUtil.toShort(buf[cursor++], 16);
				
				// Only the ATS100 at version 0x00010005 or later adds a third hex field for
				// frequency after RSSI and phase.
				if (mReader.getDeviceType() == DeviceType.ATS100 && mReader.getVersionHexa() >= 0x00010005) {
					
					int frequency = StringUtil.toInteger(buf[cursor++], 16);
					
					param = new TagExtParam(rssi, phase, frequency);
				}
				else {
				
					param = new TagExtParam(rssi, phase);
				}
			}
 
			// All remaining fields are joined with no separator. For example, with RSSI off,
			// "0,R,3000ABCD,1234,5678" gives the epc "3000ABCD" and the tag data "12345678".
			for (int i = cursor; i < buf.length; i++) {
				
				tag += buf[i];
			}
			
			if (mListener != null) {
				
				mListener.onAccessResult(code, type, epc, tag, param);
			}
		}
		else if (action == 'F' || action == 'T') {
			
			// tag report: tag, [rssi, phase, frequency]
			String[] buf = value.split(",");
			
			if (buf.length > 0) {
				
				// On RFBlaster and RFPrisma up to version 0x00020205, the last four characters of
				// a tag field longer than 4 characters are dropped. For example, "3000ABCD1234"
				// becomes the epc "3000ABCD".
				if ((mReader.getDeviceType() == DeviceType.RFBlaster || mReader.getDeviceType() == DeviceType.RFPrisma) && 
						mReader.getVersionHexa() <= 0x00020205 &&
						buf[0].length() > 4) {
					
					epc = buf[0].substring(0, buf[0].length() - 4);
				}
				else {
				
					epc = buf[0];
				}
			}
			
			// RSSI and phase are parsed only when at least three fields arrive and the RSSI flag
			// is set. Otherwise param stays null.
			if (buf.length > 2 && mIsReportRssi) {
				
				int rssi 	= StringUtil.toShort(buf[1], 16);
				int phase 	= StringUtil.toShort(buf[2], 16);
				
				if (mReader.getDeviceType() == DeviceType.ATS100 && mReader.getVersionHexa() >= 0x00010005) {

					// The frequency is read from the fourth field on ATS100 devices that are new
					// enough. The length check above only ensures three fields.
					int frequency = StringUtil.toInteger(buf[3], 16);
					
					param = new TagExtParam(rssi, phase, frequency);
				}
				else {
					
					param = new TagExtParam(rssi, phase);
				}
			}
			
			if (mListener != null) {
				
				mListener.onReadTag(epc, param);
			}
		}
		else if (action == 'p') {
			
			// The gain payload is parsed as decimal text, unlike the hex fields in tag reports.
			int gain = StringUtil.toInteger(value);
			
			if (mListener != null) {
				
				// The second argument is always null for gain events from this module.
				mListener.onPowerGainChanged(gain, null);
			}
		}
		
		// Checking the log level first avoids building the Dump text when INFO logging is off.
		// Every action, including unknown ones, reaches this log line.
		if (ATLog.isLogging(INFO)) {
			
			ATLog.i(TAG, INFO, "INFO. PumpEvent([%c], [%s])", action, Dump.dump(data));
		}
		
	}

}
