/*
 * Checks that the splash screen finishes by itself and then starts LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP set. The test waits on isFinishing first so that the started intent is
 * read only after the splash has handed over.
 */
package com.obraro.networks.goldenbluevips188;

import android.content.Intent;

import com.obraro.networks.goldenbluevips188.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainIntroActivityTest {

	@Test
	public void splashLeadsToLogin() throws Exception {
		MainIntroActivity splash = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		AppTestSupport.waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The flag is tested as a single bit, so other flags on the intent do not matter.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
