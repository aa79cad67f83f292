/*
 * Serves as the base for a concrete UHF module. It keeps the reader, module type, protocol and
 * event listener passed to its constructor, and a timeout that starts at 3000 and can be changed.
 * Subclasses implement PumpEvent to handle raw reader events. The nested listener interface
 * declares callbacks for tag reads, access results and power gain changes.
 */
package com.ellevio.lib.module.rfid.uhf.module;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;

public abstract class ATModuleRfidUhf {

    //region Property

    protected final static int      DEFAULT_TIMEOUT     = 3 * 1000;
    protected final static int      INFO                = 6;

    protected String                TAG                 = ATModuleRfidUhf.class.getSimpleName();

    //endregion

    //region Variable

    private IProtocol               mProtocol           = null;

    /**
     * This is fixed at construction and has no setter, so a module's type never changes.
     */
    private ModuleRfidUhfType       mType               = ModuleRfidUhfType.None;

    protected int                   mTimeout            = 0;

    protected IModuleRfidUhfEventListener   mListener       = null;

    protected IReader                       mReader         = null;

    //endregion

    //region Constructor, Destructor and initialize method

    public ATModuleRfidUhf(IReader reader, ModuleRfidUhfType type, IProtocol protocol, IModuleRfidUhfEventListener listener) {

        mReader = reader;

        mType = type;

        // Every module starts from the same default timeout; setTimeout accepts any value without
        // range checking.
        mTimeout = DEFAULT_TIMEOUT;

        mProtocol = protocol;

        mListener = listener;
    }

    //endregion

    //region Public Method

    public ModuleRfidUhfType getType() {

        return mType;
    }

    public IProtocol getProtocol() {
        return mProtocol;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int value) {
        mTimeout = value;
    }

    //endregion

    //region Public Abstract Method

    public abstract void PumpEvent(int type, byte[] data);

    //endregion

    //region ATModuleRfidUhf Event Interface

    public interface IModuleRfidUhfEventListener {

        /**
         * The callbacks receive decoded tag data, the result of an access action, and power gain
         * changes; each also carries an extra tag object.
         */
        void onReadTag(String data, Object tag);
        void onAccessResult(final ResultCode result, final ActionType action, final String epc, final String data, final Object tag);
        void onPowerGainChanged(int value, Object tag);
    }

    //endregion
}
