package com.ellevio.lib.atx88.protocol;

import com.ellevio.lib.transport.ATransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The protocol's parsing of received frames, fed chunk by chunk as the transport's reads give them. */
@RunWith(RobolectricTestRunner.class)
public class ATProtocolATx88Test {

	/** A transport whose reads hand out the queued chunks, one a read. */
	static class ChunkTransport extends ATransport {
		final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
		ChunkTransport(String... chunks) { for (String c : chunks) this.chunks.add(c.getBytes(StandardCharsets.US_ASCII)); }
		@Override public int read(byte[] buffer, int offset, int length) {
			try {
				byte[] c = chunks.poll(20, TimeUnit.MILLISECONDS);
				if (c == null) return 0;
				System.arraycopy(c, 0, buffer, offset, c.length);
				return c.length;
			} catch (InterruptedException e) {
				return -2;
			}
		}
		@Override public int read(byte[] buffer, int offset, int length, int timeoutMs) { return read(buffer, offset, length); }
		@Override public int write(byte[] buffer, int offset, int length) { return length; }
		@Override public int write(byte[] buffer, int offset, int length, int timeoutMs) { return length; }
		@Override public void destroy() {}
		@Override public boolean connect() { return true; }
		@Override public void disconnect() {}
		@Override public void listen() {}
		@Override public int available() { return 0; }
		@Override public boolean getDeviceAttached() { return true; }
		@Override public boolean getAutoConnect() { return false; }
		@Override public void setAutoConnect(boolean autoConnect) {}
	}

	/** Starts a protocol on the chunks and returns the first event it delivers ("cmd sub data"), or null after 2 s. */
	private static String firstEvent(String... chunks) throws Exception {
		return lastOfEvents(1, chunks);
	}

	/** Starts a protocol on the chunks and returns the count-th event it delivers, or null if it does not come within 2 s. */
	private static String lastOfEvents(int count, String... chunks) throws Exception {
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		ATProtocolATx88 protocol = new ATProtocolATx88(new ChunkTransport(chunks),
				(cmd, sub, data) -> events.add((char) cmd + " " + (char) sub + " " + new String(data, StandardCharsets.US_ASCII)));
		protocol.start();
		try {
			String event = null;
			for (int i = 0; i < count; i++) event = events.poll(2, TimeUnit.SECONDS);
			return event;
		} finally {
			protocol.stop();
		}
	}

	@Test
	public void framesParsedRightAfterStartAreDeliveredAndStopRightAfterStartReturns() throws Exception {
		for (int i = 0; i < 20; i++) {
			assertEquals("R e 00004,80", firstEvent("~Re00004,80\r\n"));
			assertEquals("A f 0000", firstEvent("~Af0000\r\n"));
			ATProtocolATx88 protocol = new ATProtocolATx88(new ChunkTransport(), null);
			protocol.start();
			protocol.stop();
		}
	}

	@Test
	public void barcodeEventsAreDeliveredWholeWhenSplitOrHoldingALineBreakOrAfterAnotherFrame() throws Exception {
		assertEquals("e C 0ABCD", firstEvent("~eC0AB", "CD\r\n"));
		assertEquals("e C 0AB\r\nCD", firstEvent("~eC0AB\r\nCD\r\n"));
		assertEquals("e C 0AB\r\nCD", lastOfEvents(2, "~Af0000\r\n~eC0AB\r\nCD\r\n"));
	}
}
