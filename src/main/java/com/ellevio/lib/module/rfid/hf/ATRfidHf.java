package com.ellevio.lib.module.rfid.hf;

/**
 * Base for an HF RFID reader module. No reader allocates one yet.
 */
public abstract class ATRfidHf {

	public abstract void destroy();

	public abstract boolean initMoudle();
}
