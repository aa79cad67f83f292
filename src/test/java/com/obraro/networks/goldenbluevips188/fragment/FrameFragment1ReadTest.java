/*
 * Covers tag reading on 판매등록 (FrameFragment1) with a reader paired through AppTestSupport. Reading
 * starts with btn_reload and stops with btn_tagstop. The tags are sent with btn_send, and a sent
 * row is cancelled by tapping it and confirming. The text and rows helpers read labels and list
 * rows from the screen field, which each test sets before using them. Each test ends by
 * disconnecting the static reader manager.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launcher;
import stubs.reader.StandInReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment1ReadTest {
	private View screen;

	@After
	public void disconnect() {
		// The manager is static, so it is disconnected here to leave no reader for the next test.
		MainActivity.mManagerBluetooth.DisconnectReader();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private List<List<String>> rows(int id) {
		ListView list = screen.findViewById(id);
		shadowOf(list).populateItems();
		List<List<String>> rows = new ArrayList<>();
		// Each row is returned as the list of its texts, in view order.
		for (int i = 0; i < list.getChildCount(); i++) rows.add(Launcher.texts(list.getChildAt(i)));
		return rows;
	}

	private void tap(int position) {
		ListView list = screen.findViewById(R.id.lvSaveListView);
		// Passing the child view makes the tap go through the list's item click listener; the call
		// returns false when no listener ran, which fails the assert.
		assertTrue(list.performItemClick(list.getChildAt(position), position, position));
	}

	@Test
	public void readTagsOfKnownProductsAreSentAndAnOkResultIsCancelled() throws Exception {
		// P001 serials 1-2 and P002 serial 1 are new, 65 of P001 is registered at B0001, item 123999 is no product
		StandInReader reader = new StandInReader().addTag("3036192F4878900000000001").addTag("3036192F4878904000000001")
				.addTag("3036192F487917C000000001").addTag("3036192F4878900000000002").addTag("3036192F4878900000000065");
		AppTestSupport.pairReader(reader, true);
		MainActivity main = AppTestSupport.signedInMain();
		AppTestSupport.syncMasterData(main);
		screen = AppTestSupport.show(main, R.id.btn_filter, FrameFragment1.TAG);
		AppTestSupport.waitForReaderSetUp();
		AppTestSupport.click(screen, R.id.btn_wdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so 2 picks the third month.
		picker.updateDate(2027, 2, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.pickBusiness(screen, "라운지 투");
		// Waiting for both the agreed 20 and the hidden progress bar makes sure the business has
		// finished loading before any tag is read.
		AppTestSupport.waitFor(() -> "20".equals(text(R.id.txt_capa)) && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		AppTestSupport.click(screen, R.id.btn_reload);
		// One of the five tags is left out of the total, which matches the two product rows of 3
		// and 1 checked below.
		AppTestSupport.waitFor(() -> "4".equals(text(R.id.m_id_count_total)));
		AppTestSupport.click(screen, R.id.btn_tagstop);
		assertEquals(Arrays.asList(Arrays.asList("블루 위스키 450", "3"), Arrays.asList("블루 위스키 700", "1")), rows(R.id.lvListView));

		AppTestSupport.click(screen, R.id.btn_send);
		// confirm answers the send question, and the counts are read only once OK reaches 3.
		AppTestSupport.confirm();
		AppTestSupport.waitFor(() -> "3".equals(text(R.id.m_id_count_ok)));
		// Of the four tags sent, three are new and one was already registered, so OK is 3 and NO
		// is 1. Against the agreed 20, the difference is 3 - 20 = -17 and achievement is 3 / 20 =
		// 15.00 percent.
		assertEquals(Arrays.asList("1", "20", "3", "-17", "15.00"), Arrays.asList(text(R.id.m_id_count_no),
				text(R.id.txt_capa), text(R.id.txt_rfid), text(R.id.txt_qty), text(R.id.txt_achv)));
		// Sent rows are grouped by product and result: the two new tags of one product share an OK
		// row, and the already registered tag gets its own NO row.
		assertEquals(Arrays.asList(Arrays.asList("블루 위스키", "한빛주류", "20261201", "2", "6본", "450", "업소용", "OK"),
				Arrays.asList("블루 위스키", "한빛주류", "20261202", "1", "6본", "700", "업소용", "OK"),
				Arrays.asList("블루 위스키", "한빛주류", "20261101", "1", "6본", "450", "업소용", "NO")), rows(R.id.lvSaveListView));
		// Tapping the NO row only shows why it failed, with nothing to confirm.
		tap(2);
		assertTrue(Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("이미 등록된 태그입니다."));

		// cancelling the row of P001's two tags
		tap(0);
		// Cancelling the two-tag row moves it to NO. OK drops from 3 to 1 and NO rises to 3. RFID
		// becomes 1, the difference 1 - 20 = -19, and achievement 1 / 20 = 5.00 percent.
		AppTestSupport.confirm();
		AppTestSupport.waitFor(() -> "1".equals(text(R.id.m_id_count_ok)));
		assertEquals(Arrays.asList("3", "1", "-19", "5.00", "NO"), Arrays.asList(text(R.id.m_id_count_no),
				text(R.id.txt_rfid), text(R.id.txt_qty), text(R.id.txt_achv), rows(R.id.lvSaveListView).get(0).get(7)));
	}

	@Test
	public void aScreenOpenedBeforeTheFirstSyncCountsTagsWhenShownAgain() throws Exception {
		AppTestSupport.pairReader(new StandInReader().addTag("3036192F4878900000000001").addTag("3036192F4878904000000001"), true);
		MainActivity main = AppTestSupport.signedInMain();
		// The screen is shown and the reader set up before any master data exist.
		screen = AppTestSupport.show(main, R.id.btn_filter, FrameFragment1.TAG);
		AppTestSupport.waitForReaderSetUp();
		// After the sync the screen is shown again from the drawer. screen is not reassigned, so
		// the reads below still go through the view from the first show.
		AppTestSupport.syncMasterData(main);
		AppTestSupport.show(main, R.id.btn_filter, FrameFragment1.TAG);
		AppTestSupport.waitForReaderSetUp();

		AppTestSupport.click(screen, R.id.btn_reload);
		// Both tags belong to known products, so the total reaches 2.
		AppTestSupport.waitFor(() -> "2".equals(text(R.id.m_id_count_total)));
		AppTestSupport.click(screen, R.id.btn_tagstop);
	}

	@Test
	public void withTheServerUnreachableCancellingAndSavingAMemoSayTheyFailed() throws Exception {
		AppTestSupport.pairReader(new StandInReader().addTag("3036192F4878900000000003"), true);
		MainActivity main = AppTestSupport.signedInMain();
		AppTestSupport.syncMasterData(main);
		screen = AppTestSupport.show(main, R.id.btn_filter, FrameFragment1.TAG);
		AppTestSupport.waitForReaderSetUp();
		AppTestSupport.pickBusiness(screen, "바 원");
		// Picking 바 원 is done once its agreed 40 shows and the progress bar is hidden.
		AppTestSupport.waitFor(() -> "40".equals(text(R.id.txt_capa)) && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		AppTestSupport.click(screen, R.id.btn_reload);
		AppTestSupport.waitFor(() -> "1".equals(text(R.id.m_id_count_total)));
		AppTestSupport.click(screen, R.id.btn_tagstop);
		AppTestSupport.click(screen, R.id.btn_send);
		AppTestSupport.confirm();
		AppTestSupport.waitFor(() -> "1".equals(text(R.id.m_id_count_ok)));

		// From here requests cannot reach the server; the finally block restarts it so later tests
		// can use it.
		AppTestSupport.stopServer();
		try {
			// The row is OK before the cancel, so OK staying unchanged afterwards shows that the
			// failed cancel kept it.
			assertEquals("OK", rows(R.id.lvSaveListView).get(0).get(7));
			tap(0);
			AppTestSupport.confirm();
			AppTestSupport.waitFor(() -> "삭제하지 못하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(Arrays.asList("1", "OK"), Arrays.asList(text(R.id.m_id_count_ok), rows(R.id.lvSaveListView).get(0).get(7)));
			((TextView) screen.findViewById(R.id.txt_bigo)).setText("재고 확인");
			AppTestSupport.click(screen, R.id.btn_bigo);
			// Saving a memo fails in the same way and says so in a toast.
			AppTestSupport.waitFor(() -> "메모를 저장하지 못하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppTestSupport.startServer();
		}
	}
}
