package com.ellevio.lib.module.barcode.ssi;

import com.ellevio.lib.device.IReader;

/**
 * SE965 1D module; it speaks the same SSI parameters as the SE4710.
 */
public class ATBarcodeSsiSE965 extends ATBarcodeSsiSE4710 {

	public ATBarcodeSsiSE965(IReader reader) {
		super(reader);
		TAG = ATBarcodeSsiSE965.class.getSimpleName();
	}
}
