package com.obraro.networks.goldenbluevips188.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.data.NotiProvider;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment5Test {

	@Test
	public void syncReplacesTheTablesAndListsBusinessesAndProducts() throws Exception {
		MainActivity main = AppTestSupport.signedInMain();
		View screen = AppTestSupport.syncMasterData(main);
		assertEquals("기초자료", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(R.id.txt_biz_count_total)).getText().toString());
		assertEquals("3", ((TextView) screen.findViewById(R.id.txt_prod_count_total)).getText().toString());
		List<String> shown = Launcher.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("B0002", "라운지 투", "B0001", "바 원", "0212345678",
				"블루 리저브 450", "블루 위스키 450", "블루 위스키 700")));
		assertEquals("동기화작업을 완료하였습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(((TextView) screen.findViewById(R.id.txt_date)).getText().toString(), new Shared(main).getString("syncdate", ""));
		// a second sync replaces the rows rather than adding to them; each wholesaler keeps its own phone
		AppTestSupport.syncMasterData(main);
		assertEquals("2", ((TextView) screen.findViewById(R.id.txt_biz_count_total)).getText().toString());
		List<String> phones = new ArrayList<>();
		try (Cursor c = main.getContentResolver().query(NotiProvider.WHSA_URI, new String[]{"biz_no", "tel_no"}, null, null, "biz_no")) {
			while (c.moveToNext()) phones.add(c.getString(0) + " " + c.getString(1));
		}
		assertEquals(Arrays.asList("B0001 0223456789", "B0002 0223456789"), phones);
	}
}
