// The host's part of a start: runs the app under Robolectric with the stand-ins (see the class comment).
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraro.networks.goldenbluevips188.MainIntroActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.reader.ShadowStandInDevice;
import stubs.reader.StandInReader;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host: starts the business server stand-in
 * (stubs.server) and pairs the stand-in reader (stubs.reader), launches MainIntroActivity, lets its
 * looper and timers run, and prints which activity shows and its texts as it goes.
 * Run: mvn -q test-compile exec:exec   (-Drun.seconds=N to run longer; default 8)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInDevice.class)
public class Launcher {

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("stub.port", 18081);
		StubServer server = StubServer.start(port);
		System.out.println("business server stand-in on 127.0.0.1:" + port);
		Result result = new JUnitCore().run(Launcher.class);
		server.stop();
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// the reader holds two shipped goods of the server data (P001 and P002)
		StandInReader.pairWithAdapter(new StandInReader().addTag("3036192F4878900000000004").addTag("3036192F4878904000000003"));
		Activity activity = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		String shown = "";
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 8);
		while (System.currentTimeMillis() < end) {
			String now = activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView());
			if (!now.equals(shown)) System.out.println(shown = now);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			}
			pump(100);
		}
	}

	/** Lets the main looper run for about ms real milliseconds, so timers and background tasks finish. */
	public static void pump(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** The texts that a person sees on a screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}
}
