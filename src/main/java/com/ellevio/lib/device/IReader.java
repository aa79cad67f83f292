/*
 * Reader contract that exposes the protocol, identity values, the current action state and a
 * last-error slot; barcode code stores each result with setLastError, then calls checkError on
 * failure or resetError on success.
 */
package com.ellevio.lib.device;

import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.types.ResultCode;

public interface IReader {

	IProtocol getProtocol();

	String getDeviceName();

	void setDeviceName(String name);

	String getVersion();

	int getVersionHexa();

	String getAddress();

	void setAddress(String address);

	DeviceType getDeviceType();

	void setDeviceType(DeviceType type);

	ActionState getAction();

	void setAction(ActionState action);

	ResultCode getLastError();

	void setLastError(ResultCode error);

	void resetError();

	void checkError();
}
