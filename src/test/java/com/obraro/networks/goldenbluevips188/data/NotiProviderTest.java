/*
 * Checks that the business, wholesaler and key-man tables of NotiProvider return their newest row
 * first when a query gives no sort order. firstOfUnsorted inserts rows dated 1 and then 2 and
 * reads back the key column of the first row. "N2" on top therefore means the default order puts
 * the larger date first.
 */
package com.obraro.networks.goldenbluevips188.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotiProviderTest {

	/** The key column of the first row a query with no sort order gives, after rows dated 1 then 2. */
	private static String firstOfUnsorted(Uri table, String key) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The rows are inserted oldest first, so plain insertion order would return N1 instead.
		for (int date = 1; date <= 2; date++) {
			ContentValues row = new ContentValues();
			row.put("date", date);
			row.put(key, "N" + date);
			resolver.insert(table, row);
		}
		try (Cursor c = resolver.query(table, new String[]{key}, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void businessWholesalerAndKeyManRowsComeNewestFirstByDefault() {
		assertEquals("N2", firstOfUnsorted(NotiProvider.BIZ_URI, "biz_no"));
		assertEquals("N2", firstOfUnsorted(NotiProvider.WHSA_URI, "whsa_no"));
		assertEquals("N2", firstOfUnsorted(NotiProvider.KEY_MAN_URI, "biz_key_man_id"));
	}
}
