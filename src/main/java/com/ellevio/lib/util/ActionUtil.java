package com.ellevio.lib.util;

import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;

public class ActionUtil {

    /**
     * The state the reader is in after it reports an action. Actions that do not keep the reader
     * busy (stop, resets, parameters, bypass modes) give Stop.
     */
    public static ActionState getAction(ActionType type) {
        switch (type) {
            case Inventory: return ActionState.Inventory6c;
            case ReadMemory: return ActionState.ReadMemory6c;
            case WriteMemory:
            case BlockWrite:
            case BlockErase: return ActionState.WriteMemory6c;
            case Lock: return ActionState.Lock;
            case PermaLock: return ActionState.PermaLock;
            case Kill: return ActionState.Kill;
            case LoadStoredData: return ActionState.LoadStoredData;
            case SaveStoredData: return ActionState.SaveStoredData;
            case RemoveAllStoredData: return ActionState.RemoveAllStoredData;
            case Decode: return ActionState.Decoding;
            default: return ActionState.Stop;
        }
    }
}
