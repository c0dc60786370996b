package net.grandcentrix.iqairatem.purifier.enums;

/**
 * State of the BLE link to a purifier, also used for the protocol session on top of it.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
