/*
 * Covers 판매조회 (FrameFragment2). open signs in as a given employee, syncs master data if asked and
 * shows the screen. load picks a start date, an end date and a business, then reloads. row and
 * sums read the list and the summary labels. The tests check rows grouped by date with their sums
 * and a delete after a question. They also check the toast and picker shown when no business is
 * chosen, and, with the server stopped, a failed delete and a tap made during a reload.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.utill.Shared;
import com.obraro.networks.goldenbluevips188.view.DialogSearchBizFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.Launcher;

import static com.obraro.networks.goldenbluevips188.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment2Test {
	private MainActivity main;
	private View screen;

	/** Signs in as empNo, syncs its businesses through 기초자료 if asked, and opens 판매조회 from the drawer. */
	private void open(String empNo, boolean sync) throws Exception {
		main = AppTestSupport.signedInMain();
		// empno is set after sign-in and before the sync, so the sync runs under empNo.
		new Shared(main).setString("empno", empNo);
		if (sync) AppTestSupport.syncMasterData(main);
		screen = AppTestSupport.show(main, R.id.btn_filter2, FrameFragment2.TAG);
	}

	/** Picks the dates yyyyMMdd with the screen's date pickers and the business by name, then loads (IF_GB_007). */
	private void load(String bizName, int from, int to) throws Exception {
		int[] buttons = {R.id.btn_sdate, R.id.btn_edate}, dates = {from, to};
		for (int i = 0; i < 2; i++) {
			AppTestSupport.click(screen, buttons[i]);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// dates[i] is yyyyMMdd: dividing by 10000 gives the year, / 100 % 100 gives the month,
			// made zero-based with - 1, and % 100 gives the day.
			picker.updateDate(dates[i] / 10000, dates[i] / 100 % 100 - 1, dates[i] % 100);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Launcher.pump(20);
		}
		AppTestSupport.pickBusiness(screen, bizName);
		assertEquals(bizName, text(screen, R.id.txt_cname));
		reload();
	}

	private void reload() throws Exception {
		AppTestSupport.click(screen, R.id.btn_reload);
		// The load is done once the progress bar is hidden again.
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/** The texts a row of the list shows (the date only on the first row of a date). */
	private List<String> row(int position) {
		ListView list = screen.findViewById(R.id.lvSaveListView);
		// getView is called directly, so any position can be read whether or not it is laid out.
		return Launcher.texts(list.getAdapter().getView(position, null, list));
	}

	/** 약정, RFID, 차이, 달성률, OK and NO counts. */
	private List<String> sums() {
		return Arrays.asList(text(screen, R.id.txt_capa), text(screen, R.id.txt_rfid), text(screen, R.id.txt_qty),
				text(screen, R.id.txt_achv), text(screen, R.id.m_id_count_ok), text(screen, R.id.m_id_count_no));
	}

	@Test
	public void loadsTheSalesOfTheRangeGroupedByDateWithTheirSums() throws Exception {
		open("E1001", true);
		load("바 원", 20261101, 20261201);
		// B0001: two P001 tags on 20261110 (one row of 2) and one P002 tag on 20261201, against 40 agreed
		assertEquals(2, ((ListView) screen.findViewById(R.id.lvSaveListView)).getCount());
		// There is one row per date. The 2 + 1 = 3 registrations against 40 agreed give -37 and 3
		// / 40 = 7.50 percent, with all 3 OK and none NO.
		assertEquals(Arrays.asList("처리일자 : 2026.11.10", "블루 위스키", "한빛주류", "2", "6", "450", "업소용", "OK"), row(0));
		assertEquals(Arrays.asList("처리일자 : 2026.12.01", "블루 위스키", "한빛주류", "1", "6", "700", "업소용", "OK"), row(1));
		assertEquals(Arrays.asList("40", "3", "-37", "7.50", "3", "0"), sums());
	}

	@Test
	public void tappingARegisteredRowDeletesItAfterAskingAndTheSumsFollow() throws Exception {
		// B0003's registration of 20261202 (SL_INST_ID 1004) is deleted by this test alone
		open("E1002", true);
		load("클럽 쓰리", 20261202, 20261202);
		// One registration against 30 agreed gives 1 - 30 = -29 and 1 / 30 = 3.33 percent.
		assertEquals(Arrays.asList("30", "1", "-29", "3.33", "1", "0"), sums());
		ListView list = screen.findViewById(R.id.lvSaveListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("등록된 내용을 삭제하시겠습니까?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		AppTestSupport.confirm();
		// The NO count reaching 1 marks the end of the delete.
		AppTestSupport.waitFor(() -> sums().get(5).equals("1"));
		// The deleted registration moves from OK to NO, so RFID drops to 0, the difference to -30
		// and achievement to 0.00.
		assertEquals(Arrays.asList("30", "0", "-30", "0.00", "0", "1"), sums());
		assertEquals("NO", row(0).get(row(0).size() - 1));
		// a row that is not OK only shows its result
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("삭제됨", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		// After a reload the deleted registration is no longer listed, so the list is empty and
		// RFID reads 0.
		reload();
		assertEquals(0, list.getCount());
		assertEquals("0", text(screen, R.id.txt_rfid));
	}

	@Test
	public void loadingWithNoBusinessAsksForOne() throws Exception {
		// Without a sync no business is chosen, so a reload must show the toast and open the
		// business picker.
		open("E1001", false);
		AppTestSupport.click(screen, R.id.btn_reload);
		assertEquals("업소선택을 먼저 하셔야 합니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSearchBizFragment);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withTheServerUnreachableADeleteSaysItFailedAndTheRowsStayTappableWhileAReloadRuns() throws Exception {
		open("E1001", true);
		load("바 원", 20261101, 20261201);
		ListView list = screen.findViewById(R.id.lvSaveListView);
		// Stopping the server makes the delete fail. The finally block restores both the AsyncTask
		// executor and the server for later tests.
		AppTestSupport.stopServer();
		try {
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			AppTestSupport.confirm();
			AppTestSupport.waitFor(() -> "삭제하지 못하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
			// The failed delete leaves the row OK.
			assertEquals("OK", row(0).get(row(0).size() - 1));
			// the reload's background work runs at once, and the shown row is tapped before its onPostExecute
			shadowOf(list).populateItems();
			// With Runnable::run as the executor, the background part finishes inside the click
			// call itself.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			AppTestSupport.click(screen, R.id.btn_reload);
			// The tap on the old row must still be handled and return true.
			assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
			AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			// The reload cannot reach the server, and it ends with an empty list.
			assertEquals(0, list.getCount());
		} finally {
			ShadowPausedAsyncTask.reset();
			AppTestSupport.startServer();
		}
	}
}
