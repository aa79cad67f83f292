/*
 * Drives the reader connection behind 판매등록 from start to finish. A StandInReader is paired, and
 * the signed-in main screen opens 판매등록 with no saved reader. The device picker's own result is fed
 * back to MainActivity. The static MainActivity.mManagerBluetooth must then hold a connected
 * reader whose trigger reads tags into the sales screen's total and product list. The second test
 * instead feeds back a device whose address has no reader and expects the connection error dialog.
 */
package com.obraro.networks.goldenbluevips188.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.app.atx.bluetooth.inventory.rfid.SelectDeviceActivity;
import com.ellevio.app.atx.bluetooth.inventory.rfid.data.DeviceItem;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.Launcher;
import stubs.reader.StandInReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerBluetoothAtidTest {

	@After
	public void disconnect() {
		// mManagerBluetooth is static and outlives each activity, so every test disconnects it to
		// leave no open reader for the next test.
		MainActivity.mManagerBluetooth.DisconnectReader();
	}

	@Test
	public void openingSalesConnectsThePickedReaderAndTriggeredTagsReachTheList() throws Exception {
		// The two tags differ only in their last digit, and the asserts below expect them as two
		// tags of one product row.
		StandInReader reader = new StandInReader().addTag("3036192F4878908000000001").addTag("3036192F4878908000000002");
		AppTestSupport.pairReader(reader, false);
		MainActivity main = AppTestSupport.signedInMain();
		// 기초자료 first: 판매등록 loads the product codes when it opens
		AppTestSupport.syncMasterData(main);

		// with no saved reader, opening 판매등록 asks for one; the picked device comes back as Android returns it
		AppTestSupport.click(main, R.id.btn_filter);
		// Opening 판매등록 without a saved reader starts SelectDeviceActivity for a result, and the
		// request is captured here so it can be replayed.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectDeviceActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is built from the very intent main sent. Its first row is clicked, so its own
		// result code and data, not hand-made ones, go back to main through receiveResult.
		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, pick.intent).setup().get();
		ListView devices = select.findViewById(R.id.lv_device);
		// populateItems lays out the rows so that performItemClick has a child at position 0.
		shadowOf(devices).populateItems();
		assertTrue(shadowOf(devices).performItemClick(0));
		shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		// connected and set up: the wait dialog of loadingProperties closes
		AppTestSupport.waitForReaderSetUp();
		// The reader now held by the static manager must be connected and have its UHF module. It
		// must also have the action key on, which lets the trigger start reading without a screen
		// button.
		ATEAReader connected = MainActivity.mManagerBluetooth.mReader;
		assertEquals(ConnectState.Connected, connected.getState());
		assertNotNull(connected.getRfidUhf());
		assertTrue(connected.getUseActionKey());

		// the trigger inventories by itself (key action on); each tag is counted once, per product
		View screen = main.getSupportFragmentManager().findFragmentByTag(FrameFragment1.TAG).getView();
		TextView total = screen.findViewById(R.id.m_id_count_total);
		// The trigger is held until the total reads 2, one per distinct tag, and only then
		// released.
		reader.pressTrigger();
		AppTestSupport.waitFor(() -> "2".equals(total.getText().toString()));
		reader.releaseTrigger();
		ListView list = screen.findViewById(R.id.lvListView);
		// populateItems builds the row views so that Launcher.texts can read the single product
		// row with its count.
		shadowOf(list).populateItems();
		assertEquals(Arrays.asList("블루 리저브 450", "2"), Launcher.texts(list));
	}

	@Test
	public void aPickedReaderThatCannotBeConnectedShowsAnError() throws Exception {
		AppTestSupport.pairReader(new StandInReader(), false);
		MainActivity main = AppTestSupport.signedInMain();
		AppTestSupport.click(main, R.id.btn_filter);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// a device with no reader at its address: its socket can't be made, so connect() fails at once
		Intent picked = new Intent().putExtra("item", new DeviceItem(ConnectType.Bluetooth, "Other", "00:11:22:33:44:66"));
		// The result is given straight to main without running SelectDeviceActivity, so the device
		// item is exactly the one built above.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		// Pump time is given before the dialog is read, so that the failed connect has had the
		// chance to show its error.
		Launcher.pump(300);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof AlertDialog && shown.isShowing());
		// The message is compared in full, so any change to its wording fails here.
		assertEquals("Bluetooth is not connected to the device. Please check again.", shadowOf((AlertDialog) shown).getMessage().toString());
	}
}
