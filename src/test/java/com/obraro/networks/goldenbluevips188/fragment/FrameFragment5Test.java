/*
 * Checks FrameFragment5's master-data sync through the app's content provider tables and the
 * stored syncdate. A good sync fills the business, wholesaler, key-man and product tables, and a
 * second sync replaces their rows. A failing server leaves the tables and syncdate untouched and
 * shows two failure toasts. A sync still queued when its activity is destroyed is still stored in
 * full. The failure tests take over the server's port and restore it in finally.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment5Test {

	@Test
	public void syncReplacesTheTablesAndListsBusinessesAndProducts() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		// syncMasterData returns the sync screen, whose labels the asserts below read.
		View screen = AppTestSupport.syncMasterData(main);
		assertEquals("기초자료", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
		// Two businesses and three products are what the server data holds.
		assertEquals("2", ((TextView) screen.findViewById(R.id.txt_biz_count_total)).getText().toString());
		assertEquals("3", ((TextView) screen.findViewById(R.id.txt_prod_count_total)).getText().toString());
		List<String> shown = Launcher.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("B0002", "라운지 투", "B0001", "바 원", "0212345678",
				"블루 리저브 450", "블루 위스키 450", "블루 위스키 700")));
		assertEquals("동기화작업을 완료하였습니다.", ShadowToast.getTextOfLatestToast());
		// The sync stores the same date it shows in txt_date under syncdate.
		assertEquals(((TextView) screen.findViewById(R.id.txt_date)).getText().toString(), new Shared(main).getString("syncdate", ""));
		// a second sync replaces the rows rather than adding to them; each wholesaler keeps its own phone
		AppTestSupport.syncMasterData(main);
		// The count stays at 2 after the second sync instead of doubling.
		assertEquals("2", ((TextView) screen.findViewById(R.id.txt_biz_count_total)).getText().toString());
		List<String> phones = new ArrayList<>();
		// Sorting by biz_no makes the phone list's order fixed for the comparison.
		try (Cursor c = main.getContentResolver().query(NotiProvider.WHSA_URI, new String[]{"biz_no", "tel_no"}, null, null, "biz_no")) {
			while (c.moveToNext()) phones.add(c.getString(0) + " " + c.getString(1));
		}
		assertEquals(Arrays.asList("B0001 0223456789", "B0002 0223456789"), phones);
	}

	private static int rows(Uri table) {
		// Counts every row of the table through the app's content resolver, with no projection,
		// selection or ordering.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void aFailedSyncKeepsTheTablesAndSaysSoInsteadOfSuccess() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		View screen = AppTestSupport.syncMasterData(main);
		Shared shared = new Shared(main);
		// Setting syncdate to a known value shows whether a failed sync overwrites it.
		shared.setString("syncdate", "before");
		// A one-element array lets the handler lambda read a reply that the loop changes.
		String[] reply = {""};
		// a server in the stand-in's place answers each request with reply[0]
		AppTestSupport.stopServer();
		// The server binds the loopback port the app sends to, which is stub.port or 18081.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port", 18081)), 0);
		server.createContext("/", ex -> {
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer to send no body, which covers the empty reply.
			// Otherwise the exact byte count is sent.
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// an empty reply (the parser's TC) and a reply that ends before its count
			for (String r : new String[]{"", "MBL_NO000RSL_CD003E01RSL_MSG005ERRORML000"}) {
				reply[0] = r;
				// Resetting first means the toast count covers only this round.
				ShadowToast.reset();
				AppTestSupport.click(screen, R.id.btn_sync);
				AppTestSupport.confirm();
				AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
				// The counts 2, 2, 2, 3 are those the first sync stored, so the failed sync
				// changed no table.
				assertEquals(Arrays.asList(2, 2, 2, 3), Arrays.asList(rows(NotiProvider.BIZ_URI), rows(NotiProvider.WHSA_URI),
						rows(NotiProvider.KEY_MAN_URI), rows(NotiProvider.PRD_URI)));
				assertEquals("2", AppTestSupport.text(screen, R.id.txt_biz_count_total));
				// Exactly two toasts, one failure message each for businesses and products, and no
				// success message.
				assertEquals(2, ShadowToast.shownToastCount());
				assertTrue(ShadowToast.showedToast("업소정보 동기화작업을 완료하지 못했습니다."));
				assertTrue(ShadowToast.showedToast("제품정보 동기화작업을 완료하지 못하였습니다."));
				assertEquals("before", shared.getString("syncdate", ""));
			}
		} finally {
			server.stop(0);
			AppTestSupport.startServer();
		}
	}

	@Test
	public void aSyncStillWaitingForItsReplyWhenTheAppIsLeftIsStoredWhole() throws Exception {
		AppTestSupport.signedInMain();
		// The sync runs in a fresh MainActivity that the test can pause, stop and destroy while
		// the sync waits.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		View screen = AppTestSupport.show(app.get(), R.id.btn_filter5, FrameFragment5.TAG);
		Shared shared = new Shared(app.get());
		// the sync's requests wait until the app has been left
		CountDownLatch left = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every task
		// queued after it, including the sync's.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			AppTestSupport.click(screen, R.id.btn_sync);
			AppTestSupport.confirm();
			// The activity is fully destroyed while the sync's requests are still queued.
			app.pause().stop().destroy();
		} finally {
			// Releasing the latch in finally keeps the serial executor from staying blocked if a
			// step above throws.
			left.countDown();
		}
		// syncdate turning non-empty marks the end of the sync, after which all four tables are
		// full.
		AppTestSupport.waitFor(() -> shared.getString("syncdate", "").length() > 0);
		assertEquals(Arrays.asList(2, 2, 2, 3), Arrays.asList(rows(NotiProvider.BIZ_URI), rows(NotiProvider.WHSA_URI),
				rows(NotiProvider.KEY_MAN_URI), rows(NotiProvider.PRD_URI)));
	}
}
