package net.grandcentrix.iqairatem.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions that finding and connecting a purifier needs.
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * The permissions for Bluetooth scanning and connecting: from Android 12 on the Bluetooth
     * ones, before that the location permission, which covered scanning.
     */
    public static String[] getBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Asks through the fragment, so that its onRequestPermissionsResult gets requestCode, for the
     * location permission and the Bluetooth permissions not yet granted. onRequested runs when a
     * request went out; nothing happens when all are granted.
     */
    public static void checkLocation(Fragment fragment, int requestCode, Runnable onRequested) {
        List<String> missing = new ArrayList<>();
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String permission : getBluetoothPermissions()) {
            if (!wanted.contains(permission)) wanted.add(permission);
        }
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
            onRequested.run();
        }
    }
}
