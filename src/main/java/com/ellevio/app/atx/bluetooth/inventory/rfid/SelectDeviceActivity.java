/*
 * Shows the phone's paired Bluetooth devices in a list and hands the tapped one back to the
 * calling activity as a DeviceItem. onCreate fills two lists in step: mItems keeps the DeviceItem
 * objects, and rows keeps the maps that the SimpleAdapter shows. Because both lists are filled in
 * the same order, onItemClick can use the list position to index mItems directly.
 */
package com.ellevio.app.atx.bluetooth.inventory.rfid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ellevio.app.atx.bluetooth.inventory.rfid.data.DeviceItem;
import com.ellevio.app.atx.bluetooth.inventory.rfid.util.ResUtil;
import com.ellevio.lib.transport.types.ConnectType;
import com.obraro.networks.goldenbluevips188.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with the DeviceItem under "item";
 * Back returns RESULT_CANCELED.
 */
public class SelectDeviceActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * One entry per list row, in the same order as the adapter's rows. This is what lets a click
     * position pick the device.
     */
    private final List<DeviceItem> mItems = new ArrayList<DeviceItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        // The result is set to canceled first, so leaving without a tap (Back, or the activity
        // being finished) reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth; the list is then shown empty
        // rather than failing.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                mItems.add(new DeviceItem(ConnectType.Bluetooth, device.getName(), device.getAddress()));
                HashMap<String, Object> row = new HashMap<String, Object>();
                // Every row gets the Bluetooth connect-type icon, since only bonded Bluetooth
                // devices are listed here.
                row.put("icon", ResUtil.getConnectTypeImage(ConnectType.Bluetooth));
                row.put("name", device.getName());
                row.put("address", device.getAddress());
                rows.add(row);
            }
        }

        ListView list = (ListView) findViewById(R.id.lv_device);
        // The keys array and the view-id array pair up by position: "icon" fills img_device_icon,
        // "name" fills txt_device_name, and "address" fills txt_device_address.
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.item_select_device,
                new String[] { "icon", "name", "address" },
                new int[] { R.id.img_device_icon, R.id.txt_device_name, R.id.txt_device_address }));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // DeviceItem is Parcelable, so it can travel in the result Intent under the "item" key.
        intent.putExtra("item", mItems.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
