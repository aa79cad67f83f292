package com.ellevio.lib;

/**
 * <p>
 * Library Version Information
 */
public class Build {

    /** Library version name */
    public static final String NAME = "1.1.8.1";

    /** Library version number */
    public static final int VERSION_NO = 0x01010801;

}
