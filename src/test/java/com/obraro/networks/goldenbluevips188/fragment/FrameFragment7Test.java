/*
 * Tests FrameFragment7's tag reading with a StandInReader paired before the screen opens. Each
 * press of the read button adds one tag's row on top, and the rows are filled by product and
 * shipment look-ups after the master data sync. Tapping a row looks it up again, and the delete
 * button empties the list. A tag matching no product adds no row, and an unshipped tag shows its
 * id. The reader connection is closed after each test.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.view.View;
import android.widget.ListView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launcher;
import stubs.reader.StandInReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment7Test {
	private View screen;

	@After
	public void disconnect() {
		// mManagerBluetooth is static, so an open reader connection would otherwise carry into the
		// next test.
		MainActivity.mManagerBluetooth.DisconnectReader();
	}

	/** Syncs 기초자료, opens 태그추적 connected to the saved stand-in reader, and waits for the reader's set-up. */
	private void open(StandInReader reader) throws Exception {
		AppTestSupport.pairReader(reader, true);
		MainActivity main = AppTestSupport.signedInMain();
		// Syncing first fills the product tables that the rows' look-ups read.
		AppTestSupport.syncMasterData(main);
		screen = AppTestSupport.show(main, R.id.btn_filter7, FrameFragment7.TAG);
		AppTestSupport.waitForReaderSetUp();
	}

	/** Reads with 읽기 until a row is added, waits for the rows' look-ups and returns the rows' texts. */
	private List<List<String>> read(int rows) throws Exception {
		AppTestSupport.click(screen, R.id.btn_tagread);
		ListView list = screen.findViewById(R.id.lvListView);
		// The read button becoming visible again marks the end of the read.
		AppTestSupport.waitFor(() -> list.getCount() == rows && screen.findViewById(R.id.btn_tagread).getVisibility() == View.VISIBLE);
		return shown();
	}

	private List<List<String>> shown() throws Exception {
		ListView list = screen.findViewById(R.id.lvListView);
		List<List<String>> texts = new ArrayList<>();
		AppTestSupport.waitFor(() -> {
			// Child views are laid out again on each pass, so rows whose look-up just finished are
			// rebuilt with their new texts.
			shadowOf(list).populateItems();
			texts.clear();
			for (int i = 0; i < list.getChildCount(); i++) texts.add(Launcher.texts(list.getChildAt(i)));
			// Polling stops once no row still shows the 검색중... placeholder.
			return !texts.toString().contains("검색중...");
		});
		return texts;
	}

	@Test
	public void eachReadAddsTheNextTagOnTopWithItsShipmentAndARowTapLooksItUpAgain() throws Exception {
		StandInReader reader = new StandInReader().addTag("3036192F4878900000000004");
		open(reader);
		// The product code is shown split over two lines.
		List<String> first = Arrays.asList("1", "88012341\n23456004", "20261201", "한빛주류");
		assertEquals(Arrays.asList(first), read(1));
		reader.addTag("3036192F4878904000000002");
		// The newer tag's row is numbered 2 and sits above the first row.
		assertEquals(Arrays.asList(Arrays.asList("2", "88012341\n23457002", "20261202", "한빛주류"), first), read(2));

		ListView list = screen.findViewById(R.id.lvListView);
		assertTrue(list.getChildAt(1).performClick());
		shadowOf(list).populateItems();
		// Tapping a row sets its date and seller columns to 검색중... until the new look-up finishes
		// with the same texts.
		assertEquals(Arrays.asList("검색중...", "검색중..."), Launcher.texts(list.getChildAt(1)).subList(2, 4));
		assertEquals(first, shown().get(1));

		AppTestSupport.click(screen, R.id.btn_delete);
		// Delete empties the list.
		assertEquals(0, list.getCount());
	}

	@Test
	public void aTagOfNoProductIsSkippedAndAnUnshippedTagShowsItsId() throws Exception {
		open(new StandInReader().addTag("3036192F487917C000000001").addTag("3036192F4878900000000099"));
		// Two tags are held but only one row appears because the first tag matches no product. The
		// second tag has no shipment, so the second and third columns show - and the last shows
		// the tag id.
		assertEquals(Arrays.asList(Arrays.asList("1", "-", "-", "3036192F4878\n900000000099")), read(1));
	}
}
