package com.ellevio.lib.module.rfid.uhf.params;

/**
 * Gen2 permanent lock: the bits to lock for good.
 */
public class PermaLock6cParam {

    private final int mPermalock;

    public PermaLock6cParam(int permalock) {
        mPermalock = permalock;
    }

    public int getPermalock() {
        return mPermalock;
    }
}
