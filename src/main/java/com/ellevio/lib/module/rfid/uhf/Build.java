/*
 * Holds the library version both as display text and packed into an integer.
 */
package com.ellevio.lib.module.rfid.uhf;

public class Build {

    public static final String  NAME            = "1.0.0.5";
    public static final int     VERSION_NO      = 0x01000005;
}
