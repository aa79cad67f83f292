/*
 * Version constants for the barcode module, held both as an integer and as a dotted string.
 */
package com.ellevio.lib.module.barcode;

public class Build {
	public static final int VERSION_NO = 0x1000006;
	public static final String NAME = "1.0.0.6";
}
