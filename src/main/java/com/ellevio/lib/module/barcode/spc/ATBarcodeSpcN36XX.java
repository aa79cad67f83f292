package com.ellevio.lib.module.barcode.spc;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.module.barcode.ssi.ATBarcodeSsiSE4710;

/**
 * N36XX module. The reader relays its decode and parameter frames the same way as for the SSI
 * modules, so only the name differs.
 */
public class ATBarcodeSpcN36XX extends ATBarcodeSsiSE4710 {

	public ATBarcodeSpcN36XX(IReader reader) {
		super(reader);
		TAG = ATBarcodeSpcN36XX.class.getSimpleName();
	}
}
