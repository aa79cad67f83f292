// Robolectric hook for the stand-in RFID reader device, for runs and tests on this machine (see the class comment).
package stubs.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

/**
 * Hook for the stand-in RFID reader device (StandInReader), for runs and tests on this machine: the
 * RFCOMM socket that ATransportBluetooth opens to a device gets pipes whose far end is the
 * StandInReader made for that device's address (StandInReader.pairWithAdapter bonds the device).
 * Register it with @Config(shadows = ShadowStandInDevice.class).
 */
@Implements(BluetoothDevice.class)
public class ShadowStandInDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		StandInReader reader = StandInReader.READERS.get(device.getAddress());
		if (reader == null) throw new IOException("No device at " + device.getAddress());
		BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
				ClassParameter.from(BluetoothDevice.class, device));
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		PipedInputStream fromHost = new PipedInputStream();
		// The host never flushes, and an unflushed pipe wakes its reader only once a second.
		shadow.setOutputStream(new PipedOutputStream(fromHost) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				super.write(b, off, len);
				flush();
			}
		});
		reader.attach(fromHost, shadow.getInputStreamFeeder());
		return socket;
	}
}
