/*
 * Keeps an ordered list of (symbology, enabled) pairs. An index from 0 to getCount() - 1 reads
 * both halves of one pair.
 */
package com.ellevio.lib.module.barcode.params;

import android.util.Pair;

import com.ellevio.lib.module.barcode.types.BarcodeType;

import java.util.ArrayList;

/**
 * On/off state per symbology, in the order the states were added.
 */
public class SymbolStateList {

    private final ArrayList<Pair<BarcodeType, Boolean>> mItems = new ArrayList<>();

    public void add(BarcodeType type, boolean enable) {
        mItems.add(new Pair<>(type, enable));
    }

    public void addAll(SymbolStateList list) {
        // Adds the other list's pairs after the existing ones, in their order, and does not remove
        // duplicates.
        mItems.addAll(list.mItems);
    }

    public int getCount() {
        return mItems.size();
    }

    public BarcodeType getType(int index) {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return mItems.get(index).first;
    }

    public boolean getState(int index) {
        return mItems.get(index).second;
    }
}
