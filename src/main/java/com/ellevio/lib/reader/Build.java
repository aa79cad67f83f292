/*
 * Holds this library build's version as a dotted string and a packed integer.
 */
package com.ellevio.lib.reader;

public class Build {

    public static final String NAME             = "1.0.0.6";
    public static final int VERSION_NO          = 0x01000006;

}
