package com.ellevio.lib.util;

import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.util.collections.ByteQueue;
import com.ellevio.lib.util.converts.BitConvert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The byte queue's key search, the length-prefixed hex text and a reply's text. */
public class BytesTest {

	@Test
	public void findKeyFindsHighBytesAndStopsAtTheTailOfAWrappedQueue() throws Exception {
		ByteQueue queue = new ByteQueue();
		byte[] first = new byte[10];
		first[5] = '~';
		queue.enqueue(first);
		queue.dequeue(new byte[10]);
		byte[] wrapping = new byte[queue.getQueueSize() - 8];
		wrapping[wrapping.length - 1] = (byte) 0x80;
		queue.enqueue(wrapping);
		// the queue now runs from slot 10 past the array end to slot 2; slot 5 keeps a stale '~'
		assertEquals(1, queue.findKey(0x80));
		assertEquals(-1, queue.findKey(0, '~'));
	}

	@Test
	public void eaStringStopsAtTheDataItHas() {
		assertEquals("1A", BitConvert.toEAString(new byte[] { (byte) 0x82, 0x1A }, 0, 2));
	}

	@Test
	public void responseTextShowsTheCodeInHex() throws Exception {
		assertEquals("0000, [31 32]", new Response("000012".getBytes("US-ASCII")).toString());
	}
}
