/*
 * Stand-in for the phone's Bluetooth and location switches and the user granting permissions (Robolectric).
 */
package standin.purifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the phone's own Bluetooth and location switches and for the user granting the
 * app's permissions, over Robolectric's shadows, so that a purifier stand-in can be found:
 * <pre>
 *   Phone.prepare(application);                 // Bluetooth and location on, permissions granted
 *   Phone.setBluetoothEnabled(context, false);  // the user switches Bluetooth off (broadcast sent)
 *   Phone.waitFor(() -> condition, 15000);      // runs the main looper until the condition holds
 * </pre>
 */
public final class Phone {

    private Phone() {
    }

    public static void prepare(Application application) {
        shadowOf(application).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Switches the adapter and sends the broadcast the system sends.
     */
    public static void setBluetoothEnabled(Context context, boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int previous = adapter.getState();
        shadowOf(adapter).setEnabled(enabled);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }

    /**
     * Call on the main (test) thread: lets the main looper run, its clock moving with real time,
     * while the app's background threads work, until the condition holds or the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
