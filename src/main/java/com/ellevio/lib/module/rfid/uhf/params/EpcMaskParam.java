package com.ellevio.lib.module.rfid.uhf.params;

/**
 * EPC mask: offset and length in bits and the hex pattern.
 */
public class EpcMaskParam {

    private final int mOffset;
    private final int mLength;
    private final String mPattern;

    public EpcMaskParam(int offset, int length, String pattern) {
        mOffset = offset;
        mLength = length;
        mPattern = pattern;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mLength;
    }

    public String getPattern() {
        return mPattern;
    }
}
