/*
 * Checks that when phone permissions are granted but the SIM has no line number,
 * CommonData.GetStrPhoneNumber and SettingInfo.getPhoneNumber both return an empty string.
 */
package com.obraro.networks.goldenbluevips188.data;

import android.Manifest;
import android.app.Activity;

import com.obraro.networks.goldenbluevips188.common.CommonData;
import com.obraro.networks.goldenbluevips188.common.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonDataTest {

	@Test
	public void phoneNumberIsEmptyWhenTheSimHasNoLineNumber() {
		// All three permissions are granted first, so the empty result comes from the missing
		// number and not from a refused permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS);
		CommonData.SetActivityCurrent(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("", CommonData.GetStrPhoneNumber());
		// what each request sends as MBL_NO
		assertEquals("", SettingInfo.getPhoneNumber(RuntimeEnvironment.getApplication()));
	}
}
