/*
 * Covers sign-in on LoginActivity. Good credentials finish the screen, start MainActivity and
 * store the employee number under "empno". A wrong password keeps the screen open and shows the
 * server's message both in txt_msg and in a toast. An empty password is refused at once. Every
 * test goes through signIn, which types into edt_id and edt_pwd and clicks btn_login.
 */
package com.obraro.networks.goldenbluevips188.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.AppTestSupport;
import com.obraro.networks.goldenbluevips188.R;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		// startServer runs before the activity is built, so each sign-in here has a server to
		// answer it.
		AppTestSupport.startServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void signIn(String id, String pwd) {
		((EditText) login.findViewById(R.id.edt_id)).setText(id);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(pwd);
		AppTestSupport.click(login, R.id.btn_login);
	}

	@Test
	public void goodCredentialsOpenMainWithTheEmployeesName() throws Exception {
		signIn("E1001", "1234");
		// Success is seen as the screen finishing, and only then is the started intent read.
		AppTestSupport.waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("E1001", new Shared(login).getString("empno", ""));
		// MainActivity is built from the intent login started, so the greeting must come from what
		// this sign-in produced.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("홍길동님 반갑습니다.", ((TextView) main.findViewById(R.id.txt_user_name)).getText().toString());
	}

	@Test
	public void wrongPasswordStaysWithTheServersMessage() throws Exception {
		TextView msg = login.findViewById(R.id.txt_msg);
		signIn("E1001", "9999");
		// txt_msg is empty until the reply is shown, so its first text marks the end of the
		// request.
		AppTestSupport.waitFor(() -> msg.length() > 0);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(ShadowToast.getTextOfLatestToast(), msg.getText().toString());
		assertTrue(msg.getText().toString().contains("비밀번호"));
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
		signIn("E1001", "");
		// This is checked right after the click with no wait, so the refusal has to happen during
		// the click itself. The enabled button shows that the screen is left ready for another
		// try.
		assertEquals(login.getString(R.string.login_msg_no_pwd), ((TextView) login.findViewById(R.id.txt_msg)).getText().toString());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
	}
}
