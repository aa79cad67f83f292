/*
 * Covers the business side of the 판매등록 screen without a reader. open signs in, syncs master data
 * if asked, shows FrameFragment1 and picks a date in its DatePickerDialog. pickBusiness chooses a
 * business in DialogSearchBizFragment, and rows waits for the latest dialog's list to hold a text
 * before reading all of the dialog's texts. The tests check the business details and the day's
 * sums, the key-man and event dialogs, and a saved memo. They also check that each action that
 * needs a business asks for one first.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.view.DialogSearchBizFragment;
import com.obraro.networks.goldenbluevips188.view.DialogSearchEventFragment;
import com.obraro.networks.goldenbluevips188.view.DialogSearchKeyManFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.Launcher;

import static com.obraro.networks.goldenbluevips188.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment1Test {
	private View screen;

	/** Signs in, syncs 기초자료 if asked, opens 판매등록 from the drawer and picks the date. */
	private void open(boolean sync, int year, int month, int day) throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		if (sync) AppTestSupport.syncMasterData(main);
		screen = AppTestSupport.show(main, R.id.btn_filter, FrameFragment1.TAG);
		AppTestSupport.click(screen, R.id.btn_wdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is passed as 1 to 12 and made zero-based here, so a month of 11 shows as 11월.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launcher.pump(50);
	}

	/** Waits for the dialog that shows last to list a row with the text and returns the dialog's texts; taps the row if asked. */
	private static List<String> rows(String text, boolean tap) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lvListView);
		// Waiting for the text means the rows are in place before the dialog's texts are read.
		AppTestSupport.waitFor(() -> Launcher.texts(list).contains(text));
		// The texts are taken from the whole decor view, so labels outside the list count too.
		// They are taken before any tap closes the dialog.
		List<String> shown = Launcher.texts(dialog.getWindow().getDecorView());
		for (int i = 0; tap && i < list.getChildCount(); i++) {
			if (Launcher.texts(list.getChildAt(i)).contains(text)) {
				// Each matching row is tapped, and the dialog must close with that tap.
				assertTrue(list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i)));
				assertFalse(dialog.isShowing());
			}
		}
		return shown;
	}

	/** Picks the business in DialogSearchBizFragment and waits for the day's sums and memo (IF_GB_011). */
	private void pickBusiness(String name) throws Exception {
		AppTestSupport.click(screen, R.id.btn_search);
		// The search button must open the business picker itself and not some other dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSearchBizFragment);
		rows(name, true);
		// The hidden progress bar marks the end of loading the day's sums and memo.
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void pickingDateAndBusinessShowsItsDetailsKeyManAndTheDaysSums() throws Exception {
		open(true, 2026, 11, 10);
		assertEquals("2026년 11월 10일", text(screen, R.id.txt_wdate));
		// Picking 바 원 fills in its name, address, telephone and key man. With the date already
		// picked it also shows the day's sums: 2 registrations against 40 agreed give 2 - 40 = -38
		// and 2 / 40 = 5.00 percent.
		pickBusiness("바 원");
		assertEquals(Arrays.asList("바 원", "서울특별시 강남구 테헤란로 1", "02-1234-5678", "이지배"), Arrays.asList(text(screen, R.id.txt_cname),
				text(screen, R.id.txt_addr), text(screen, R.id.txt_tel), text(screen, R.id.txt_keyman)));
		// B0001 has two registrations on 20261110 against an agreed quantity of 40
		assertEquals(Arrays.asList("40", "2", "-38", "5.00"), Arrays.asList(text(screen, R.id.txt_capa),
				text(screen, R.id.txt_rfid), text(screen, R.id.txt_qty), text(screen, R.id.txt_achv)));
	}

	@Test
	public void keyManButtonListsTheBusinessesKeyMen() throws Exception {
		open(true, 2026, 12, 1);
		pickBusiness("바 원");
		AppTestSupport.click(screen, R.id.btn_keyman);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSearchKeyManFragment);
		// Without a tap the dialog stays open. Only 이지배's phone and account texts are expected,
		// and 정실장 must not appear.
		List<String> shown = rows("이지배", false);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("01099998888", "12345678901", "국민", "계좌")));
		assertFalse(shown.contains("정실장"));
	}

	@Test
	public void capaButtonListsTheMonthsEventItems() throws Exception {
		open(true, 2026, 12, 1);
		pickBusiness("바 원");
		AppTestSupport.click(screen, R.id.btn_capa);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSearchEventFragment);
		// Waiting for 38000 means the second event's row has loaded.
		List<String> shown = rows("38000", false);
		// EV01 (P001, 24 at 25000) and EV02 (P002, 12 at 38000)
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("블루 위스키", "450", "24", "25000", "700", "12")));
		// The month must have exactly two event items.
		assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvListView)).getCount());
	}

	@Test
	public void savedMemoShowsWhenTheBusinessIsPickedAgain() throws Exception {
		open(true, 2026, 12, 1);
		pickBusiness("라운지 투");
		TextView memo = screen.findViewById(R.id.txt_bigo);
		// nanoTime makes the note unique, so a memo saved by an earlier run cannot pass the check.
		String note = "재고 확인 " + System.nanoTime();
		memo.setText(note);
		AppTestSupport.click(screen, R.id.btn_bigo);
		AppTestSupport.waitFor(() -> "메모를 저장하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// The field is cleared, so the note can only come back by picking the business again.
		memo.setText("");
		pickBusiness("라운지 투");
		assertEquals(note, memo.getText().toString());
	}

	@Test
	public void withoutABusinessTheButtonsAskForOne() throws Exception {
		open(false, 2026, 12, 1);
		// Whatever dialog is latest after opening must still be latest after the key-man and capa
		// clicks, so neither click may open a dialog of its own.
		Dialog picker = ShadowDialog.getLatestDialog();
		AppTestSupport.click(screen, R.id.btn_keyman);
		AppTestSupport.click(screen, R.id.btn_capa);
		assertEquals(picker, ShadowDialog.getLatestDialog());
		((TextView) screen.findViewById(R.id.txt_bigo)).setText("메모");
		AppTestSupport.click(screen, R.id.btn_bigo);
		assertEquals("업소를 선택하세요.", ShadowToast.getTextOfLatestToast());
		AppTestSupport.click(screen, R.id.btn_send);
		assertEquals("업소선택을 먼저 하셔야 합니다.", ShadowToast.getTextOfLatestToast());
		// Sending without a business opens the business picker as well as showing the toast.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSearchBizFragment);
	}
}
