package com.ellevio.lib.module.rfid.uhf.params;

/**
 * Gen2 lock: the bits to lock and the bits to unlock.
 */
public class Lock6cParam {

    private final int mLock;
    private final int mUnlock;

    public Lock6cParam(int lock, int unlock) {
        mLock = lock;
        mUnlock = unlock;
    }

    public int getLock() {
        return mLock;
    }

    public int getUnlock() {
        return mUnlock;
    }
}
