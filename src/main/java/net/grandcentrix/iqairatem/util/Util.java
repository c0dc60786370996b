package net.grandcentrix.iqairatem.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Bluetooth helpers.
 */
public class Util {

    private Util() {
    }

    /**
     * Removes the system's bond with the device. removeBond is a hidden BluetoothDevice method,
     * reached through reflection; a failure is only logged.
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Timber.v("unpairDevice() - " + e.getMessage());
        }
    }
}
