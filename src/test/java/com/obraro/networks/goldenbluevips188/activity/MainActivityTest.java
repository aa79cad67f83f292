/*
 * Checks the drawer of MainActivity. Each of the seven drawer buttons must set the title and leave
 * only its own fragment visible. Both the end button and the back key on the open drawer must ask
 * before the app closes. The three arrays in the first test line up by index, so a new screen
 * needs an entry in each of them.
 */
package com.obraro.networks.goldenbluevips188.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment1;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment2;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment3;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment4;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment5;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment6;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment7;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = AppTestSupport.signedInMain();
	}

	@Test
	public void drawerOpensEachScreenUnderItsTitle() throws Exception {
		int[] buttons = {R.id.btn_filter, R.id.btn_filter2, R.id.btn_filter3, R.id.btn_filter4, R.id.btn_filter5, R.id.btn_filter6, R.id.btn_filter7};
		String[] titles = {"판매등록", "판매조회", "진행조회", "마감조회", "기초자료", "환경설정", "태그추적"};
		String[] tags = {FrameFragment1.TAG, FrameFragment2.TAG, FrameFragment3.TAG, FrameFragment4.TAG, FrameFragment5.TAG, FrameFragment6.TAG, FrameFragment7.TAG};
		// The buttons are clicked in turn on one activity, so each step also proves that the
		// previous screen was hidden.
		for (int i = 0; i < buttons.length; i++) {
			AppTestSupport.click(main, buttons[i]);
			Launcher.pump(50);
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
			List<String> shown = new ArrayList<>();
			// The tags of all visible fragments are joined with commas, so a second visible
			// fragment adds an extra tag and fails the match.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown.add(f.getTag());
			assertEquals(tags[i], String.join(",", shown));
		}
	}

	@Test
	public void endAndBackOnTheOpenDrawerAskBeforeClosingTheApp() throws Exception {
		AppTestSupport.click(main, R.id.btn_end);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("앱을 종료하시겠습니까?", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		// bt_right closes the question without finishing the activity.
		assertTrue(ask.findViewById(R.id.bt_right).performClick());
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		// the drawer is open when the screen starts
		main.onBackPressed();
		// Back must raise a new dialog rather than bring back the one dismissed above.
		assertNotSame(ask, ShadowDialog.getLatestDialog());
		// Confirming this second question is what finishes the activity.
		AppTestSupport.confirm();
		assertTrue(main.isFinishing());
	}
}
