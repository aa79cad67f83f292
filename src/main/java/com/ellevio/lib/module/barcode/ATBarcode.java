/*
 * Abstract barcode front end placed between an IReader and an ATModuleBarcode. Each public
 * operation first checks the module and the reader's action state, then calls the module while
 * holding the module's monitor, and records the outcome in the reader's last-error slot. Symbol
 * enable states are written or read in chunks of MAX_PARAM barcode types. Subclasses supply the
 * byte encoding through the abstract getBytes and getSymbolState methods. mModule, mBarcodeNames,
 * mDefaultState and mDefaultOption start out null, so a subclass must fill them before the chunked
 * methods run.
 */
package com.ellevio.lib.module.barcode;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.event.ATBarcodeEventManager;
import com.ellevio.lib.module.barcode.event.IATBarcodeEventListener;
import com.ellevio.lib.module.barcode.module.ATModuleBarcode;
import com.ellevio.lib.module.barcode.params.SymbolStateList;
import com.ellevio.lib.module.barcode.types.BarcodePostType;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ModuleBarcodeType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

public abstract class ATBarcode {
	/**
	 * Log level passed to ATLog.i and ATLog.d for this class's informational messages.
	 */
	static final protected int INFO = 6;

	/**
	 * Number of barcode types packed into one module parameter call; longer lists are split across
	 * several calls.
	 */
	static final protected int MAX_PARAM = 5;

	protected String TAG = ATBarcode.class.getSimpleName();

	protected IReader mReader;

	/**
	 * Null until a subclass assigns it; it also serves as the lock that serialises startDecode,
	 * stop and the raw parameter get/set calls.
	 */
	protected ATModuleBarcode mModule;

	/**
	 * Raw parameter buffer that defaultOption sends unchanged; when it is null, defaultOption only
	 * logs at debug level.
	 */
	protected byte[] mDefaultOption;

	/**
	 * Default enable flags, indexed in parallel with mBarcodeNames.
	 */
	protected boolean[] mDefaultState;

	protected BarcodeType[] mBarcodeNames;

	protected ATBarcodeEventManager mListeners;

	/**
	 * Creates only the listener manager; the module and the symbol tables are left for a subclass
	 * to set.
	 */
	public ATBarcode(IReader reader) {
		mReader = reader;
		mModule = null;
		mDefaultOption = null;

		mListeners = new ATBarcodeEventManager();
	}

	public void destroy() {
		if (mListeners != null) {
			mListeners.destroy();
		}
	}

	public ModuleBarcodeType getType() {
		// Reports None while no module has been assigned, rather than failing.
		return mModule == null ? ModuleBarcodeType.None : mModule.getType();
	}

	public abstract String getVersion() throws ATException;

	public abstract boolean isSuportSelPost();

	public abstract BarcodePostType getSymbolPostState() throws ATException;

	public abstract void setSymbolPostState(BarcodePostType postType)
			throws ATException;

	public abstract boolean initMoudle();

	public void addListener(IATBarcodeEventListener listener) {
		mListeners.addListener(listener);
	}

	public void removeListener(IATBarcodeEventListener listener) {
		mListeners.removeListener(listener);
	}

	public void clearListener() {
		mListeners.clear();
	}

	/**
	 * If the checks fail, it returns the code that assertAction already stored on the reader
	 * (InvalidModule, NotSupported or InOperation); otherwise the module's start result decides
	 * the return value.
	 */
	public ResultCode startDecode() {
		try {
			assertAction();
		} catch (ATException ex) {
			ATLog.e(TAG, "ERROR. startDecode() - Failed to assert action");
			return mReader.getLastError();
		}

		// mModule is non-null here because assertAction has passed.
		synchronized (mModule) {
			// Marked Decoding before the module call, so later assertAction calls fail with
			// InOperation; a failed start puts it back to Stop.
			mReader.setAction(ActionState.Decoding);

			mReader.setLastError(mModule.startDecode());
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. startDecode() - Failed to start decode");
				mReader.setAction(ActionState.Stop);
				mReader.checkError();
				return mReader.getLastError();
			}
			mReader.resetError();
			ATLog.i(TAG, INFO, "INFO. startDecode()");
		}
		return ResultCode.NoError;
	}

	/**
	 * Checks only the module and not the action state, so it can run while decoding is active.
	 */
	public ResultCode stop() {
		try {
			assertModule();
		} catch (ATException ex) {
			ATLog.e(TAG, "ERROR. stop() - Failed to assert module");
			return mReader.getLastError();
		}

		synchronized (mModule) {
			mReader.setLastError(mModule.stopAction());
			if (mReader.getLastError() != ResultCode.NoError) {
				ATLog.e(TAG, "ERROR. stop() - Failed to stop action");
				mReader.checkError();
				return mReader.getLastError();
			}
			mReader.resetError();
			ATLog.i(TAG, INFO, "INFO. stop()");
		}

		return ResultCode.NoError;
	}

	/**
	 * Unlike setBarcodeParam, this method neither checks the action state nor locks the module.
	 */
	public void defaultSymbol() throws ATException {
		// Chunk count, for example 12 types gives ceil(12/5.0) = 3 calls covering [0,5), [5,10)
		// and [10,12), with end clamped to the array length.
		int size = (int) Math.ceil(mBarcodeNames.length / (double) MAX_PARAM);

		for (int i = 0; i < size; ++i) {
			int end = (i + 1) * MAX_PARAM > mBarcodeNames.length ? mBarcodeNames.length
					: (i + 1) * MAX_PARAM;
			byte[] sendBuffer = getBytes(mBarcodeNames, mDefaultState,
					i * MAX_PARAM, end);

			try {
				mModule.setBarcodeParam(sendBuffer);
			} catch (ATException ex) {
				ATLog.e(TAG, ex, "ERROR. defaultSymbol() - Failed to set symbol state");
				throw ex;
			}
		}

		// Reached only when every chunk succeeded; a failed chunk rethrows before the charset is
		// reset to the platform default.
		mModule.setCharset(Charset.defaultCharset());

		ATLog.i(TAG, INFO, "INFO. defaultSymbol()");
	}

	public void defaultOption() throws ATException {
		if (mDefaultOption != null) {
			try {
				mModule.setBarcodeParam(mDefaultOption);
			} catch (ATException ex) {
				ATLog.e(TAG, ex, "ERROR. defaultOption() - Failed to set barcode option");
				throw ex;
			}
		} else {
			ATLog.d(TAG, INFO, "DEBUG. defaultOption() - default opiont is empty");
		}

		ATLog.i(TAG, INFO, "INFO. defaultOption()");
	}

	/**
	 * Uses the same chunking as defaultSymbol, but applies one flag to every type.
	 */
	public void enableAllSymbol(boolean enable) throws ATException {
		int size = (int) Math.ceil(mBarcodeNames.length / (double) MAX_PARAM);

		for (int i = 0; i < size; ++i) {
			int end = (i + 1) * MAX_PARAM > mBarcodeNames.length ? mBarcodeNames.length
					: (i + 1) * MAX_PARAM;
			byte[] buffer = getBytes(mBarcodeNames, enable, i * MAX_PARAM, end);

			try {
				mModule.setBarcodeParam(buffer);
			} catch (ATException ex) {
				ATLog.e(TAG, ex, "ERROR. enableAllSymbol(%s) - Failed to set symbol state", enable);
				throw ex;
			}
		}

		ATLog.i(TAG, INFO, "INFO. enableAllSymbol(%s)", enable);

		// SE4710 module: set UPC composite mode to "never linked"
		if (mModule.getType() == ModuleBarcodeType.AT2DSE4710) {
			// Extra parameter sent only to this module type; a failure here is logged and not
			// rethrown, so enableAllSymbol still returns normally.
			byte[] param = new byte[3];
			param[0] = (byte) 0xF0;
			param[1] = 'X';

			try {
				mModule.setBarcodeParam(param);
			} catch (ATException ex) {
				ATLog.e(TAG, ex, "ERROR. enableAllSymbol(%s) - Failed to set UPC Composite mode(Never Linked)", enable);
			}
		}
	}

	/**
	 * Each chunk's type list is sent as a query, and the module's reply is decoded by the subclass
	 * and appended in chunk order; an empty mBarcodeNames yields an empty list.
	 */
	public SymbolStateList getSymbolState() throws ATException {
		int size = (int) Math.ceil(mBarcodeNames.length / (double) MAX_PARAM);
		SymbolStateList result = new SymbolStateList();

		for (int i = 0; i < size; ++i) {
			int end = (i + 1) * MAX_PARAM > mBarcodeNames.length ? mBarcodeNames.length
					: (i + 1) * MAX_PARAM;
			byte[] buffer = getBytes(mBarcodeNames, i * MAX_PARAM, end);

			try {
				buffer = mModule.getBarcodeParam(buffer);
			} catch (ATException ex) {
				ATLog.e(TAG, ex, "ERROR. getSymbolState() - Failed to get symbol state");
				throw ex;
			}

			result.addAll(getSymbolState(buffer));
		}

		ATLog.i(TAG, INFO, "INFO. getSymbolState() - [%d]", result.getCount());

		return result;
	}

	/**
	 * Chunks over the list's own count, so an empty list sends nothing.
	 */
	public void setSymbolState(SymbolStateList stateList) throws ATException {
		int size = (int) Math.ceil(stateList.getCount() / (double) MAX_PARAM);

		for (int i = 0; i < size; ++i) {
			int end = (i + 1) * MAX_PARAM > stateList.getCount() ? stateList
					.getCount() : (i + 1) * MAX_PARAM;
			byte[] buffer = getBytes(stateList, i * MAX_PARAM, end);

			try {
				mModule.setBarcodeParam(buffer);
			} catch (ATException ex) {
				ATLog.e(TAG, ex, "ERROR. setSymbolState(%d) - Failed to set symbol state", stateList.getCount());
				throw ex;
			}
		}

		ATLog.i(TAG, INFO, "INFO. setSymbolState(%d)", stateList.getCount());
	}

	/**
	 * Refused while any action is running. On failure, setException stores the code and runs
	 * checkError before the exception is rethrown.
	 */
	public byte[] getBarcodeParam(byte[] sendBuffer) throws ATException {
		assertAction(sendBuffer);

		byte[] result;
		synchronized (mModule) {
			try {
				result = mModule.getBarcodeParam(sendBuffer);
			} catch (ATException ex) {
				setException(ex);
				ATLog.e(TAG, ex, "ERROR. getBarcodeParam([%s]) - Failed to get barcode param [%s]", Dump.dump(sendBuffer), mReader.getLastError());
				throw ex;
			}

			mReader.resetError();
			ATLog.i(TAG, INFO, "INFO. getBarcodeParam([%s]) - [%s]", Dump.dump(sendBuffer), Dump.dump(result));
		}

		return result;
	}

	public void setBarcodeParam(byte[] sendBuffer) throws ATException {
		assertAction(sendBuffer);

		synchronized (mModule) {
			try {
				mModule.setBarcodeParam(sendBuffer);
			} catch (ATException ex) {
				setException(ex);
				ATLog.e(TAG, ex, "ERROR. setBarcodeParam([%s]) - Failed to set barcode param [%s]", Dump.dump(sendBuffer), mReader.getLastError());
				throw ex;
			}

			mReader.resetError();
			ATLog.i(TAG, INFO, "INFO. setBarcodeParam([%s])", Dump.dump(sendBuffer));
		}
	}

	/**
	 * The command is encoded as ASCII, sent through getBarcodeParam, and the reply is decoded as
	 * ASCII; an encoding failure maps to InvalidParameter on the way out and InvalidResponseData
	 * on the way back.
	 */
	public String getBarcodeParamString(String command) throws ATException {
		byte[] sendBuffer;
		try {
			sendBuffer = command.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			ATLog.e(TAG, "ERROR. getBarcodeParamString([%s]) - Failed to invalid parameter", command);
			throw new ATException(ResultCode.InvalidParameter);
		}

		byte[] reciveBuffer = getBarcodeParam(sendBuffer);

		String result;
		try {
			result = new String(reciveBuffer, "ASCII");
		} catch (UnsupportedEncodingException e) {
			ATLog.e(TAG, e, "ERROR. getBarcodeParamString() - Failed to invalid response data");
			throw new ATException(ResultCode.InvalidResponseData);
		}
		ATLog.i(TAG, INFO, "INFO. getBarcodeParamString() - [%s]", result);

		return result;
	}

	public void setBarcodeParamString(String command) throws ATException {
		byte[] sendBuffer;
		try {
			sendBuffer = command.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			ATLog.e(TAG, e, "ERROR. setBarcodeParamString([%s]) - Failed to invalid parameter", command);
			throw new ATException(ResultCode.InvalidParameter);
		}

		setBarcodeParam(sendBuffer);
		ATLog.i(TAG, INFO, "INFO. setBarcodeParamString([%s])", command);
	}

	/**
	 * Checks only for a null module: there is no type check and no lock.
	 */
	public Charset getCharset() throws ATException {
		if (mModule == null) {
			throw new ATException(ResultCode.InvalidModule);
		}

		Charset charset = mModule.getCharset();
		ATLog.i(TAG, INFO, "INFO. getCharset(%s)", charset.name());

		return charset;
	}

	public void setCharset(Charset charset) throws ATException {
		if (mModule == null) {
			throw new ATException(ResultCode.InvalidModule);
		}

		mModule.setCharset(charset);
		ATLog.i(TAG, INFO, "INFO. setCharset(%s)", charset.name());
	}

	protected void assertModule() throws ATException {
		assertModule(null);
	}

	/**
	 * Each failing check stores its code on the reader before throwing; sendBuffer only adds a
	 * dump to the log text.
	 */
	protected void assertModule(byte[] sendBuffer) throws ATException {
		if (mModule == null) {
			mReader.setLastError(ResultCode.InvalidModule);
			ATLog.e(TAG, "ERROR. assertModule() - Failed to invalid module object%s", sendBuffer == null ? ""
					: String.format(Locale.US, " [%s]", Dump.dump(sendBuffer)));
			throw new ATException(ResultCode.InvalidModule);
		}

		if (mModule.getType() == ModuleBarcodeType.None) {
			mReader.setLastError(ResultCode.NotSupported);
			ATLog.e(TAG, "ERROR. assertModule() - Failed to not supported%s", sendBuffer == null ? ""
					: String.format(Locale.US, " [%s]", Dump.dump(sendBuffer)));
			throw new ATException(mReader.getLastError());
		}
	}

	protected void assertAction() throws ATException {
		assertAction(null);
	}

	/**
	 * Any action other than Stop, including Decoding, is rejected with InOperation.
	 */
	protected void assertAction(byte[] sendBuffer) throws ATException {
		assertModule(sendBuffer);

		if (mReader.getAction() != ActionState.Stop) {
			mReader.setLastError(ResultCode.InOperation);
			ATLog.e(TAG, "ERROR. assertAction() - Failed to in operation%s",
					sendBuffer == null ? "" : String.format(Locale.US, " [%s]", Dump.dump(sendBuffer)));
			throw new ATException(mReader.getLastError());
		}
	}

	/**
	 * Copies the exception's code into the reader and lets the reader react through checkError.
	 */
	protected void setException(ATException ex) {
		mReader.setLastError(ex.getCode());
		mReader.checkError();
	}

	/**
	 * Events that arrive before a module is assigned are dropped.
	 */
	public void PumpEvent(int event, byte[] data) {
		if (mModule == null) {
			return;
		}

		mModule.PumpEvent(event, data);
	}

	/**
	 * Encodes types from start to end (end exclusive), each paired with its own flag at the same
	 * index.
	 */
	protected abstract byte[] getBytes(BarcodeType[] types,
			boolean[] enableTable, int start, int end);

	protected abstract byte[] getBytes(BarcodeType[] types, boolean enable,
			int start, int end);

	/**
	 * Convenience overloads delegate to the range form with start 0.
	 */
	protected byte[] getBytes(BarcodeType[] types) {
		return getBytes(types, 0, types.length);
	}

	protected byte[] getBytes(BarcodeType[] types, int count) {
		return getBytes(types, 0, count);
	}

	protected abstract byte[] getBytes(BarcodeType[] types, int start, int end);

	protected byte[] getBytes(SymbolStateList list) {
		return getBytes(list, 0, list.getCount());
	}

	protected byte[] getBytes(SymbolStateList list, int count) {
		return getBytes(list, 0, count);
	}

	/**
	 * Encodes the entries of a state list in the range start to end for a set call.
	 */
	protected abstract byte[] getBytes(SymbolStateList list, int start, int end);

	/**
	 * Decodes one module reply into symbol states.
	 */
	protected abstract SymbolStateList  getSymbolState(byte[] buffer);

	/**
	 * Joins type names with "," and no spaces; an empty array gives an empty string.
	 */
	protected String getString(BarcodeType[] types) {
		StringBuilder result = new StringBuilder();

		for (BarcodeType type : types) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(type.toString());
		}
		return result.toString();
	}
}
