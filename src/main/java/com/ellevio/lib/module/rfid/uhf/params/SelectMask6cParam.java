/*
 * Holds one Gen2 Select mask entry: whether it is used, its target, action, memory bank and
 * offset, plus the pattern and bit length that the Mask6cPattern base class stores. All values are
 * fixed at construction and are only read through getters.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import android.util.Pair;

import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;

import java.util.Locale;

/**
 * One Gen2 Select mask entry.
 */
public class SelectMask6cParam extends Mask6cPattern {

    private final boolean mUsed;
    private final Mask6cTarget mTarget;
    private final Mask6cAction mAction;
    private final BankType mBank;
    private final int mOffset;

    public SelectMask6cParam(boolean used, Mask6cTarget target, Mask6cAction action, BankType bank, int offset,
                             Pair<String, Integer> pattern) {
        // The pattern and its bit length are handed to the base class, so getPattern and getLength
        // come from there.
        super(pattern);
        mUsed = used;
        mTarget = target;
        mAction = action;
        mBank = bank;
        mOffset = offset;
    }

    public boolean isUsed() {
        return mUsed;
    }

    public Mask6cTarget getTarget() {
        return mTarget;
    }

    public Mask6cAction getAction() {
        return mAction;
    }

    public BankType getBank() {
        return mBank;
    }

    public int getOffset() {
        return mOffset;
    }

    @Override
    public String toString() {
        // Lists the fields in constructor order and adds the base text at the end. For example, a
        // used entry with offset 32 and pattern "3000" of 16 bits ends with "32, 3000, 16".
        return String.format(Locale.US, "%s, %s, %s, %s, %d, %s", mUsed, mTarget, mAction, mBank, mOffset, super.toString());
    }
}
