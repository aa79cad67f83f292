package com.ellevio.lib.types;

/**
 * RFID UHF module; ATx88Reader.allocateRfid maps the reported option values 1-3 to these.
 */
public enum ModuleRfidUhfType {

    None,
    I2000MI,
    ATR500S,
    ATR2000S
}
