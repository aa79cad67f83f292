/*
 * Runs the reader library end to end against a StandInReader. connect builds the reader through
 * ReaderManager, registers this class as the listener and waits for Connected. Each callback
 * appends a short text to the events list, and the tests wait on that list and check its order.
 * The @After method disconnects, so each test starts from a closed link.
 */
package com.ellevio.lib.module.rfid.uhf;

import com.ellevio.app.atx.bluetooth.inventory.rfid.device.ReaderManager;
import com.ellevio.lib.atx88.ATn88Reader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.event.IATBarcodeEventListener;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.params.NotifyMethod;
import com.ellevio.lib.reader.params.StoredDataList;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.ATransportBluetooth;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.reader.StandInReader;

import static com.obraro.networks.goldenbluevips188.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The reader library through ATRfidUhf's (and ATBarcode's) own calls, against the stand-in reader device. */
@RunWith(RobolectricTestRunner.class)
public class ATRfidUhfTest implements IATEAReaderEventListener, IATRfidUhfEventListener, IATBarcodeEventListener {
	/**
	 * Both are 24 hex digits; NEW is what the write test puts into the EPC bank.
	 */
	private static final String EPC = "3036192F4878900000000004", NEW = "3036192F4878904000000003";
	/**
	 * JUnit makes a new instance for each test, so every test starts with a device holding one
	 * tag, EPC.
	 */
	private final StandInReader device = new StandInReader().addTag(EPC);
	/** The actions, tags, access results and barcodes that the listeners received, in order. */
	private final List<String> events = new ArrayList<>();
	private ATEAReader reader;
	/**
	 * Written by onReaderStateChanged and read in the waitFor loops, possibly on different
	 * threads.
	 */
	private volatile ConnectState state;

	/** Builds the reader as the app does, connects it and waits until it is Connected. */
	private ATRfidUhf connect() throws Exception {
		StandInReader.pairWithAdapter(device);
		reader = ReaderManager.getReader(ConnectType.Bluetooth, device.name, device.address, false);
		reader.addListener(this);
		assertTrue(reader.connect());
		// connect returning true only starts the attempt; the Connected state arrives later
		// through the listener.
		waitFor(() -> state == ConnectState.Connected);
		reader.getRfidUhf().addListener(this);
		return reader.getRfidUhf();
	}

	@After
	public void disconnect() throws Exception {
		reader.disconnect();
		// In actionsThatFailToStartLeaveReaderStopped the reader is already Disconnected, so this
		// wait ends at once.
		waitFor(() -> state == ConnectState.Disconnected);
	}

	@Test
	public void inventoryReportsTagsUntilStopped() throws Exception {
		ATRfidUhf rfid = connect();
		assertEquals(ResultCode.NoError, rfid.inventory6c());
		// The reported tag text is 3000 followed by the EPC.
		waitFor(() -> events.contains("tag 3000" + EPC));
		// The action change is reported before any tag.
		assertEquals("action Inventory6c", events.get(0));
		assertEquals(ResultCode.NoError, rfid.stop());
		waitFor(() -> events.contains("action Stop"));
		// getAction is read only after the Stop event, so the state has had time to change.
		assertEquals(ActionState.Stop, reader.getAction());
	}

	@Test
	public void writtenTagMemoryReadsBack() throws Exception {
		ATRfidUhf rfid = connect();
		assertEquals(ResultCode.NoError, rfid.writeMemory6c(BankType.EPC, 2, NEW, "00000000"));
		waitFor(() -> events.contains("action Stop"));
		assertEquals(ResultCode.NoError, rfid.readMemory6c(BankType.EPC, 2, 6, "00000000"));
		waitFor(() -> events.size() == 4);
		// Each access result names the tag as it was when the action began. The write has empty
		// data, so its text ends in a space. The read asks for 6 words, and 6 × 4 hex digits gives
		// the 24 digits of NEW.
		assertEquals(Arrays.asList("NoError WriteMemory6c 3000" + EPC + " ", "action Stop",
				"NoError ReadMemory6c 3000" + NEW + " " + NEW, "action Stop"), events);
	}

	/** Settings are stored apart and read back; an error code from the reader and a missing answer become ATExceptions. */
	@Test
	public void settingReadsBackAndReaderFailuresThrow() throws Exception {
		ATRfidUhf rfid = connect();
		rfid.setPower(25);
		assertEquals(25, rfid.getPower());
		rfid.setReadTidLength(4);
		assertEquals(4, rfid.getReadTidLength());
		// Checked again so that setting the TID length is shown not to overwrite the stored power.
		assertEquals(25, rfid.getPower());
		reader.setButtonNotify(new NotifyMethod(1));
		assertEquals(1, reader.getButtonNotify().getValue());
		// The device's next command with the letters 'w' and 'p' gets an OutOfRange answer, which
		// setPower turns into an ATException with that code.
		device.failNext('w', 'p', ResultCode.OutOfRange.getCode());
		assertEquals(ResultCode.OutOfRange, assertThrows(ATException.class, () -> rfid.setPower(31)).getCode());
		// The next 'r' 'p' command gets no answer, so getPower fails with ReceiveTimeout.
		device.muteNext('r', 'p');
		assertEquals(ResultCode.ReceiveTimeout, assertThrows(ATException.class, rfid::getPower).getCode());
	}

	@Test
	public void barcodeDecodeReachesListener() throws Exception {
		device.setBarcode(11, "8801234567890");
		connect();
		// The barcode listener is registered on the barcode module apart from the RFID one.
		reader.getBarcode().addListener(this);
		assertEquals(ResultCode.NoError, reader.getBarcode().startDecode());
		waitFor(() -> events.contains("action Stop"));
		// No action event comes before the barcode, only the Stop after it.
		assertEquals(Arrays.asList("barcode 8801234567890", "action Stop"), events);
	}

	/** A reader made with a session id starts stopped and takes commands; the tag count limit is kept apart from continuous mode. */
	@Test
	public void readerWithSessionIdTakesSettings() throws Exception {
		StandInReader.pairWithAdapter(device);
		// Built directly with session id 1 and DeviceType.Unknown, instead of through
		// ReaderManager.
		reader = new ATn88Reader(1, new ATransportBluetooth(DeviceType.Unknown, device.name, device.address)) { };
		reader.addListener(this);
		assertTrue(reader.connect());
		waitFor(() -> state == ConnectState.Connected);
		ATRfidUhf rfid = reader.getRfidUhf();
		rfid.setLimitTagCount(7);
		rfid.setContinuousMode(false);
		// The limit survives switching off continuous mode.
		assertEquals(7, rfid.getLimitTagCount());
	}

	/** An action that fails to start, on bad input or a lost link, leaves the reader stopped for the next command. */
	@Test
	public void actionsThatFailToStartLeaveReaderStopped() throws Exception {
		device.setBarcode(11, "8801234567890");
		ATRfidUhf rfid = connect();
		assertEquals(ResultCode.InvalidParameter, rfid.writeMemory6c(BankType.EPC, 2, "", "00000000"));
		// 30 comes from this fresh device, so the reader still answers after the rejected write.
		assertEquals(30, rfid.getPower());
		reader.disconnect();
		waitFor(() -> state == ConnectState.Disconnected);
		// The empty list is rejected with InvalidParameter; the commands below fail to send once
		// the link is down.
		assertEquals(ResultCode.InvalidParameter, reader.saveStoredData(new StoredDataList()));
		assertEquals(ResultCode.SendFail, reader.loadStoredData());
		assertEquals(ResultCode.SendFail, reader.removeAllStoreadData());
		assertEquals(ResultCode.SendFail, rfid.inventory6c());
		assertEquals(ResultCode.SendFail, reader.getBarcode().startDecode());
		// None of the failed calls left an action running.
		assertEquals(ActionState.Stop, reader.getAction());
	}

	@Override
	public void onReaderStateChanged(ATEAReader reader, ConnectState state, Object params) {
		this.state = state;
	}

	@Override
	public void onReaderActionChanged(ATEAReader reader, ResultCode code, ActionState action, Object params) {
		events.add("action " + action);
	}

	@Override
	public void onRfidUhfReadTag(ATRfidUhf rfidUhf, String epc, Object params) {
		events.add("tag " + epc);
	}

	@Override
	public void onRfidUhfAccessResult(ATRfidUhf rfidUhf, ResultCode code, ActionState action, String epc, String data, Object params) {
		// With empty data the text ends in a space, as the write test expects.
		events.add(code + " " + action + " " + epc + " " + data);
	}

	@Override
	public void onDecodeBarcode(ATBarcode barcode, String data, Object params) {
		events.add("barcode " + data);
	}

	/**
	 * The remaining callbacks are required by the interfaces and ignored.
	 */
	@Override
	public void onReaderOperationModeChanged(ATEAReader reader, OperationMode mode, Object params) { }

	@Override
	public void onReaderBatteryState(ATEAReader reader, int batteryState, Object params) { }

	@Override
	public void onReaderKeyChanged(ATEAReader reader, KeyType type, KeyState state, Object params) { }

	@Override
	public void onReaderUsbChargerChanged(ATEAReader reader, UsbChargerType type, UsbChargerState state, Object params) { }

	@Override
	public void onRfidUhfPowerGainChanged(ATRfidUhf rfidUhf, int power, Object params) { }
}
