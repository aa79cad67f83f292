/*
 * Transport calls that could block run through within3s, so a hang fails the test after 3 s
 * instead of stalling the run. State changes are followed through a listener that adds each
 * ConnectState to a queue or list. The Bluetooth tests pair a StandInReader with Robolectric's
 * adapter. The USB test registers a UsbDevice built in the test with the shadow UsbManager.
 */
package com.ellevio.lib.transport;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.reader.StandInReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth and USB transports' connect, disconnect, listen and timed reads. */
@RunWith(RobolectricTestRunner.class)
public class ATransportTest {

	/** Runs the call on another thread and fails if it has not returned within 3 s. */
	private static <T> T within3s(java.util.concurrent.Callable<T> call) throws Exception {
		// A daemon thread, so a call still blocked after the timeout does not keep the JVM alive.
		// get throws TimeoutException after 3 s.
		return Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; })
				.submit(call).get(3, TimeUnit.SECONDS);
	}

	private static ConnectState next(BlockingQueue<ConnectState> states) throws InterruptedException {
		// Gives null when no state comes within 3 s, so the assertion fails instead of waiting
		// forever.
		return states.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void timedReadsReturnWhenNoDataArrives() throws Exception {
		ATransport bluetooth = new ATransportBluetooth(), usb = new ATransportUsb();
		// Neither transport is connected, and a 100 ms timed read must return 0 bytes well inside
		// the 3 s limit.
		assertEquals(0, (int) within3s(() -> bluetooth.read(new byte[4], 0, 4, 100)));
		assertEquals(0, (int) within3s(() -> usb.read(new byte[4], 0, 4, 100)));
	}

	@Test
	public void listenAgainAfterAnAcceptFailureListensAndEachStateChangeIsReported() throws Exception {
		ATransportBluetooth transport = new ATransportBluetooth();
		BlockingQueue<ConnectState> states = new LinkedBlockingQueue<>();
		transport.setStateListener((state, param) -> states.add(state));
		within3s(() -> { transport.listen(); return null; });
		assertEquals(ConnectState.Listen, next(states));
		// an accept that fails (as when Bluetooth is turned off) ends the listen thread
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$ListenThread")) { t.interrupt(); t.join(3000); }
		within3s(() -> { transport.listen(); return null; });
		transport.disconnect();
		// The second listen adds no Listen before this Disconnected.
		assertEquals(ConnectState.Disconnected, next(states));
		transport.listen();
		transport.disconnect();
		// An EnumSet ignores order, because after a quick listen and disconnect the two states may
		// arrive either way round.
		assertEquals(EnumSet.of(ConnectState.Listen, ConnectState.Disconnected), EnumSet.of(next(states), next(states)));
	}

	@Test
	public void connectWhileAnAttemptIsPendingConnects() throws Exception {
		StandInReader device = new StandInReader();
		StandInReader.pairWithAdapter(device);
		ATransportBluetooth transport = new ATransportBluetooth(DeviceType.AT188N, device.name, device.address);
		List<ConnectState> states = new CopyOnWriteArrayList<>();
		transport.setStateListener((state, param) -> states.add(state));
		for (int i = 0; i < 10; i++) {
			// the first attempt's thread waits for the adapter until the second connect has cancelled it
			synchronized (BluetoothAdapter.getDefaultAdapter()) {
				// Both calls must return true while this thread holds the adapter's monitor.
				assertTrue(transport.connect());
				assertTrue(transport.connect());
			}
			long end = System.currentTimeMillis() + 3000;
			while (transport.getState() != ConnectState.Connected && System.currentTimeMillis() < end) Thread.sleep(10);
			// Gives a late state change from the cancelled attempt time to appear before the final
			// check. The message carries the state history.
			Thread.sleep(100);
			assertEquals("attempt " + i + " " + states, ConnectState.Connected, transport.getState());
			// Each round starts from a disconnected transport.
			transport.disconnect();
		}
	}

	@Test
	public void usbDisconnectWhileTheConnectAwaitsPermissionReturns() throws Exception {
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, UsbConstants.USB_CLASS_COMM, 0, 0,
				"maker", "reader", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() { @Override public String getSerial(String packageName) { return "1"; } });
		Application app = RuntimeEnvironment.getApplication();
		// false registers the device without permission, so connect waits for the permission
		// answer.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
		ATransportUsb usb = new ATransportUsb();
		assertTrue(usb.connect());
		// disconnect must return within 3 s while the connect thread is still waiting, and must
		// leave the state Disconnected.
		within3s(() -> { usb.disconnect(); return null; });
		assertEquals(ConnectState.Disconnected, usb.getState());
		// the user's answer ends the connect thread
		app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
		// Runs the main looper so that the broadcast reaches its receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
