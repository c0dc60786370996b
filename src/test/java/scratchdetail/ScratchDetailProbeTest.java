package scratchdetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import net.grandcentrix.iqairatem.view.splash.SplashActivity;
import standin.purifier.Phone;
import standin.purifier.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScratchDetailProbeTest {
    static { ShadowLog.stream = System.out; }

    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        Phone.prepare(app);
        PurifierStandIn p = new PurifierStandIn("X", "C0:FF:EE:00:00:99");
        p.setInRange(true);
        System.out.println("PROBE before splash");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Phone.waitFor(() -> false, 3000);
        System.out.println("PROBE scans " + shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }
}
