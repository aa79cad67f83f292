package com.ellevio.lib.module.rfid.uhf.params;

/**
 * ISO 18000-6B lock parameter; the module does not support 6B locks.
 */
public class Lock6bParam {
}
