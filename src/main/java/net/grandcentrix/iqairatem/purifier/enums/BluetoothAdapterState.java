package net.grandcentrix.iqairatem.purifier.enums;

/**
 * What stands between the app and a Bluetooth scan, READY when nothing does.
 */
public enum BluetoothAdapterState {
    READY,
    NOT_AVAILABLE,
    NOT_ENABLED,
    LOCATION_PERMISSION_NOT_GRANTED,
    LOCATION_SERVICES_NOT_ENABLED
}
