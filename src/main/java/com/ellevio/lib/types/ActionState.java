package com.ellevio.lib.types;

/**
 * What the reader is busy with; Stop means it accepts commands.
 */
public enum ActionState {

    Stop,
    Inventory6c,
    ReadMemory6c,
    WriteMemory6c,
    Lock,
    PermaLock,
    Kill,
    LoadStoredData,
    SaveStoredData,
    RemoveAllStoredData,
    Decoding
}
