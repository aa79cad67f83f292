/*
 * Drives an SSI barcode module through ATModuleBarcode and converts symbology settings into the
 * module's byte format. Requests for parameters are lists of parameter numbers. Settings, and the
 * replies it reads back, are (number, value) byte pairs that the getBytes overloads build and
 * getSymbolState parses. Decoded data comes in through onDecodeBarcode, which the module calls on
 * event 'C', and goes out through the barcode event manager.
 */
package com.ellevio.lib.module.barcode.ssi;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.module.ATModuleBarcode;
import com.ellevio.lib.module.barcode.params.SymbolStateList;
import com.ellevio.lib.module.barcode.types.BarcodePostType;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.types.ModuleBarcodeType;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Arrays;

/**
 * SSI barcode module. A parameter request is the list of parameter numbers, a setting and a read
 * reply are (number, value) byte pairs.
 */
public class ATBarcodeSsiSE4710 extends ATBarcode implements ATModuleBarcode.IModuleBarcodeEventListener {

	/**
	 * Parameter number of the symbology identifier sent before the data.
	 */
	private static final byte PARAM_CODE_ID = 0x2D;

	public ATBarcodeSsiSE4710(IReader reader) {
		super(reader);
		TAG = ATBarcodeSsiSE4710.class.getSimpleName();

		// Passes this object as the module's listener, so the module's decode events come back to
		// onDecodeBarcode.
		mModule = new ATModuleBarcode(ModuleBarcodeType.AT2DSE4710, reader.getProtocol(), this);
		mBarcodeNames = BarcodeType.values();
		// There is one default entry per BarcodeType, all enabled.
		mDefaultState = new boolean[mBarcodeNames.length];
		Arrays.fill(mDefaultState, true);
	}

	/**
	 * Nothing is read from the module up front.
	 */
	@Override
	public boolean initMoudle() {
		ATLog.i(TAG, INFO, "INFO. initMoudle()");
		return true;
	}

	@Override
	public String getVersion() throws ATException {
		assertModule();

		// Locks on the module so this request and its reply cannot interleave with other module
		// commands made under the same lock.
		synchronized (mModule) {
			try {
				String version = mModule.getVersion();
				// On success the reader's error state is reset. On failure the exception is
				// recorded through setException, and the reader's last error is logged before the
				// exception is rethrown.
				mReader.resetError();
				return version;
			} catch (ATException ex) {
				setException(ex);
				ATLog.e(TAG, ex, "ERROR. getVersion() - Failed to get version [%s]", mReader.getLastError());
				throw ex;
			}
		}
	}

	@Override
	public boolean isSuportSelPost() {
		return true;
	}

	@Override
	public BarcodePostType getSymbolPostState() throws ATException {
		byte[] res = getBarcodeParam(new byte[] { PARAM_CODE_ID });
		// The reply is a (number, value) pair, so index 1 holds the value. A reply shorter than 2
		// bytes is read as code 0, which gives None.
		return BarcodePostType.valueOf(res.length > 1 ? res[1] : 0);
	}

	@Override
	public void setSymbolPostState(BarcodePostType postType) throws ATException {
		// Writes one pair: the identifier parameter number followed by the chosen post type code.
		setBarcodeParam(new byte[] { PARAM_CODE_ID, (byte) postType.getCode() });
	}

	@Override
	public void onDecodeBarcode(String data, Object params) {
		// The event manager sends the data on to the main thread; the log line runs on the calling
		// thread.
		mListeners.generateDecodeBarcode(this, data, params);
		ATLog.i(TAG, INFO, "INFO. onDecodeBarcode([%s])", data);
	}

	@Override
	protected byte[] getBytes(BarcodeType[] types, boolean[] enableTable, int start, int end) {
		// Packs entries start through end - 1 as (code, 1 or 0) pairs. For example, types {Code39,
		// UpcA, UpcE}, table {true, false, true}, start 1 and end 3 give {0x01, 0, 0x02, 1}.
		byte[] result = new byte[(end - start) * 2];
		for (int i = start; i < end; ++i) {
			result[(i - start) * 2] = (byte) types[i].getCode();
			result[(i - start) * 2 + 1] = (byte) (enableTable[i] ? 1 : 0);
		}
		return result;
	}

	@Override
	protected byte[] getBytes(BarcodeType[] types, boolean enable, int start, int end) {
		// Fills a table with the same flag for every type, then reuses the table version, so all
		// pairs in the range share one state.
		boolean[] table = new boolean[types.length];
		Arrays.fill(table, enable);
		return getBytes(types, table, start, end);
	}

	@Override
	protected byte[] getBytes(BarcodeType[] types, int start, int end) {
		// Builds a request with parameter numbers only, one byte each. For example, {Code39, UpcA}
		// with start 0 and end 2 gives {0x00, 0x01}.
		byte[] result = new byte[end - start];
		for (int i = start; i < end; ++i) {
			result[i - start] = (byte) types[i].getCode();
		}
		return result;
	}

	@Override
	protected byte[] getBytes(SymbolStateList list, int start, int end) {
		// Uses the same pair layout as the table version, but takes each state from the list entry
		// at the same index.
		byte[] result = new byte[(end - start) * 2];
		for (int i = start; i < end; ++i) {
			result[(i - start) * 2] = (byte) list.getType(i).getCode();
			result[(i - start) * 2 + 1] = (byte) (list.getState(i) ? 1 : 0);
		}
		return result;
	}

	/**
	 * Pairs whose number is no known symbology are skipped.
	 */
	@Override
	protected SymbolStateList getSymbolState(byte[] buffer) {
		SymbolStateList result = new SymbolStateList();
		// Reads pairs while a whole pair remains, so a trailing odd byte is ignored. For example,
		// {0x08, 1, 0x05, 0, 0x03} gives only Code128 enabled, because 0x05 matches no BarcodeType
		// and 0x03 has no value byte.
		for (int i = 0; i + 1 < buffer.length; i += 2) {
			// The mask 0xFF reads the byte as unsigned, so values from 0x80 upward are looked up
			// as 128 to 255 and not as negative numbers.
			BarcodeType type = BarcodeType.valueOf(buffer[i] & 0xFF);
			if (type != null) {
				result.add(type, buffer[i + 1] != 0);
			}
		}
		return result;
	}
}
