package com.ellevio.lib.module.barcode.module;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.types.ModuleBarcodeType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Driver for a barcode module behind the reader. A decode is the action 'd' (stop is 's'); the
 * decoded data comes back as event 'C'. Module parameters go through 'r'/'w' 'H' as raw bytes,
 * and a read reply carries a length byte after the result code.
 */
public class ATModuleBarcode {

    protected final static int      DEFAULT_TIMEOUT     = 3 * 1000;

    protected String                TAG                 = ATModuleBarcode.class.getSimpleName();

    private final IProtocol         mProtocol;

    private final ModuleBarcodeType mType;

    private final IModuleBarcodeEventListener mListener;

    /**
     * Charset of the decoded data passed to the listener.
     */
    private volatile Charset        mCharset            = Charset.defaultCharset();

    public ATModuleBarcode(ModuleBarcodeType type, IProtocol protocol, IModuleBarcodeEventListener listener) {
        mType = type;
        mProtocol = protocol;
        mListener = listener;
    }

    public ModuleBarcodeType getType() {
        return mType;
    }

    public Charset getCharset() {
        return mCharset;
    }

    public void setCharset(Charset charset) {
        mCharset = charset;
    }

    /**
     * Only the outcome of sending is returned; the data arrives later through PumpEvent.
     */
    public ResultCode startDecode() {
        return mProtocol.post((byte) 'a', (byte) 'd', null);
    }

    public ResultCode stopAction() {
        return mProtocol.post((byte) 'a', (byte) 's', null);
    }

    public String getVersion() throws ATException {
        Response res = mProtocol.send((byte) 'r', (byte) 'K', null, DEFAULT_TIMEOUT);

        if (res.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. getVersion() - Failed to response [%s]", res.getCode());
            throw new ATException(res.getCode());
        }
        return res.getData() == null ? "" : new String(res.getData(), Charset.forName("US-ASCII")).trim();
    }

    /**
     * Returns the payload that follows the reply's length byte.
     */
    public byte[] getBarcodeParam(byte[] data) throws ATException {
        Response res = mProtocol.send((byte) 'r', (byte) 'H', data, DEFAULT_TIMEOUT);

        if (res.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. getBarcodeParam([%s]) - Failed to response [%s]", Dump.dump(data), res.getCode());
            throw new ATException(res.getCode());
        }

        byte[] buf = res.getData();
        if (buf == null || buf.length < (buf[0] & 0xFF) + 1) {
            ATLog.e(TAG, "ERROR. getBarcodeParam([%s]) - Failed to invalid response data", Dump.dump(data));
            throw new ATException(ResultCode.InvalidResponseData);
        }
        return Arrays.copyOfRange(buf, 1, (buf[0] & 0xFF) + 1);
    }

    public void setBarcodeParam(byte[] data) throws ATException {
        Response res = mProtocol.send((byte) 'w', (byte) 'H', data, DEFAULT_TIMEOUT);

        if (res.getCode() != ResultCode.NoError) {
            ATLog.e(TAG, "ERROR. setBarcodeParam([%s]) - Failed to response [%s]", Dump.dump(data), res.getCode());
            throw new ATException(res.getCode());
        }
    }

    /**
     * Event 'C' carries the decoded data; other events are only logged.
     */
    public void PumpEvent(int event, byte[] data) {
        if (event == 'C' && mListener != null) {
            mListener.onDecodeBarcode(new String(data, mCharset), null);
        }

        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. PumpEvent([%c], [%s])", event, Dump.dump(data));
        }
    }

    public interface IModuleBarcodeEventListener {

        void onDecodeBarcode(String data, Object tag);
    }
}
