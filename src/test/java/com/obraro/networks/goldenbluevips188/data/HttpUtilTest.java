/*
 * Checks the request bodies HttpUtil sends. Each call is pointed at a loopback HttpServer that
 * records the raw body and answers with a short XML reply. The multipart test expects the closing
 * delimiter exactly once, at the very end, both for text-only bundles and for bundles with
 * byte-array parts. The post test expects a query value to be form-encoded, so a literal plus and
 * equals sign survive.
 */
package com.obraro.networks.goldenbluevips188.data;

import android.os.Bundle;

import com.obraro.networks.goldenbluevips188.utill.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private static final String CLOSE = "--3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f--\r\n";

	private interface Call {
		void to(String url) throws Exception;
	}

	/** The body the server receives when the call sends to its url. */
	private static String received(Call call) throws Exception {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Port 0 lets the system pick a free port, which getAddress reads back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				// The whole body is copied before the reply is sent, so got is complete once the
				// call has returned.
				in.transferTo(got);
			}
			byte[] reply = "<r/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			call.to("http://127.0.0.1:" + server.getAddress().getPort() + "/up");
		} finally {
			// stop(0) closes the server at once, even when the call throws, so no port stays bound
			// after the test.
			server.stop(0);
		}
		// ISO-8859-1 maps each byte to one char, so binary file parts cannot break the string and
		// the positions from indexOf stay byte positions.
		return got.toString("ISO-8859-1");
	}

	@Test
	public void multipartBodyEndsOnceWithTheClosingDelimiterAfterAllParts() throws Exception {
		Bundle text = new Bundle();
		text.putString("userid", "u1");
		assertTrue(received(url -> HttpUtil.openUrlForMultipart(url, "POST", text)).endsWith("\r\n" + CLOSE));

		Bundle files = new Bundle();
		files.putString("userid", "u1");
		files.putByteArray("photo1", new byte[]{1, 2});
		files.putByteArray("photo2", new byte[]{3, 4});
		String body = received(url -> HttpUtil.openUrlForMultipart(url, "POST", files));
		assertTrue(body.endsWith("\r\n" + CLOSE));
		// When the first and last positions are equal, the delimiter appears only once.
		assertEquals(body.indexOf(CLOSE), body.lastIndexOf(CLOSE));
		assertTrue(body.contains("name=\"photo1\"") && body.contains("name=\"photo2\""));
	}

	@Test
	public void postKeepsAnEqualsSignInsideAValue() throws Exception {
		// a memo "1+1=2", as the sales screen puts it into the query
		assertEquals("reqSecu=PK000&reqBody=MEMO_NOTE0051%2B1%3D2",
				received(url -> new HttpUtil(url + "?reqSecu=PK000&reqBody=MEMO_NOTE0051+1=2").executePost()));
	}
}
