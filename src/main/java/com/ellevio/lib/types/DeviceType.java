package com.ellevio.lib.types;

/**
 * Reader model. toString() gives the device name, which is the constant's name.
 */
public enum DeviceType {

    Unknown,
    ATD100,
    ATS100,
    ASR250G,
    RFBlaster,
    RFPrisma,
    AT188,
    AT188N,
    AT388
}
