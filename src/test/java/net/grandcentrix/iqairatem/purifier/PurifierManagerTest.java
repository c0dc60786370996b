/*
 * Runs PurifierManagerImpl from the app's start under Robolectric, with a PurifierStandIn at a
 * fixed address in range. Each test first prepares the phone through Phone, then starts
 * SplashActivity so the app begins its own discovery, and takes the manager singleton to observe.
 * The checks read the manager's Observables through last(), which gives a one-time snapshot of the
 * first emission, so every check that depends on Bluetooth progress is wrapped in Phone.waitFor
 * with a time limit. tearDown takes the purifier out of range again.
 */
package net.grandcentrix.iqairatem.purifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.grandcentrix.iqairatem.purifier.enums.BluetoothAdapterState;
import net.grandcentrix.iqairatem.purifier.enums.ConnectionState;
import net.grandcentrix.iqairatem.util.Util;
import net.grandcentrix.iqairatem.view.discovery.adapter.DiscoveryItem;
import net.grandcentrix.iqairatem.view.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.purifier.Phone;
import standin.purifier.PurifierStandIn;

/**
 * Discovery and connection from the app's start, with the purifier stand-in in range.
 */
@RunWith(RobolectricTestRunner.class)
public class PurifierManagerTest {

    private static final String MAC = "C0:FF:EE:00:00:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private PurifierStandIn standIn;
    private ActivityController<SplashActivity> controller;
    private PurifierManagerImpl manager;

    @Before
    public void setUp() {
        Phone.prepare(app);
        standIn = new PurifierStandIn("Living room", MAC);
        standIn.setInRange(true);
        // setup() drives SplashActivity through create, start and resume. backgroundStopsTheScan
        // later pauses and stops this same controller to put the app in the background.
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        manager = PurifierManagerImpl.getInstance(app, "PurifierManagerTest");
    }

    @After
    public void tearDown() {
        // Without this, the purifier would stay reachable after the test ends.
        standIn.setInRange(false);
    }

    @Test
    public void foregroundFindsTheStandInAndConnects() {
        // All three must hold in one check: the manager lists a purifier with MAC, its latest
        // connection state is CONNECTED, and the PurifierStandIn reports an open session. A
        // purifier found but not yet connected keeps the wait going.
        assertTrue(Phone.waitFor(() -> purifier() != null
                && last(purifier().getConnectionState()) == ConnectionState.CONNECTED
                && standIn.isSessionOpen(), 15000));
        // The discovery items relayed from PurifierImpl carry the product name it read.
        assertTrue(Phone.waitFor(() -> {
            // Each check reads a fresh snapshot. Exactly one item is required, so the same device
            // listed twice also fails.
            List<DiscoveryItem> items = last(manager.getDiscoveryItems());
            return items.size() == 1 && items.get(0).getDeviceName().equals("Living room")
                    && items.get(0).getMacAddress().equals(MAC);
        }, 15000));
        // This is read directly, with no wait, because the discovery list above already carried
        // the name.
        assertEquals("Living room", manager.getBluetoothName(MAC));
    }

    @Test
    public void backgroundStopsTheScan() {
        // Scans are read from Robolectric's shadow of the LE scanner. The first wait proves that
        // the foreground start began one, so the second wait can only pass because going to the
        // background stopped it.
        assertTrue(Phone.waitFor(() -> !activeScans().isEmpty(), 5000));
        controller.pause().stop();
        assertTrue(Phone.waitFor(() -> activeScans().isEmpty(), 5000));
    }

    @Test
    public void removingAPurifierUnpairsItAndDropsIt() {
        assertTrue(Phone.waitFor(() -> purifier() != null && standIn.isSessionOpen(), 15000));
        // pairPurifier emits a Boolean. last() blocks until its first value, which must be true,
        // so bonding has finished before the bond state is read.
        assertTrue(last(manager.pairPurifier(MAC)));
        BluetoothDevice device = manager.getBluetoothDevice(MAC);
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());

        // The device is unpaired before removePurifier. The next two assertions run without
        // waiting, so the unbonding and the removal from getPurifiers must both take effect at
        // once. Only the discovery list and the disconnect are waited for.
        Util.unpairDevice(device);
        manager.removePurifier(purifier());

        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertTrue(last(manager.getPurifiers()).isEmpty());
        assertTrue(Phone.waitFor(() -> last(manager.getDiscoveryItems()).isEmpty() && !standIn.isConnected(), 5000));
    }

    @Test
    public void adapterTurnedOffIsReportedAsNotEnabled() {
        // The state must first be READY so that the switch to NOT_ENABLED is seen as a change
        // caused by turning the adapter off.
        assertTrue(Phone.waitFor(() -> last(manager.getBluetoothAdapterState()) == BluetoothAdapterState.READY, 5000));
        Phone.setBluetoothEnabled(app, false);
        assertTrue(Phone.waitFor(() -> last(manager.getBluetoothAdapterState()) == BluetoothAdapterState.NOT_ENABLED, 5000));
    }

    /**
     * Returns the first purifier in the current snapshot whose address equals MAC. The null it
     * returns before discovery makes the wait conditions above read as not yet true rather than
     * throw.
     */
    private Purifier purifier() {
        for (Purifier purifier : last(manager.getPurifiers())) {
            if (purifier.getMacAddress().equals(MAC)) {
                return purifier;
            }
        }
        return null;
    }

    private List<?> activeScans() {
        // getActiveScans is Robolectric's record of the scans currently started on the default
        // adapter's LE scanner.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans();
    }

    /**
     * Blocks the calling thread until the Observable emits once and returns that value. If the
     * Observable completes without emitting, single() throws, and so does a test that calls this.
     */
    private static <T> T last(rx.Observable<T> observable) {
        return observable.take(1).toBlocking().single();
    }
}
