package com.ellevio.lib.types;

import com.ellevio.lib.protocol.Constant;

/**
 * Action reported by the reader; each code is the action letter (Constant.ACT_*) of the frame.
 */
public enum ActionType implements IEnumType {

    Inventory(Constant.ACT_INVENTORY),
    ReadMemory(Constant.ACT_READ_MEMORY),
    WriteMemory(Constant.ACT_WRITE_MEMORY),
    Lock(Constant.ACT_LOCK),
    Kill(Constant.ACT_KILL),
    SaveParameter(Constant.ACT_SAVE_PARAMETER),
    DefaultParameter(Constant.ACT_DEFAULT_PARAMETER),
    HardReset(Constant.ACT_HARD_RESET),
    SoftReset(Constant.ACT_SOFT_RESET),
    PermaLock(Constant.ACT_PERMA_LOCK),
    BlockWrite(Constant.ACT_BLOCK_WRITE),
    BlockErase(Constant.ACT_BLOCK_ERASE),
    Stop(Constant.ACT_STOP_OPERATION),
    SaveStoredData(Constant.ACT_SAVE_STORED_TAG),
    LoadStoredData(Constant.ACT_LOAD_STORED_TAG),
    RemoveAllStoredData(Constant.ACT_REMOVE_ALL_STORED_TAG),
    EnterBypassMode(Constant.ACT_ENTER_BYPASS_MODE),
    LeaveBypassMode(Constant.ACT_LEAVE_BYPASS_MODE),
    Decode(Constant.ACT_START_DECODE),
    EnterBarcodeBypassMode(Constant.ACT_ENTER_BARCODE_BYPADD_MODE);

    private int mCode;

    ActionType(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final ActionType[] mItems = values();

    /**
     * Maps an action letter to its type. Any letter not listed falls back to Stop.
     */
    public static ActionType valueOf(int code) {
        for (ActionType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return ActionType.Stop;
    }
}
