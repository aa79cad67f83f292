/*
 * Base class for these screens: subclasses must implement onFragmentChanged, can store a kind
 * number, and can override the barcode and RFID receivers, which by default accept the input and
 * return true.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

abstract public class NotiInfFragment extends Fragment {
    public abstract void onFragmentChanged(String data);

    protected int mFragmentKind = 0;

    public int GetFragmentKind() {
        return mFragmentKind;
    }

    public void SetFragmentKind(int nKind) {
        mFragmentKind = nKind;
    }


    public void InitEnter() {
    }
    public void InitEnter(Intent data) {
    }

    public boolean ReceiveBarcode(String strBarcode) {
        return true;
    }

    public boolean ReceiveRfid(String strEpcId) {
        return true;
    }


    public int GetViewID() {
        return -1;
    }

}
