/*
 * Models a reader's frequency table as a list of slots built from two 64-bit masks. Each of bits 0
 * to 49 that is set in the mask becomes one item, and the same bit in the table marks that item as
 * used. Frequencies start at zero and are filled in afterward through setFrequency. Index-based
 * accessors address list positions, not slot numbers. getTable rebuilds a bitmask from the used
 * flags by slot number, so reordering with sort does not change it.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FreqTableList {

    private class FreqTableItem {

        protected final int     mSlot   ;
        protected int           mFreq   ;
        protected boolean       mIsUsed ;

        private FreqTableItem(int slot, boolean isUsed) {
            mSlot   = slot  ;
            mFreq   = 0     ;
            mIsUsed = isUsed;
        }

        public String getFreqName() {

            String retVal;

            // The thresholds are strict, so a value exactly on a boundary falls to the smaller
            // unit; 920000000 gives "920.00 MHz", but 1000000 gives "1000.00 KHz".
            if (mFreq > 1E9) {

                retVal = String.format(Locale.US, "%.2f GHz", mFreq / 1E9);
            }
            else if (mFreq > 1E6) {

                retVal = String.format(Locale.US, "%.2f MHz", mFreq / 1E6);
            }
            else if (mFreq > 1E3 ) {

                retVal = String.format(Locale.US, "%.2f KHz", mFreq / 1E3);
            }
            else {

                retVal = String.format(Locale.US, "%d Hz", mFreq);
            }

            return retVal;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%d, %d, %s", mSlot, mFreq, mIsUsed);
        }
    }

    //region Property

    private final static int             MAX_TABLE_COUNT     = 50;

    //endregion

    //region Variable

    private long                        mMask           ;
    private ArrayList<FreqTableItem>    mTable          ;

    //endregion

    //region Constructor, Destructor and initialize method

    public FreqTableList(long table, long mask) {

        mMask = mask;
        mTable = new ArrayList<>();

        // Only bits 0 to 49 are examined, so any higher mask bits are ignored; with mask 0b1011
        // and table 0b0010, items for slots 0, 1 and 3 are created, and only slot 1 is marked
        // used.
        for (int i = 0; i < MAX_TABLE_COUNT; i++) {

            long bit = 1L << i;

            if ((mMask & bit) > 0) {

                mTable.add(new FreqTableItem(i, (table & bit) > 0));
            }
        }
    }

    //endregion

    //region Public Method

    public int getCount() {

        return mTable.size();
    }

    /**
     * The index is a list position; an index outside 0 to getCount()-1 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public int getSlot(int index) {

        return mTable.get(index).mSlot;
    }

    public int getFrequency(int index) {

        return mTable.get(index).mFreq;
    }

    public String getFreqName(int index) {

        return mTable.get(index).getFreqName();
    }

    public String[] getFreqNames() {

        String[] retVal = new String[mTable.size()];

        for (int i = 0; i < mTable.size(); i++) {
            retVal[i] = mTable.get(i).getFreqName();
        }

        return retVal;
    }

    public void setFrequency(int index, int value) {

        mTable.get(index).mFreq = value;
    }

    public boolean isUsed(int index) {

        return mTable.get(index).mIsUsed;
    }

    public void setUsed(int index, boolean value) {

        mTable.get(index).mIsUsed = value;
    }

    /**
     * Each used item sets the bit of its own slot, so the result is the same whatever the list
     * order; unused slots and slots absent from the mask stay 0.
     */
    public long getTable() {

        long retVal = 0;

        for (FreqTableItem item : mTable) {

            if (item.mIsUsed) {
                retVal |= (1L << item.mSlot);
            }
        }

        return retVal;
    }

    public void sort() {

        // This sorts ascending by frequency; Collections.sort is stable, so items with equal
        // frequency keep their order, such as all still-zero entries.
        Collections.sort(mTable, new Comparator<FreqTableItem>() {

            @Override
            public int compare(FreqTableItem o1, FreqTableItem o2) {
                return o1.mFreq - o2.mFreq;
            }
        });
    }

    //endregion

    //region Public Override Method

    @Override
    public String toString() {
        // It prints the rebuilt used table and the original mask as 16 hex digits each.
        return String.format(Locale.US, "0x%016X, 0x%016X", getTable(), mMask);
    }

    //endregion
}
