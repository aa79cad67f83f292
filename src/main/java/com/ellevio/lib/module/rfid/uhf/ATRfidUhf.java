/*
 * Defines the common front end for a UHF RFID reader. Concrete subclasses supply every
 * configuration and tag operation, declared here as abstract methods. The constructor stores the
 * device and creates the listener manager, so listeners can be registered at once. Nothing in this
 * class assigns mModule, so it stays null until a subclass sets it. Until then getType reports
 * None and PumpEvent discards incoming data. Configuration accessors report failure by throwing
 * ATException, while tag operations such as inventory, read, write, lock, kill and stop return a
 * ResultCode instead.
 */
package com.ellevio.lib.module.rfid.uhf;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.event.ATRfidUhfEventManager;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.module.rfid.uhf.module.ATModuleRfidUhf;
import com.ellevio.lib.module.rfid.uhf.params.EpcMaskParam;
import com.ellevio.lib.module.rfid.uhf.params.FreqTableList;
import com.ellevio.lib.module.rfid.uhf.params.Lock6bParam;
import com.ellevio.lib.module.rfid.uhf.params.Lock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.Mask6cPattern;
import com.ellevio.lib.module.rfid.uhf.params.PermaLock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.PowerRange;
import com.ellevio.lib.module.rfid.uhf.params.SelectMask6cParam;
import com.ellevio.lib.module.rfid.uhf.types.AlgorithmType;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.GlobalBandType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;
import com.ellevio.lib.module.rfid.uhf.types.SelectFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionTarget;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;

public abstract class ATRfidUhf {

    //region Property

    protected final static int          INFO                    = 6;

    /**
     * This is an instance field built from ATRfidUhf.class rather than getClass(), so subclasses
     * see the same name unless they assign their own.
     */
    protected String                    TAG                     = ATRfidUhf.class.getSimpleName();

    //endregion

    //region Variable

    protected IReader                       mReader             = null;

    /**
     * This is the hardware module that raw events are forwarded to and whose type getType reports;
     * it is null until a subclass attaches one.
     */
    protected ATModuleRfidUhf               mModule             = null;

    /**
     * This is created in the constructor and never reassigned here, so the listener methods below
     * can be called directly after construction.
     */
    protected ATRfidUhfEventManager         mListeners          = null;

    //endregion

    //region Constructor, Destructor and initialize method

    public ATRfidUhf(IReader reader) {

        mReader = reader;

        // The manager must exist before any addListener call, because those calls dereference it
        // without a null check.
        mListeners = new ATRfidUhfEventManager();
    }

    /**
     * This releases only the listener manager; the reader and module references are left in place.
     */
    public void destroy() {

        if (mListeners != null) {
            mListeners.destroy();
        }
    }

    //endregion

    //region Public Methods

    public ModuleRfidUhfType getType() {

        // It reports None rather than failing when no module is attached, so callers can query the
        // type before initialization.
        return (mModule == null) ? (ModuleRfidUhfType.None) : (mModule.getType());
    }

    /**
     * Registration calls are delegated unchanged to the event manager, which owns the listener
     * collection.
     */
    public void addListener(IATRfidUhfEventListener listener) { mListeners.addListener(listener); }
    public void removeListener(IATRfidUhfEventListener listener) {
        mListeners.removeListener(listener);
    }
    public void clearListener() {
        mListeners.clear();
    }

    /**
     * This is the entry point for raw data from the reader; type and bytes are passed unchanged to
     * the attached module, which does the decoding.
     */
    public void PumpEvent(int type, byte[] data) {

        // Events that arrive before a module is attached are dropped silently rather than queued.
        if (mModule == null) {
            return;
        }

        mModule.PumpEvent(type, data);
    }

    //endregion

    //region Public Abstract Methods

    public abstract boolean initMoudle();

    /**
     * From here down, every configuration getter and setter signals failure by throwing
     * ATException rather than returning a status.
     */
    public abstract String getVersion() throws ATException;

    public abstract int getCurrentLinkProfile() throws ATException;
    public abstract void setCurrentLinkProfile(int value) throws ATException;
    public abstract int getDefaultLinkProfile() throws ATException;
    public abstract void setDefaultLinkProfile(int value) throws ATException;
    public abstract AlgorithmType getAlgorithmType() throws ATException;
    public abstract void setAlgorithmType(AlgorithmType type) throws ATException;
    public abstract GlobalBandType getGlobalBand() throws ATException;
    public abstract void setGlobalBand(GlobalBandType type) throws ATException;
    public abstract FreqTableList getFreqTable() throws ATException;
    public abstract void setFreqTable(FreqTableList list) throws ATException;
    public abstract int getPower() throws ATException;
    public abstract void setPower(int value) throws ATException;
    /**
     * The power range is read-only; it gives the bounds that a value passed to setPower is
     * expected to fall within.
     */
    public abstract PowerRange getPowerRange() throws ATException;
    public abstract SessionTarget getSessionTarget() throws ATException;
    public abstract void setSessionTarget(SessionTarget value) throws ATException;
    public abstract SessionFlag getSessionFlag() throws ATException;
    public abstract void setSessionFlag(SessionFlag value) throws ATException;
    public abstract SelectFlag getSelectFlag() throws ATException;
    public abstract void setSelectFlag(SelectFlag value) throws ATException;
    public abstract int getIdleTime() throws ATException;
    public abstract void setIdleTime(int value) throws ATException;
    public abstract boolean getContinuousMode() throws ATException;
    public abstract void setContinuousMode(boolean value) throws ATException;
    public abstract int getMinQ() throws ATException;
    public abstract void setMinQ(int value) throws ATException;
    public abstract int getMaxQ() throws ATException;
    public abstract void setMaxQ(int value) throws ATException;
    public abstract int getStartQ() throws ATException;
    public abstract void setStartQ(int value) throws ATException;
    public abstract int getInventoryTime() throws ATException;
    public abstract void setInventoryTime(int value) throws ATException;
    public abstract int getSameTagReportTime() throws ATException;
    public abstract void setSameTagReportTime(int value) throws ATException;
    public abstract int getOperationTime() throws ATException;
    public abstract void setOperationTime(int value) throws ATException;
    public abstract boolean getReportMode() throws ATException;
    public abstract void setReportMode(boolean value) throws ATException;
    public abstract boolean getReportRssi() throws ATException;
    public abstract void setReportRssi(boolean value) throws ATException;

    public abstract int getLimitTagCount() throws ATException;
    public abstract void setLimitTagCount(int value) throws ATException;
    public abstract String getAccessPassword() throws ATException;
    public abstract void setAccessPassword(String data) throws ATException;

    /**
     * The EPC mask list can be counted, appended to, read by index and cleared as a whole; there
     * is no per-entry removal.
     */
    public abstract int getEpcMaskCount() throws ATException;
    public abstract boolean getEpcMaskMatchMode() throws ATException;
    public abstract void setEpcMaskMatchMode(boolean value) throws ATException;
    public abstract void addEpcMask(EpcMaskParam value) throws ATException;
    public abstract EpcMaskParam getEpcMask(int index) throws ATException;
    public abstract void clearEpcMask() throws ATException;

    /**
     * Each select mask is addressed by index, and its parts can be read or set one at a time or as
     * a whole through getSelectMask6c and setSelectMask6c.
     */
    public abstract BankType getSelectMask6cBank(int index) throws ATException;
    public abstract void setSelectMask6cBank(int index, BankType value) throws ATException;
    public abstract int getSelectMask6cOffset(int index) throws ATException;
    public abstract void setSelectMask6cOffset(int index, int value) throws ATException;
    public abstract Mask6cAction getSelectMask6cAction(int index) throws ATException;
    public abstract void setSelectMask6cAction(int index, Mask6cAction value) throws ATException;
    public abstract Mask6cTarget getSelectMask6cTarget(int index) throws ATException;
    public abstract void setSelectMask6cTarget(int index, Mask6cTarget value) throws ATException;
    public abstract Mask6cPattern getSelectMask6cPattern(int index) throws ATException;
    public abstract void setSelectMask6cPattern(int index, Mask6cPattern value) throws ATException;
    public abstract boolean getSelectMask6cEnabled(int index) throws ATException;
    public abstract void setSelectMask6cEnabled(int index, boolean value) throws ATException;
    public abstract int getReadTidLength() throws ATException;
    public abstract void setReadTidLength(int value) throws ATException;
    public abstract SelectMask6cParam getSelectMask6c(int index) throws ATException;
    public abstract void setSelectMask6c(int index, SelectMask6cParam value) throws ATException;

    /**
     * Tag operations return a ResultCode instead of throwing, so callers must check the returned
     * code to detect failure.
     */
    public abstract ResultCode inventory6b();
    public abstract ResultCode inventory6c();
    public abstract ResultCode readMemory6b(int address, int length, String password);
    public abstract ResultCode writememory6b(int address, String data, String password);
    public abstract ResultCode lock6b(Lock6bParam param, String password);
    public abstract ResultCode readMemory6c(BankType bank, int offset, int length, String password);
    public abstract ResultCode writeMemory6c(BankType bank, int offset, String data, String password);
    public abstract ResultCode lock6c(Lock6cParam config, String password);
    public abstract ResultCode kill6c(String password);
    public abstract ResultCode permaLock6c(PermaLock6cParam config, String password);
    /**
     * This ends whatever tag operation is running and reports the outcome as a ResultCode.
     */
    public abstract ResultCode stop();

    //endregion
}
