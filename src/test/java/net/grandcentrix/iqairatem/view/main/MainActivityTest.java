/*
 * Covers MainActivity and its Add, Home and Settings tabs, starting MainActivity directly with an
 * optional INTENT_FORM_LOAD extra. start() destroys any earlier controller, so only one
 * MainActivity is alive at a time, and idle() runs the main looper 300 ms further so that fragment
 * transactions and event handling take effect before the assertions. Events are posted on the
 * process-wide default EventBus, and links are read back as the next started intent. Two tests
 * bring PurifierStandIn devices into range and take them out again in finally blocks.
 */
package net.grandcentrix.iqairatem.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.configuration.ConfigurationSharePref;
import net.grandcentrix.iqairatem.configuration.response.ConfigurationData;
import net.grandcentrix.iqairatem.databinding.SettingsActivityBinding;
import net.grandcentrix.iqairatem.eventbus.ConfigurationEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierRemoveEventBus;
import net.grandcentrix.iqairatem.eventbus.ScreenEventBus;
import net.grandcentrix.iqairatem.eventbus.UploadEventBus;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.enums.UploadState;
import net.grandcentrix.iqairatem.view.detail.MainDetailFragment;
import net.grandcentrix.iqairatem.view.detail.fragment.DetailFragment;
import net.grandcentrix.iqairatem.view.dialog.DialogView;
import net.grandcentrix.iqairatem.view.foundDevices.FoundDevicesFragment;
import net.grandcentrix.iqairatem.view.setting.SettingsFragment;
import net.grandcentrix.iqairatem.view.userGuide.UserGuideAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.purifier.Phone;
import standin.purifier.PurifierStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen and its three tabs, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroys whatever start() last created. A test that started the activity several
            // times leaves only the last controller.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start(Integer formLoad) {
        if (controller != null) {
            // Only one MainActivity may be alive, so an activity still subscribed to the default
            // EventBus from an earlier start does not react to the next test steps.
            controller.pause().stop().destroy();
        }
        Intent intent = new Intent(app, MainActivity.class);
        if (formLoad != null) {
            // The extra is added only when a value is given. With no extra,
            // launchExtraPicksFirstTab expects the Add tab.
            intent.putExtra(MainActivity.INTENT_FORM_LOAD, formLoad);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances Robolectric's paused main looper by 300 ms and runs every task due by then,
        // such as fragment transactions and work posted by event handlers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        idle();
    }

    private static ConfigurationData configuration() {
        return ConfigurationSharePref.Companion.instance().getConfigurationData();
    }

    private String nextOpenedUrl() {
        // Takes the next started activity from the shadow application, so each call consumes one
        // intent. With no intent, the test fails with "no link opened".
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no link opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void launchExtraPicksFirstTab() {
        // Each row gives the extra value, the fragment expected in the container, and the selected
        // bottom-navigation item. Only 2 and 3 select Home and Settings, while null, 1, 0 and 4
        // all open the Add tab.
        Object[][] cases = {
                {null, FoundDevicesFragment.class, R.id.navAdd},
                {1, FoundDevicesFragment.class, R.id.navAdd},
                {2, MainDetailFragment.class, R.id.navHome},
                {3, SettingsFragment.class, R.id.navSetting},
                {0, FoundDevicesFragment.class, R.id.navAdd},
                {4, FoundDevicesFragment.class, R.id.navAdd}};
        for (Object[] c : cases) {
            MainActivity activity = start((Integer) c[0]);
            assertEquals("extra " + c[0], c[1], shown(activity).getClass());
            assertEquals("extra " + c[0], c[2],
                    ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
            // The extra is consumed by the first init.
            assertFalse(activity.getIntent().hasExtra(MainActivity.INTENT_FORM_LOAD));
        }
    }

    @Test
    public void tabTapShowsItsFragmentOnce() {
        MainActivity activity = start(2);
        Fragment home = shown(activity);
        assertTrue(home instanceof MainDetailFragment);

        // The Add tab is tapped twice, and Settings twice below, to prove that a second tap on the
        // selected tab does not replace its fragment.
        tap(activity, R.id.navAdd);
        Fragment add = shown(activity);
        assertTrue(add instanceof FoundDevicesFragment);
        tap(activity, R.id.navAdd);
        assertSame("a second tap re-adds nothing", add, shown(activity));

        tap(activity, R.id.navSetting);
        Fragment settings = shown(activity);
        assertTrue(settings instanceof SettingsFragment);
        tap(activity, R.id.navSetting);
        assertSame(settings, shown(activity));

        tap(activity, R.id.navHome);
        // Returning to Home shows the first MainDetailFragment instance again. The count of 0
        // shows that no tab switch was added to the back stack.
        assertSame("the Home fragment is reused", home, shown(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void screenEventOpensSettingsWithItsEntry() {
        MainActivity activity = start(null);
        // The event names both the tab and an entry in it. Opening Settings with MENU_SHOP_DESK
        // must also open the shop desk URL from the configuration.
        EventBus.getDefault().post(new ScreenEventBus(MainActivity.FormLoad.SETTING, SettingsFragment.MENU_SHOP_DESK));
        idle();
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(configuration().getShopDesk(), nextOpenedUrl());

        EventBus.getDefault().post(new ScreenEventBus(MainActivity.FormLoad.HOME));
        idle();
        assertTrue(shown(activity) instanceof MainDetailFragment);
    }

    @Test
    public void configurationScreenReceivesTabTapsAndBack() {
        MainActivity activity = start(null);
        Fragment home = shown(activity);
        ConfigurationSubscriber subscriber = new ConfigurationSubscriber();
        List<ConfigurationEventBus> received = subscriber.received;
        // The default EventBus is shared across the process, so the subscriber is unregistered in
        // finally. This keeps it from collecting events in later tests, even when an action fails.
        EventBus.getDefault().register(subscriber);
        try {
            // In the CONFIGURATION form, neither the tab tap nor the back press navigates or
            // finishes the activity. Each is posted as a ConfigurationEventBus instead.
            activity.setCurrentForm(MainActivity.FormLoad.CONFIGURATION);
            tap(activity, R.id.navSetting);
            activity.onBackPressed();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertSame("the tab does not change", home, shown(activity));
        assertFalse(activity.isFinishing());
        // There are two events. The tab tap gives isUserClickedNavIcon with SETTING, and the back
        // press is reported as HOME.
        assertEquals(2, received.size());
        assertTrue(received.get(0).isUserClickedNavIcon());
        assertEquals(MainActivity.FormLoad.SETTING, received.get(0).getUserClickedOn());
        assertEquals(MainActivity.FormLoad.HOME, received.get(1).getUserClickedOn());
    }

    @Test
    public void rateDialogOnSeventhStartAndNotAfterNoThanks() {
        AppPreferences preferences = new AppPreferences(app);
        // Six increments come before the first start. The start adds one, making 7, which shows
        // the rate dialog.
        for (int i = 0; i < 6; i++) {
            preferences.increaseRateCount();
        }
        start(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogView);
        assertTrue(dialog.isShowing());
        // The negative button is "no thanks". It closes the dialog and sets getNoThank, which
        // stops the dialog from showing again.
        dialog.findViewById(R.id.dialog_btn_negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new AppPreferences(app).getNoThank());

        for (int i = 0; i < 6; i++) {
            preferences.increaseRateCount();
        }
        // After reset, getLatestDialog returns null unless a new dialog is shown. The count is
        // then 7 + 6 + 1 = 14, since each start adds one, and no dialog appears.
        ShadowDialog.reset();
        start(null);
        assertEquals(14, new AppPreferences(app).getRateCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsShowPrivacyLinkOnlyWithUrl() {
        MainActivity activity = start(3);
        Fragment settings = shown(activity);
        // DataBindingUtil.getBinding returns the binding already attached to the fragment's root
        // view, so the test can change its variables directly.
        SettingsActivityBinding binding = DataBindingUtil.getBinding(settings.getView());
        assertEquals(View.VISIBLE, binding.tvPrivacyPolicy.getVisibility());
        assertEquals(app.getString(R.string.terms_of_use), binding.tvTermOfUse.getText().toString());
        assertTrue(binding.tvVersion.getText().length() > 0);
        binding.tvPrivacyPolicy.performClick();
        assertEquals(configuration().getPrivacyPolicy(), nextOpenedUrl());

        binding.setPrivacyPolicyUrl(null);
        // executePendingBindings applies the null URL at once. Without it, the visibility and text
        // would change only on a later frame.
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.tvPrivacyPolicy.getVisibility());
        assertEquals(app.getString(R.string.term_of_use_privacy_policy), binding.tvTermOfUse.getText().toString());
    }

    @Test
    public void userGuideTapOpensItsLink() {
        MainActivity activity = start(3);
        SettingsActivityBinding binding = DataBindingUtil.getBinding(shown(activity).getView());
        // Tapping the car user guide opens a dialog whose list is found by a depth-first search of
        // its window.
        binding.tvUserGuideCar.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = findRecyclerView(dialog.getWindow().getDecorView());
        // The list is measured and laid out by hand, 800 px wide and at most 1200 px high, so that
        // the RecyclerView creates its rows and getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 1200);
        View second = list.getChildAt(1);
        assertEquals(configuration().getUserGuidesCar().get(1).getLabel(),
                ((TextView) second.findViewById(R.id.tvTitle)).getText().toString());
        // A tap right after the list is set again, before the next layout pass, does nothing.
        ((UserGuideAdapter) list.getAdapter()).setItems(configuration().getUserGuidesCar());
        second.performClick();
        // Setting the items again leaves the old row without a valid position until the next
        // layout, so the tap opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 1200);
        // After a new layout, the second row opens its link, and the dialog closes.
        list.getChildAt(1).performClick();
        assertEquals(configuration().getUserGuidesCar().get(1).getLink(), nextOpenedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pairingOnAddTabOpensHomeOnThatDevice() {
        String mac = "C0:FF:EE:00:00:06";
        Phone.prepare(app);
        PurifierStandIn purifier = new PurifierStandIn("Bedroom", mac);
        purifier.setInRange(true);
        try {
            MainActivity activity = start(0);
            RecyclerView list = activity.findViewById(R.id.rvFoundDevices);
            // contentEquals compares the TextView's CharSequence without converting it to a
            // String. The list must hold exactly one row, for Bedroom.
            assertTrue(Phone.waitFor(() -> list.getChildCount() == 1 && "Bedroom".contentEquals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.tvDeviceName)).getText()), 15000));
            assertEquals(mac, ((TextView) list.getChildAt(0).findViewById(R.id.tvMacAddress)).getText().toString());

            // Tapping the found device pairs it, makes it the current device and switches to Home.
            // Three levels must agree on the address: the preferences, MainDetailFragment and the
            // nested DetailFragment.
            list.getChildAt(0).performClick();
            assertTrue(Phone.waitFor(() -> shown(activity) instanceof MainDetailFragment, 5000));
            MainDetailFragment home = (MainDetailFragment) shown(activity);
            assertEquals(mac, new AppPreferences(app).getCurrentAtem());
            assertEquals(mac, home.currentMacAddress);
            DetailFragment detail = (DetailFragment) home.getChildFragmentManager().findFragmentById(R.id.detail_container);
            assertEquals(mac, detail.getMacAddress());
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());

            // A BLE firmware restart: Home shows no device, the device is unpaired and removed.
            assertTrue(Phone.waitFor(() -> home.currentPurifier != null, 5000));
            EventBus.getDefault().post(new UploadEventBus(UploadState.IN_RESTART));
            idle();
            assertEquals(View.VISIBLE, home.getView().findViewById(R.id.tvNoDevice).getVisibility());
            assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
            // currentPurifier still refers to the removed purifier object, which must no longer be
            // in the manager's list.
            assertFalse(PurifierManagerImpl.getInstance(app, "MainActivityTest").getPurifiers()
                    .toBlocking().first().contains(home.currentPurifier));
        } finally {
            purifier.setInRange(false);
        }
    }

    @Test
    public void addTabStaysUpWhileTwoPurifiersConnect() throws InterruptedException {
        Phone.prepare(app);
        PurifierStandIn first = new PurifierStandIn("Bedroom", "C0:FF:EE:00:00:07");
        PurifierStandIn second = new PurifierStandIn("Kitchen", "C0:FF:EE:00:00:08");
        first.setInRange(true);
        second.setInRange(true);
        // What would close the app on a phone reaches the main thread's uncaught exception handler.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity activity = start(0);
            // The main thread is busy while both connect for the first time: their lists queue up.
            Thread.sleep(3000);
            RecyclerView list = activity.findViewById(R.id.rvFoundDevices);
            assertTrue(Phone.waitFor(() -> list.getChildCount() == 2, 15000));
            // Comparing with an empty list makes a failure print the recorded exceptions.
            assertEquals(new ArrayList<>(), crashes);
        } finally {
            main.setUncaughtExceptionHandler(handler);
            first.setInRange(false);
            second.setInRange(false);
        }
    }

    @Test
    public void removedDeviceLeavesHomeWithoutDevice() {
        // No PurifierStandIn uses this address, yet Home still takes it as the current device and
        // hides tvNoDevice.
        new AppPreferences(app).setCurrentAtem("AA:BB:CC:DD:EE:01");
        MainActivity activity = start(2);
        MainDetailFragment home = (MainDetailFragment) shown(activity);
        assertEquals("AA:BB:CC:DD:EE:01", home.currentMacAddress);
        assertEquals(View.GONE, home.getView().findViewById(R.id.tvNoDevice).getVisibility());

        // Removing the current device shows tvNoDevice, removes the nested detail fragment and
        // clears the stored current device to null.
        EventBus.getDefault().post(new PurifierRemoveEventBus("AA:BB:CC:DD:EE:01"));
        idle();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.tvNoDevice).getVisibility());
        assertNull(home.getChildFragmentManager().findFragmentById(R.id.detail_container));
        assertNull(new AppPreferences(app).getCurrentAtem());
    }

    public static class ConfigurationSubscriber {
        final List<ConfigurationEventBus> received = new ArrayList<>();

        @Subscribe
        public void onEvent(ConfigurationEventBus event) {
            received.add(event);
        }
    }

    /**
     * Searches depth-first in child order and returns the first RecyclerView found, or null when
     * the tree has none.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
