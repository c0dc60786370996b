/*
 * Runs the app's start path end to end in Robolectric. It checks that App is the running
 * Application and that SplashActivity finishes after starting MainActivity. It then builds
 * MainActivity from that same intent and advances the main looper past the presenter's delay.
 * Finally it expects the Add device tab to be selected and FoundDevicesFragment to be in the
 * container.
 */
package net.grandcentrix.iqairatem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.grandcentrix.iqairatem.view.foundDevices.FoundDevicesFragment;
import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.iqairatem.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start as the README's start command does it: the manifest's Application and launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityOnAddDevice() {
        // Passes only if the Application Robolectric created from the manifest is the one
        // App.getInstance returns.
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // Robolectric records the intent passed to startActivity, so this is the intent
        // SplashActivity sent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent keeps whatever MainActivity.newInstance put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainPresenter picks the first tab 50 ms after the view attaches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The 100 ms idle above is twice the presenter's 50 ms delay, so the tab choice has run by
        // now.
        assertEquals(R.id.navAdd, navigation.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FoundDevicesFragment);
    }
}
