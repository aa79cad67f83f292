/*
 * Drives FrameFragment4's month-range screen. It picks a start and an end month in DialogPickerYM,
 * reloads, and checks the summed totals, each business's row and the payment details that a row
 * tap opens. A second test stops the server, runs a reload's background part at once, and taps a
 * row that is still shown before the reload's result lands. Each test must assign screen before
 * calling pickMonth.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.view.DialogPickerYM;
import com.obraro.networks.goldenbluevips188.view.DialogSearchDdlFragment;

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
public class FrameFragment4Test {
	private View screen;

	/** Steps the DialogPickerYM that the button opens to the year and month with its +/- buttons and confirms. */
	private void pickMonth(int button, int year, int month) {
		AppTestSupport.click(screen, button);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof DialogPickerYM);
		View root = picker.getWindow().getDecorView();
		// The year label ends in 년. Stripping it gives the number to step toward, pressing plus
		// while below the target and minus while above it.
		for (int y; (y = Integer.parseInt(text(root, R.id.tv_year).replace("년", ""))) != year; )
			AppTestSupport.click(root, y < year ? R.id.btn_year_plus : R.id.btn_year_minus);
		while (!text(root, R.id.tv_month).equals(month + "월")) AppTestSupport.click(root, R.id.btn_month_plus);
		AppTestSupport.confirm();
	}

	private List<String> row(ListView list, int position) {
		return Launcher.texts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void loadsTheClosingOfTheMonthRangeAndTheRowsPaymentDetails() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		screen = AppTestSupport.show(main, R.id.btn_filter4, FrameFragment4.TAG);
		pickMonth(R.id.btn_sdate, 2026, 10);
		pickMonth(R.id.btn_edate, 2026, 11);
		// The two labels together show the chosen range in the picker's year-month form.
		assertEquals("2026년 10월 ~ 2026년 11월", text(screen, R.id.txt_wdate) + " ~ " + text(screen, R.id.txt_edate));
		AppTestSupport.click(screen, R.id.btn_reload);
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// two months of E1001's businesses: B0001 50/40 a month, 2 registered, 3 otherwise, paid 150000; B0002 30/20, nothing
		assertEquals(Arrays.asList("1", "160", "120", "2", "3", "5", "4.17%", "150000"), Arrays.asList(text(screen, R.id.m_id_count_total),
				text(screen, R.id.txt_capa), text(screen, R.id.txt_ac), text(screen, R.id.txt_rfid), text(screen, R.id.txt_sugi),
				text(screen, R.id.txt_res), text(screen, R.id.txt_ms), text(screen, R.id.txt_money)));
		// Each row covers two months: 50 × 2 = 100 capacity, 40 × 2 = 80 agreed, 2 + 3 = 5, and 5
		// / 80 = 6.25%. The totals add both rows, giving 160, 120 and 5 / 120 = 4.17%.
		ListView list = screen.findViewById(R.id.lvListView);
		assertEquals(Arrays.asList("1", "바 원", "100", "80", "2", "3", "5", "6.25%", "150000"), row(list, 0));
		assertEquals(Arrays.asList("2", "라운지 투", "60", "40", "0", "0", "0", "0.00%", "0"), row(list, 1));
		// Tapping the row with a payment opens DialogSearchDdlFragment, whose list holds that one
		// payment.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof DialogSearchDdlFragment);
		ListView pays = details.findViewById(R.id.lvListView);
		assertEquals(1, pays.getCount());
		assertEquals(Arrays.asList("K01", "지급완료", "20261130"), row(pays, 0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("상세내역이 없습니다.", ShadowToast.getTextOfLatestToast());
		// A row with no payment only toasts, and the latest dialog is still the details dialog, so
		// no new dialog opened.
		assertEquals(details, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withTheServerUnreachableTheRowsStayTappableWhileAReloadRuns() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		screen = AppTestSupport.show(main, R.id.btn_filter4, FrameFragment4.TAG);
		pickMonth(R.id.btn_sdate, 2026, 12);
		pickMonth(R.id.btn_edate, 2026, 12);
		AppTestSupport.click(screen, R.id.btn_reload);
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		ListView list = screen.findViewById(R.id.lvListView);
		// populateItems lays out the child views so that getChildAt(1) has a view to tap.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		// With the server down, the coming reload fails.
		AppTestSupport.stopServer();
		try {
			// the reload's background work runs at once, and the shown row is tapped before its onPostExecute
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			AppTestSupport.click(screen, R.id.btn_reload);
			// The tap lands while the list still holds the old rows. The second row has no
			// payment, so the tap answers with the toast.
			assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
			assertEquals("상세내역이 없습니다.", ShadowToast.getTextOfLatestToast());
			AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			// The failed reload leaves the list empty once its result is applied.
			assertEquals(0, list.getCount());
		} finally {
			// Restoring the executor and restarting the server in finally means later tests run
			// with both as usual, even if an assertion here fails.
			ShadowPausedAsyncTask.reset();
			AppTestSupport.startServer();
		}
	}
}
