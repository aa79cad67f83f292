/*
 * Drives four of FrameFragment3's controls against the business server data for a signed-in
 * employee: the month picker, reload, the registered-only toggle and the two sort buttons. It
 * checks the month's totals and the per-business rows after each step, then calls SortBizInfoVo
 * directly on two records that share a name. The helpers only read what the screen shows, so each
 * test must set screen before calling them.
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
import com.obraro.networks.goldenbluevips188.vo.BizInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment3Test {
	private View screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows the list shows, each as its texts. */
	private List<List<String>> rows() {
		// Each row view is built fresh from the adapter with no recycled view, so rows come back
		// in adapter order even if the ListView has laid none of them out.
		ListView list = screen.findViewById(R.id.lvListView);
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) out.add(Launcher.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	private List<String> names() {
		List<String> out = new ArrayList<>();
		// Index 1 is the business name because index 0 holds the row's ordinal number, as in the
		// expected rows.
		for (List<String> row : rows()) out.add(row.get(1));
		return out;
	}

	@Test
	public void loadsTheMonthsProgressWithSumsFiltersUnregisteredAndSorts() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		screen = AppTestSupport.show(main, R.id.btn_filter3, FrameFragment3.TAG);
		AppTestSupport.click(screen, R.id.btn_wdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 10 selects November and the loaded month is
		// 202611.
		picker.updateDate(2026, 10, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pumping lets the dialog's date callback reach the fragment before reload reads the
		// chosen month.
		Launcher.pump(20);
		AppTestSupport.click(screen, R.id.btn_reload);
		// The progress bar going back to GONE marks the end of the load.
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// E1001's businesses in 202611: B0001 two registrations of 40 agreed, B0002 none of 20
		assertEquals(Arrays.asList("2", "60", "2", "-58", "3.33"), Arrays.asList(text(R.id.m_id_count_total),
				text(R.id.txt_ac), text(R.id.txt_rfid), text(R.id.txt_diff), text(R.id.txt_rt)));
		// The totals are the sums of these rows: 20 + 40 = 60 agreed, 0 + 2 = 2 registered, 2 - 60
		// = -58, and 2 / 60 as a percent is 3.33. Per row, 2 / 40 gives 5.00 and 0 / 20 gives
		// 0.00.
		assertEquals(Arrays.asList(Arrays.asList("1", "라운지 투", "마포구", "20", "0", "-20", "0.00"),
				Arrays.asList("2", "바 원", "강남구", "40", "2", "-38", "5.00")), rows());
		// The first press leaves only the row with no registrations, and the second press brings
		// both rows back in their former order.
		AppTestSupport.click(screen, R.id.toggle_regtag);
		assertEquals(Arrays.asList("라운지 투"), names());
		AppTestSupport.click(screen, R.id.toggle_regtag);
		assertEquals(Arrays.asList("라운지 투", "바 원"), names());
		AppTestSupport.click(screen, R.id.btn_biznm_sort);
		assertEquals(Arrays.asList("바 원", "라운지 투"), names());
		// Sorting by area puts 마포구 ahead of 강남구, so the rows come back in the order they had after
		// loading.
		AppTestSupport.click(screen, R.id.btn_area_sort);
		assertEquals(Arrays.asList("마포구", "강남구"), Arrays.asList(rows().get(0).get(2), rows().get(1).get(2)));
	}

	@Test
	public void sortsTwoRowsOfOneNameWhenOneHasNoArea() {
		// b has a name but no SIGUNGU, so the sort has to compare a missing area without throwing,
		// and the two equal names keep a ahead of b.
		BizInfoVo a = new BizInfoVo(), b = new BizInfoVo();
		a.setBIZ_NM("바 원");
		a.setSIGUNGU("강남구");
		b.setBIZ_NM("바 원");
		ArrayList<BizInfoVo> list = new ArrayList<>(Arrays.asList(a, b));
		new FrameFragment3().SortBizInfoVo(list);
		assertEquals(Arrays.asList(a, b), list);
	}
}
