package com.obraro.networks.goldenbluevips188.data;

import org.junit.Test;

import java.math.BigInteger;

import static org.junit.Assert.assertEquals;

/** SGTIN-96: header 0x30, filter (3 bits), partition (3 bits), company prefix, item reference, serial (38 bits). */
public class BitprocessTest {

	/** Item and company code of a 24-hex tag, the bytes made as FrameFragment1.filteringdata makes them. */
	private static String decode(String tag) {
		byte[] epc = new BigInteger(tag, 16).toByteArray();
		Bitprocess b = new Bitprocess();
		return b.getitemcode(epc) + "/" + b.getcompanycode(epc);
	}

	@Test
	public void partition5GivesTheSixDigitItemAndSevenDigitCompanyForFilters1And2() {
		assertEquals("123456/8801234", decode("3036192F4878900000000001"));
		// item 300000 sets the top bit of the 20-bit item reference (bit 1 of byte 4)
		assertEquals("300000/8801234", decode("3036192F4924F80000000001"));
		assertEquals("300000/8801234", decode("3056192F4924F80000000001"));
		assertEquals("001234/8801234", decode("3036192F4801348000000001"));
	}

	@Test
	public void partition3GivesTheFourteenBitItemAndOtherFiltersOrPartitionsGiveZero() {
		assertEquals("000123/880123456", decode("302F4759E4001EC000000001"));
		assertEquals("016383/880123456", decode("304F4759E40FFFC000000001"));
		// filter 3, then partition 6
		assertEquals("0/0", decode("3076192F4924F80000000001"));
		assertEquals("0/0", decode("303A192F4924F80000000001"));
	}

	@Test
	public void productItemOfPartition3WithBit13SetStaysPositive() {
		assertEquals("016383", new Bitprocess().getprductitem(new BigInteger("304F4759E40FFFC000000001", 16).toByteArray()));
	}
}
