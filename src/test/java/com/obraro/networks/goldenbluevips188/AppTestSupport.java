package com.obraro.networks.goldenbluevips188;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obraro.networks.goldenbluevips188.activity.LoginActivity;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;

import stubs.Launcher;
import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens against the business server stand-in, as a person would. */
public class AppTestSupport {

	/** Starts the business server stand-in once for the test run (its port is the one server.url names). */
	public static void startServer() throws Exception {
		try {
			StubServer.start(Integer.getInteger("stub.port", 18081));
		} catch (BindException alreadyRunning) {
			// started by an earlier test class
		}
	}

	/** Lets timers, background tasks and the main looper run until the condition holds (at most 10 s). */
	public static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Launcher.pump(50);
		}
	}

	/** MainActivity as it opens after a login of employee E1001 (the login screen stays the current activity, as in the app). */
	public static MainActivity signedInMain() throws Exception {
		startServer();
		Robolectric.buildActivity(LoginActivity.class).setup();
		Shared shared = new Shared(RuntimeEnvironment.getApplication());
		shared.setString("empno", "E1001");
		shared.setString("empnm", "홍길동");
		shared.setString("auth_typ_cd", "01");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	public static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/** Presses the left (confirm) button of the dialog that shows last. */
	public static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.findViewById(R.id.bt_left).performClick());
	}

	public static String screenOf(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
