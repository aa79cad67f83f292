package com.ellevio.lib.atx88;

public class Build {

    /** Library version name */
    public static final String NAME = "1.3.0.5";

    /** Library version number */
    public static final int VERSION_NO = 0x01030005;

}
