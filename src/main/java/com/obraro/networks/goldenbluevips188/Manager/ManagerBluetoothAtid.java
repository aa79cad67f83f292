/*
 * Connects a host activity to a Bluetooth RFID reader and forwards tag reads to MainActivity. It
 * checks permissions and the adapter state, restores a saved reader or lets the user pick one, and
 * connects it. The constructor puts a click handler on the status icon; the handler either
 * connects or opens the device picker, whose answer must be passed on by the host through
 * onActivityResult. Reader state events change the icon. On connection, a worker thread configures
 * the reader behind a wait dialog, and the dialog is hidden back on the UI thread. The state flags
 * are volatile because the worker thread reads them while reader callbacks change them.
 */
package com.obraro.networks.goldenbluevips188.Manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ellevio.app.atx.bluetooth.inventory.rfid.SelectDeviceActivity;
import com.ellevio.app.atx.bluetooth.inventory.rfid.data.DeviceItem;
import com.ellevio.app.atx.bluetooth.inventory.rfid.data.GlobalData;
import com.ellevio.app.atx.bluetooth.inventory.rfid.device.ReaderManager;
import com.ellevio.app.atx.bluetooth.inventory.rfid.dialog.MessageBox;
import com.ellevio.app.atx.bluetooth.inventory.rfid.dialog.WaitDialog;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.common.CommonData;

import java.util.ArrayList;

public class ManagerBluetoothAtid implements IATEAReaderEventListener, IATRfidUhfEventListener {
    /**
     * Uses MainActivity's simple name as the log tag, so entries from this class are logged under
     * that name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int REQUEST_PERMISSION_CODE = 1000;
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    /**
     * Passed as the second argument of every ATLog.i call in this class.
     */
    private static final int INFO = 2;

    private BluetoothAdapter mBluetooth;
    /**
     * Set once the enable-Bluetooth prompt has been shown, so checkSystem does not prompt again
     * until onPermissionResult clears it.
     */
    private volatile boolean mIsCheckEnableBluetooth;
    /**
     * True once a reader device is known, either loaded from saved settings or picked by the user;
     * ConnectReader then connects directly instead of opening the device picker.
     */
    private volatile boolean mIsSelectBluetooth;

    public ATEAReader mReader;
    private ActivityLifecycleManager mActivityLifecycleCallbacks;
    private PowerManager.WakeLock mWakeLock;
    private OperationMode mOperationMode;
    private volatile boolean mIsReportRssi;
    private volatile boolean mIsConnected;
    private volatile boolean mIsInitialize;
    /**
     * Never read or written in this class; mIsUser is the flag the connect flow actually uses.
     */
    private volatile boolean mUserClick;

    /**
     * Marks a connect started from ConnectReader; if the next state event is Disconnected, the
     * device picker is opened. Both Connected and Disconnected reset it.
     */
    private boolean mIsUser;
    private Activity mActivityParent;


    protected ImageView mIvBluetooth;
    protected Bitmap mBitmapBluetoothBlack;
    protected Bitmap mBitmapBluetoothRed;
    protected Bitmap mBitmapBluetoothGreen;
    protected Bitmap mBitmapBluetoothBlue;




    /**
     * The parent activity's layout must contain img_bluetooth before this runs, because the
     * listener is attached to that view straight away.
     */
    public ManagerBluetoothAtid(Activity activity) {
        mActivityParent = activity;


        // Bitmaps are decoded from the resources of CommonData's current activity, not from the
        // parent passed in. Black and Blue use the bluetooth_on drawable; Red and Green use
        // bluetooth_ing.
        mBitmapBluetoothBlack = BitmapFactory.decodeResource(CommonData.GetActivityCurrent().getResources(),R.drawable.bluetooth_on);
        mBitmapBluetoothRed = BitmapFactory.decodeResource(CommonData.GetActivityCurrent().getResources(),R.drawable.bluetooth_ing);
        mBitmapBluetoothGreen = BitmapFactory.decodeResource(CommonData.GetActivityCurrent().getResources(),R.drawable.bluetooth_ing);
        mBitmapBluetoothBlue = BitmapFactory.decodeResource(CommonData.GetActivityCurrent().getResources(),R.drawable.bluetooth_on);

        mIvBluetooth = (ImageView)mActivityParent.findViewById(R.id.img_bluetooth);

        mIvBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no reader yet, ConnectReader is the route to the device picker. With a
                // reader, any state other than Connected leads to ConnectReader, and only after
                // the adapter reports STATE_ON.
                if(mReader == null) {
                    ConnectReader();
                } else {
                    // 블루투스가 켜졌는지 확인한다.
                    if(isAvailableBluetoothState()) {
                        if(mReader.getState() != ConnectState.Connected) {
                            if(mReader.getState() == ConnectState.Disconnected) {
                                ConnectReader();
                            } else {
                                ConnectReader();
                            }
                        }
                    }
                }
            }
        });



        // If every permission is already granted, onPermissionResult runs inside this call, sets
        // mBluetooth and may already load the saved reader before the lines below.
        checkPermission();

        // Loads the saved reader again here, which also covers the case where checkPermission only
        // sent a permission request. In that case mBluetooth stays null, so the icon click never
        // passes isAvailableBluetoothState.
        DeviceItem item = GlobalData.loadDeviceInfo(mActivityParent, ConnectType.Bluetooth);
        if (item != null) {
            mReader = ReaderManager.getReader(item.getConnectType(), item.getName(), item.getAddress(), false);
            if (mReader == null) {
                // A saved device that no reader instance can be built for is fatal: the error box
                // finishes the parent activity when dismissed.
                MessageBox.show(mActivityParent, R.string.msg_fail_load_reader_instance, R.string.title_error, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivityParent.finish();
                    }
                });
                return;
            }
            // Registers for state and action events; onReaderStateChanged drives the icon and the
            // property loading.
            mReader.addListener(this);

            mIsSelectBluetooth = true;
        }


        // Starts with the disconnected icon.
        SetBluetoothStatus(0);

    }


    /**
     * Only a connected reader is told to disconnect; connecting or idle readers are left alone.
     */
    public void DisconnectReader() {
        if (mReader != null) {
            if(mReader.getState() == ConnectState.Connected) {
                mReader.disconnect();
            }
        }
    }

    public void ConnectReader() {
        if (mIsSelectBluetooth)
        {
            mIsUser = true;
            if (mReader != null) {
                // connect() only starts the attempt. A true result shows a wait dialog that stays
                // up until onReaderStateChanged hides it, and saves the device so later runs
                // restore it.
                if (!mReader.connect()) {
                    ATLog.e(TAG, "ERROR. onOptionsItemSelected - Failed to connect reader");
                    MessageBox.show(mActivityParent, "Bluetooth is not connected to the device. Please check again.", "Error");

                } else {
                    WaitDialog.show(mActivityParent, "Bluetooth is connecting to the device.");
                    DeviceItem item = new DeviceItem(ConnectType.Bluetooth, mReader.getDeviceName(), mReader.getAddress());
                    GlobalData.saveDeviceInfo(mActivityParent, item);
                }
            }
        }
        else
        {
            DeviceChoice();
        }
    }

    /**
     * Opens the device picker with request code 12101, which must match the branch in
     * onActivityResult that reads the chosen item.
     */
    public void DeviceChoice() {
        Intent intent = new Intent(mActivityParent, SelectDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mActivityParent.startActivityForResult(intent,12101);
    }


    /**
     * Recycles and nulls each status bitmap. Nulling lets a second call skip them; after this,
     * SetBluetoothStatus sets a null bitmap on the icon.
     */
    public void onDestroy() {
        if (mBitmapBluetoothBlack != null) {
            mBitmapBluetoothBlack.recycle();
            mBitmapBluetoothBlack = null;
        }
        if (mBitmapBluetoothRed != null) {
            mBitmapBluetoothRed.recycle();
            mBitmapBluetoothRed = null;
        }
        if (mBitmapBluetoothGreen != null) {
            mBitmapBluetoothGreen.recycle();
            mBitmapBluetoothGreen = null;
        }
        if (mBitmapBluetoothBlue != null) {
            mBitmapBluetoothBlue.recycle();
            mBitmapBluetoothBlue = null;
        }
    }


    /**
     * 액티비티에서 전달되는 메시지를 받습니다.
     *
     * @param requestCode 요청 코드
     * @param resultCode 응답 코드
     * @param data 데이터
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RFID 하위 메뉴으로 부터 오는 메뉴
        if (requestCode == 0x32101000) {
            // OK and CANCELED are handled alike: both reread the RSSI report setting and turn the
            // action key back on, except on ATD100 devices.
            switch (resultCode) {
                case Activity.RESULT_OK:
                case Activity.RESULT_CANCELED:
                    try {
                        mIsReportRssi = mReader.getRfidUhf().getReportRssi();

                    } catch (ATException e) {
                        ATLog.e(TAG, e, "ERROR. onActivityResult() - Failed to load report rssi");
                    }
                    if (mReader.getDeviceType() != DeviceType.ATD100) {
                        try {
                            mReader.setUseActionKey(true);
                        } catch (ATException e) {
                            ATLog.e(TAG, "ERROR. onActivityResult() - Failed to enable key action");
                        }
                    }
                    break;

                // This only clears the connected flag.
                case Activity.RESULT_FIRST_USER:
                    mIsConnected = false;
                    break;

                default:
                    break;
            }

            ATLog.i(TAG, INFO, "INFO. onActivityResult() - RfidOptionActivity [%d]", resultCode);
        }
        else if (requestCode == 12101){
            // Expects the picker to return a DeviceItem under the key "item". Any other result
            // code leaves the current reader unchanged.
            if (resultCode == Activity.RESULT_OK) {
                DeviceItem item = data.getParcelableExtra("item");
                if (mReader != null) {
                    // Detaches from the previous reader before replacing it, so its events stop
                    // reaching this object.
                    mReader.removeListener(this);
                }
                mReader = ReaderManager.getReader(item.getConnectType(), item.getName(), item.getAddress(), false);
                if (mReader == null) {
                    MessageBox.show(mActivityParent, R.string.msg_fail_load_reader_instance, R.string.title_error, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivityParent.finish();
                        }
                    });
                    return;
                }
                mReader.addListener(this);
                // Connects right away. mIsUser is not set on this path, so a failed connection
                // here does not reopen the picker.
                if (!mReader.connect()) {
                    MessageBox.show(mActivityParent, "Bluetooth is not connected to the device. Please check again.", "Error");
                } else {
                    WaitDialog.show(mActivityParent, "Bluetooth is connecting to the device.");
                }
                // Set even when connect() returned false, so the next icon click calls connect on
                // this reader instead of opening the picker.
                mIsSelectBluetooth = true;
                ATLog.i(TAG, INFO, "INFO. onActivityResult(SelectDeviceActivity, [%s])", item.toString());
            }
        }

        // 블루투스 장치가 응답
        else if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                // Runs checkSystem again now that the adapter is on; it then records Bluetooth as
                // enabled.
                checkSystem();
                ATLog.i(TAG, INFO, "INFO. onActivityResult(REQUEST_ENABLE_BLUETOOTH)");
            } else {
                // mIsCheckEnableBluetooth stays true, so a refused prompt is not shown again by
                // checkSystem.
                GlobalData.isEnableBluetooth = false;
            }
        }
    }

    /**
     * Returns true only when the default adapter exists and reports STATE_ON.
     */
    private boolean isAvailableBluetoothState() {
        if(mBluetooth == null)
            return false;

        // Wait until the adapter leaves a transitional state
        int currentState = BluetoothAdapter.STATE_TURNING_OFF;
        while(currentState == BluetoothAdapter.STATE_TURNING_ON || currentState == BluetoothAdapter.STATE_TURNING_OFF) {
            currentState = mBluetooth.getState();
        }

        if(currentState != BluetoothAdapter.STATE_ON) {
            ATLog.i(TAG, INFO, "INFO. current state of the local Bluetooth adapter : " + currentState);
            return false;
        }

        return true;
    }

    /**
     * On API 23 and above, only the denied permissions are collected. When none are denied, it
     * goes straight to onPermissionResult(true). Otherwise it requests them under
     * REQUEST_PERMISSION_CODE and does not call onPermissionResult itself. Below API 23 there is
     * no runtime check.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionList = new String[] {
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH,
            };

            ArrayList<String> permissions = new ArrayList<String>();
            for (int i = 0; i < permissionList.length; i++) {
                if (ContextCompat.checkSelfPermission(mActivityParent, permissionList[i]) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(permissionList[i]);
                }
            }
            if (permissions.size() <= 0) {
                onPermissionResult(true);
            } else {
                String[] pList = new String[permissions.size()];
                ActivityCompat.requestPermissions(mActivityParent, permissions.toArray(pList), REQUEST_PERMISSION_CODE);
            }
        } else {
            onPermissionResult(true);
        }
    }

    /**
     * A false result shows an error that finishes the parent when dismissed. The reset below still
     * runs in that case.
     */
    private void onPermissionResult(boolean result) {
        if (!result) {
            MessageBox.show(mActivityParent, R.string.msg_fail_permission, R.string.title_error, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivityParent.finish();
                }
            });
        }

        // Clears the reader and every connection flag before reading the adapter, so a reader from
        // an earlier run never survives a new permission pass.
        mReader = null;

        mIsInitialize = false;
        mIsConnected = false;
        mIsCheckEnableBluetooth = false;
        mIsSelectBluetooth = false;

        mBluetooth = BluetoothAdapter.getDefaultAdapter();

        checkSystem();

        DeviceItem item = GlobalData.loadDeviceInfo(mActivityParent, ConnectType.Bluetooth);
        if (item != null) {
            mReader = ReaderManager.getReader(item.getConnectType(), item.getName(), item.getAddress(), false);
            if (mReader == null) {
                MessageBox.show(mActivityParent, R.string.msg_fail_load_reader_instance, R.string.title_error, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivityParent.finish();
                    }
                });
                return;
            }
            mReader.addListener(this);

            mIsSelectBluetooth = true;
        }
    }

    /**
     * Synchronized, and records adapter support and enablement in GlobalData. A missing adapter
     * sets the not-supported flag and shows a message. A disabled adapter that has not been
     * prompted yet launches the system enable request and returns early. The answer comes back in
     * onActivityResult under REQUEST_ENABLE_BLUETOOTH.
     */
    private synchronized void checkSystem() {
        if (mBluetooth == null) {
            GlobalData.isSupportBluetooth = false;
            ATLog.e(TAG, "INFO. checkSystem() - Not suppored bluetooth");
        } else {
            GlobalData.isSupportBluetooth = true;
            if (!mBluetooth.isEnabled() && !mIsCheckEnableBluetooth) {
                mIsCheckEnableBluetooth = true;
                GlobalData.isEnableBluetooth = false;

                Intent intent =  new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivityParent.startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);

                ATLog.i(TAG, INFO, "INFO. checkSystem() - Request Enable Bluetooth");
                return;
            }
            GlobalData.isEnableBluetooth = true;
        }

        if (!GlobalData.isSupportBluetooth) {
            MessageBox.show(mActivityParent, R.string.msg_not_support_bt, R.string.title_bt);
        }
        ATLog.i(TAG, INFO, "INFO. checkSystem()");
    }


    /**
     * Status 0 shows the black bitmap. Statuses 1 to 4 all show the red bitmap. Any other value
     * leaves the icon unchanged. This class itself uses only 0 (disconnected) and 4 (connected).
     */
    protected void SetBluetoothStatus(int nStatus)
    {
        switch (nStatus)
        {
            case 0:
                mIvBluetooth.setImageBitmap(mBitmapBluetoothBlack);
                break;
            case 1:
                mIvBluetooth.setImageBitmap(mBitmapBluetoothRed);
                break;
            case 2:
                mIvBluetooth.setImageBitmap(mBitmapBluetoothRed);
                break;
            case 3:
                mIvBluetooth.setImageBitmap(mBitmapBluetoothRed);
                break;
            case 4:
                mIvBluetooth.setImageBitmap(mBitmapBluetoothRed);
                break;
        }
    }


    @Override
    public void onRfidUhfReadTag(ATRfidUhf rfidUhf, String epc, Object payload) {

        // Only EPC strings of exactly 28 characters are passed on; null or other lengths are
        // dropped silently.
        if(epc == null || epc.length() != 28) {
            return;
        }

        // Drops the first four characters. For example, a 28-character EPC reaches MainActivity as
        // its last 24 characters. The cast requires the parent to be a MainActivity.
        String strTag = epc.substring(4, epc.length());
        ((MainActivity)mActivityParent).ReceiveAtidRfid(strTag);

    }

    @Override
    public void onRfidUhfAccessResult(ATRfidUhf rfidUhf, ResultCode result, ActionState actionState, String epc, String data, Object payload) {

    }

    @Override
    public void onRfidUhfPowerGainChanged(ATRfidUhf rfidUhf, int rfPower, Object payload) {

    }

    @Override
    public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object payload) {
        // On Disconnected, the wait dialog is hidden and the icon reset. The picker opens only if
        // ConnectReader started this attempt.
        if (state == ConnectState.Disconnected) {
            WaitDialog.hide();

            mIsConnected = false;
            SetBluetoothStatus(0);
            Log.d(TAG,mBluetooth.getState() + "");
            if(mIsUser == true)
            {
                DeviceChoice();
            }
            mIsUser = false;


        } else if (state == ConnectState.Connected) {

            // On Connected, the flag is set before loadProperties so the worker thread's
            // connection checks pass.
            mIsUser = false;
            SetBluetoothStatus(4);
            WaitDialog.hide();
            mIsConnected = true;

            loadProperties();

        }
    }

    @Override
    public void onReaderActionChanged(ATEAReader reader, ResultCode result, ActionState actionState, Object payload) {

    }

    @Override
    public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object payload) {

    }

    @Override
    public void onReaderBatteryState(ATEAReader reader, int battery, Object payload) {

    }

    @Override
    public void onReaderKeyChanged(ATEAReader reader, KeyType keyType, KeyState state, Object payload) {

    }

    @Override
    public void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType usbChargerType, UsbChargerState usbChargerState, Object payload) {

    }


    /**
     * Shows a wait dialog, then configures the reader on a new thread. mLoadedProperties hides the
     * dialog on the UI thread when the worker finishes.
     */
    private void loadProperties()
    {
        WaitDialog.show(mActivityParent, "Initializing. Please wait.");

        Thread thread = new Thread(mLoadingProperties);
        thread.start();
    }

    /**
     * Runs on the worker thread. mIsConnected is checked again before each reader call, so a
     * disconnect reported during loading stops the sequence with false.
     */
    private boolean loadingProperties() {


        // Set configuration
        OperationMode requestMode = OperationMode.Normal;

        if (!mIsConnected) {
            ATLog.e(TAG, "ERROR. loadingProperties() - disconnected the bluetooth ");
            return false;
        }

        // requestMode is fixed to Normal, so only the Normal case runs. The Barcode and
        // KeyEventOnly branches would switch the reader back to Normal.
        switch (requestMode) {
            case Normal:
                break;

            case Barcode:
            case KeyEventOnly:
                try {
                    mReader.setOperationMode(OperationMode.Normal);
                } catch (ATException e) {
                    ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to set operation mode");
                    return false;
                }
                break;

            default:
                ATLog.e(TAG, "ERROR. loadingProperties() - Unknown operation mode");
                return false;

        }
        mOperationMode = OperationMode.Normal;

        if (mReader.getDeviceType() != DeviceType.ATD100) {
            if (!mIsConnected) {
                ATLog.e(TAG, "ERROR. loadingProperties() - disconnected the bluetooth ");
                return false;
            }

            // A non-ATD100 reader with no UHF module only gets its action key enabled and counts
            // as a success.
            if (mReader.getRfidUhf() == null) {
                try {
                    mReader.setUseActionKey(true);
                    return true;
                } catch (ATException e) {
                    ATLog.e(TAG, "ERROR. loadingProperties() - Failed to enabled key action");
                    return false;
                }
            }
        }

        // Registering here makes tag reads arrive at onRfidUhfReadTag.
        mReader.getRfidUhf().addListener(this);

        // Set enable continuous mode
        if (!mIsConnected) {
            ATLog.e(TAG, "ERROR. loadingProperties() - disconnected the bluetooth ");
            return false;
        }

        try {
            // Continuous mode keeps tags reporting during a read.
            mReader.getRfidUhf().setContinuousMode(true);
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to set enable continuous mode ");
            return false;
        }

        // Load report rssi
        if (!mIsConnected) {
            ATLog.e(TAG, "ERROR. loadingProperties() - disconnected the bluetooth ");
            return false;
        }

        try {
            mIsReportRssi = mReader.getRfidUhf().getReportRssi();
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. loadingProperties() - Failed to load report rssi");
            return false;
        }

        // Enable key action
        if (mReader.getDeviceType() != DeviceType.ATD100) {
            if (!mIsConnected) {
                ATLog.e(TAG, "ERROR. loadingProperties() - disconnected the bluetooth ");
                return false;
            }

            try {
                mReader.setUseActionKey(true);
            } catch (ATException e) {
                ATLog.e(TAG, "ERROR. loadingProperties() - Failed to enabled key action");
                return false;
            }
        }
        ATLog.i(TAG, INFO, "INFO. loadingProperties()");
        return true;
    }

    private void loadedProperties(boolean result) {

        ATLog.i(TAG, INFO, "INFO. loadedProperties(%s)", result);
    }


    /**
     * Stores the result in volatile mIsInitialize before posting, so the UI-thread runnable reads
     * the value the worker wrote.
     */
    private Runnable mLoadingProperties = new Runnable() {

        @Override
        public void run() {
            mIsInitialize = loadingProperties();
            mActivityParent.runOnUiThread(mLoadedProperties);
        }

    };

    private Runnable mLoadedProperties = new Runnable() {
        @Override
        public void run() {
            loadedProperties(mIsInitialize);

            WaitDialog.hide();

        }
    };


    /**
     * Reference-counts started activities. The first start acquires a full wake lock, and when the
     * count falls back to zero the lock is released and cleared.
     */
    public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
        private String _tag = ActivityLifecycleManager.class.getSimpleName();
        private int mRefCount = 0;

        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            mRefCount++;
            ATLog.i(TAG, INFO,
                    "INFO. ActivityLifecycleManager.onActivityStarted : "
                            + mRefCount);

            // Acquires only on the change from zero to one started activity; later starts just
            // raise the count.
            if (mRefCount == 1) {
                Context context = activity.getApplicationContext();

                if (mWakeLock != null) {
                    ATLog.i(TAG, INFO, "INFO. Already exist wake lock");
                }

                PowerManager powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                        _tag);
                mWakeLock.acquire();

                ATLog.i(TAG, INFO, "INFO. Acquires the wake lock.");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mRefCount--;
            ATLog.i(TAG, INFO,
                    "INFO. ActivityLifecycleManager.onActivityStopped : "
                            + mRefCount);

            // Releases only when the last started activity stops. A missing lock makes this a
            // no-op.
            if (mRefCount == 0) {
                if (mWakeLock == null) {
                    return;
                }

                mWakeLock.release();
                mWakeLock = null;

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
