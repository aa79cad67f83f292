/*
 * Checks that NotificationState's text joins its code and message with a colon.
 */
package com.ellevio.lib.reader.types;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NotificationStateTest {

	@Test
	public void textGivesCodeAndMessage() {
		assertEquals("0307:The RFID module is overheated.", NotificationState.OverHeatRFID.toString());
	}
}
