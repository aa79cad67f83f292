package com.obraro.networks.goldenbluevips188;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.app.atx.bluetooth.inventory.rfid.data.DeviceItem;
import com.ellevio.app.atx.bluetooth.inventory.rfid.data.GlobalData;
import com.ellevio.lib.transport.types.ConnectType;

import com.obraro.networks.goldenbluevips188.activity.LoginActivity;
import com.obraro.networks.goldenbluevips188.activity.MainActivity;
import com.obraro.networks.goldenbluevips188.fragment.FrameFragment5;
import com.obraro.networks.goldenbluevips188.utill.Shared;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;

import stubs.Launcher;
import stubs.reader.StandInReader;
import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens against the business server stand-in, as a person would. */
public class AppTestSupport {

	private static StubServer server;

	/** Starts the business server stand-in once for the test run (its port is the one server.url names). */
	public static void startServer() throws Exception {
		try {
			server = StubServer.start(Integer.getInteger("stub.port", 18081));
		} catch (BindException alreadyRunning) {
			// started by an earlier test class
		}
	}

	/** Stops the stand-in, so that requests fail as with no network; startServer starts it again, with its data as at the start. */
	public static void stopServer() {
		server.stop();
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

	/** Opens a screen from the drawer and returns its view. */
	public static View show(MainActivity main, int button, String tag) throws Exception {
		click(main, button);
		Launcher.pump(100);
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Opens 기초자료 and runs 동기화 as a user confirms it; returns the screen. */
	public static View syncMasterData(MainActivity main) throws Exception {
		View screen = show(main, R.id.btn_filter5, FrameFragment5.TAG);
		TextView date = screen.findViewById(R.id.txt_date);
		date.setText("");
		click(screen, R.id.btn_sync);
		confirm();
		waitFor(() -> date.length() > 0);
		return screen;
	}

	/** Pairs the stand-in reader, grants what ManagerBluetoothAtid asks for and, if asked, saves it as the chosen reader. */
	public static void pairReader(StandInReader reader, boolean chosen) {
		StandInReader.pairWithAdapter(reader);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);
		if (chosen) GlobalData.saveDeviceInfo(RuntimeEnvironment.getApplication(), new DeviceItem(ConnectType.Bluetooth, reader.name, reader.address));
	}

	/** Waits until the reader is connected and set up: the wait dialog of loadingProperties has closed. */
	public static void waitForReaderSetUp() throws Exception {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof ProgressDialog && "Initializing. Please wait.".equals(shadowOf((ProgressDialog) d).getMessage().toString())
					&& !d.isShowing();
		});
	}

	/** Picks the business by name in the screen's business picker (DialogSearchBizFragment, from the synced list). */
	public static void pickBusiness(View screen, String name) throws Exception {
		click(screen, R.id.btn_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.findViewById(R.id.progress_box).getVisibility() == View.GONE);
		ListView bizs = dialog.findViewById(R.id.lvListView);
		for (int i = 0; i < bizs.getCount(); i++) {
			View row = bizs.getAdapter().getView(i, null, bizs);
			if (Launcher.texts(row).contains(name)) assertTrue(bizs.performItemClick(row, i, i));
		}
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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
