/*
 * Protocol subclass tied to an ATransport through the parent constructor. start logs and returns
 * false, stop only logs, and every post and send overload returns null without touching the
 * transport.
 */
package com.ellevio.lib.atx88.protocol;

import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ATProtocolAT288 extends ATProtocol {

	public ATProtocolAT288(ATransport transport) {
		super(transport);
		// TAG is assigned after super() so that this class's log lines carry its own simple name.
		TAG = ATProtocolAT288.class.getSimpleName();
	}

	@Override
	public boolean start() {
		ATLog.i(TAG, 7, "INFO, start()");
		return false;
	}

	@Override
	public void stop() {
		ATLog.i(TAG, 7, "INFO, stop()");
	}

	@Override
	public ResultCode post(byte[] data) {
		return null;
	}

	@Override
	public ResultCode post(byte cmd, byte sub, byte[] data) {
		return null;
	}

	@Override
	public Response send(byte cmd, byte sub, byte[] data, int timeout) {
		return null;
	}

}
