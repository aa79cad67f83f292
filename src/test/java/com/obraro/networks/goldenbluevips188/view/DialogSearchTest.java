/*
 * Shows the business, key-man and event search dialogs after a master data sync. For each one it
 * checks that the list is still empty once the search's background part has finished, and is
 * filled only after the main looper runs. It also checks that DialogListSelectView returns the
 * content text it was given.
 */
package com.obraro.networks.goldenbluevips188.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogSearchTest {

	@Test
	public void searchesFillTheirListsOnlyOnTheMainThread() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		AppTestSupport.syncMasterData(main);
		DialogSearchBizFragment bizs = new DialogSearchBizFragment(main);
		DialogSearchKeyManFragment keyMen = new DialogSearchKeyManFragment(main);
		keyMen.setContent("B0001");
		DialogSearchEventFragment events = new DialogSearchEventFragment(main);
		// The event search needs both a business and a year-month before it is shown.
		events.setContent("B0001", "202612");
		for (Dialog dialog : Arrays.asList(bizs, keyMen, events)) {
			// the search starts as the dialog shows; its background part has ended once the task after it runs
			dialog.show();
			CountDownLatch searched = new CountDownLatch(1);
			// This task queues behind the search on the serial executor, so when it counts down,
			// the search's background part has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
			assertTrue(searched.await(10, TimeUnit.SECONDS));
			ListView list = dialog.findViewById(R.id.lvListView);
			// The count is read before the main looper runs the search's result.
			int before = list.getAdapter().getCount();
			AppTestSupport.waitFor(() -> dialog.findViewById(R.id.progress_box).getVisibility() == View.GONE);
			// Zero here shows the results reach the adapter only through the main thread.
			assertEquals(0, before);
			// E1001's two businesses, B0001's key man, B0001's events EV01 and EV02 of 202612
			assertEquals(dialog == keyMen ? 1 : 2, list.getCount());
		}
	}

	@Test
	public void listSelectViewShowsItsContent() throws Exception {
		DialogListSelectView view = new DialogListSelectView(AppTestSupport.signedInMain());
		view.setContentText("내용");
		assertEquals("내용", view.getContentText());
	}
}
