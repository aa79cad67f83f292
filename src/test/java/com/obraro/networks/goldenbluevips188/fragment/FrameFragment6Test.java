/*
 * Opens FrameFragment6 with a stored sign-in and checks the employee, phone and id it shows. It
 * then checks that logout first asks, and only on confirmation clears the stored id, password and
 * auto-login, starts LoginActivity and finishes MainActivity.
 */
package com.obraro.networks.goldenbluevips188.fragment;

import android.view.View;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.activity.LoginActivity;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameFragment6Test {

	@Test
	public void showsTheEmployeeAndLogoutAsksThenForgetsTheSignInAndOpensLogin() throws Exception {
		// the number the splash screen stores from the phone
		SettingInfo.setPhoneNumber(RuntimeEnvironment.getApplication(), "01012345678");
		MainActivity main = AppTestSupport.signedInMain();
		Shared shared = new Shared(main);
		// These stored sign-in values exist so their clearing after logout can be seen.
		shared.setString("userid", "E1001");
		shared.setString("userpwd", "1234");
		shared.setBoolean("autologin", true);
		AppTestSupport.click(main, R.id.btn_filter6);
		// Pumping lets the fragment transaction commit so findFragmentByTag returns it with a
		// view.
		Launcher.pump(100);
		View screen = main.getSupportFragmentManager().findFragmentByTag(FrameFragment6.TAG).getView();
		assertEquals(Arrays.asList("홍길동", "01012345678", "E1001", "버전(TEST) : 1.2.1"), Arrays.asList(
				((TextView) screen.findViewById(R.id.txt_name)).getText().toString(), ((TextView) screen.findViewById(R.id.txt_tel)).getText().toString(),
				((TextView) screen.findViewById(R.id.txt_enum)).getText().toString(), ((TextView) screen.findViewById(R.id.txt_ver)).getText().toString()));
		AppTestSupport.click(screen, R.id.btn_logout);
		assertEquals("로그아웃 하시겠습니까?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		// Showing the question alone clears nothing.
		assertEquals("E1001", shared.getString("userid", ""));
		AppTestSupport.confirm();
		// The defaults "-" here and true below show that the keys now hold an empty string and
		// false rather than being missing.
		assertEquals(Arrays.asList("", ""), Arrays.asList(shared.getString("userid", "-"), shared.getString("userpwd", "-")));
		assertFalse(shared.getBoolean("autologin", true));
		assertEquals(LoginActivity.class.getName(), AppTestSupport.screenOf(main));
		assertTrue(main.isFinishing());
	}
}
