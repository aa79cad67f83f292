/*
 * Link state of a transport: Disconnected, Connecting, Connected or Listen.
 */
package com.ellevio.lib.transport.types;

public enum ConnectState {

    Disconnected,
    Connecting,
    Connected,
    Listen
}
