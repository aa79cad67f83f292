/*
 * Holds the library version as an integer constant and a dotted string.
 */
package com.ellevio.lib.transport;

public class Build {

    public final static int VERSION_NO = 0x01000201;
    public final static String NAME = "1.0.2.1";
}
