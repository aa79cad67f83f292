/*
 * Drives SelectDeviceActivity under Robolectric. One test pairs a StandInReader with the Bluetooth
 * adapter and clicks the only listed device. It expects the activity to finish with RESULT_OK and
 * an "item" DeviceItem that carries the reader's name, address and Bluetooth type. The other test
 * expects back to give RESULT_CANCELED.
 */
package com.ellevio.app.atx.bluetooth.inventory.rfid;

import android.app.Activity;
import android.widget.ListView;

import com.ellevio.app.atx.bluetooth.inventory.rfid.data.DeviceItem;
import com.ellevio.lib.transport.types.ConnectType;
import com.obraro.networks.goldenbluevips188.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.reader.StandInReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {

	@Test
	public void returnsThePickedPairedDevice() {
		StandInReader reader = new StandInReader();
		StandInReader.pairWithAdapter(reader);
		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
		ListView list = select.findViewById(R.id.lv_device);
		// Robolectric does not lay out the list, so populateItems turns the adapter rows into
		// child views before row 0 can be clicked.
		shadowOf(list).populateItems();
		// One row, because only this reader is paired in the test.
		assertEquals(1, list.getCount());
		assertTrue(shadowOf(list).performItemClick(0));

		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		DeviceItem item = shadowOf(select).getResultIntent().getParcelableExtra("item");
		assertEquals(ConnectType.Bluetooth, item.getConnectType());
		assertEquals(reader.name, item.getName());
		assertEquals(reader.address, item.getAddress());
	}

	@Test
	public void backReturnsCanceled() {
		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
		// No device is picked before back is pressed.
		select.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
	}
}
