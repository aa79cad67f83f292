package com.ellevio.lib.transport;

import android.bluetooth.BluetoothAdapter;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

/** The Bluetooth and USB transports' connect, listen and timed reads. */
@RunWith(RobolectricTestRunner.class)
public class ATransportTest {

	/** Runs the call on another thread and fails if it has not returned within 3 s. */
	private static <T> T within3s(java.util.concurrent.Callable<T> call) throws Exception {
		return Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; })
				.submit(call).get(3, TimeUnit.SECONDS);
	}

	private static ConnectState next(BlockingQueue<ConnectState> states) throws InterruptedException {
		return states.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void timedReadsReturnWhenNoDataArrives() throws Exception {
		ATransport bluetooth = new ATransportBluetooth(), usb = new ATransportUsb();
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
		assertEquals(ConnectState.Disconnected, next(states));
		transport.listen();
		transport.disconnect();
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
				assertTrue(transport.connect());
				assertTrue(transport.connect());
			}
			long end = System.currentTimeMillis() + 3000;
			while (transport.getState() != ConnectState.Connected && System.currentTimeMillis() < end) Thread.sleep(10);
			Thread.sleep(100);
			assertEquals("attempt " + i + " " + states, ConnectState.Connected, transport.getState());
			transport.disconnect();
		}
	}
}
