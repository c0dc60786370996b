/*
 * Drives the Home screen, DetailFragment and its presenter, from SplashActivity into MainActivity,
 * with a PurifierStandIn as the current device and a local RegistrationServer answering
 * registration queries. setUp only creates the purifier and the server, so each test can set a
 * serial number, firmware version or refusal flag before start() brings the purifier into range.
 * start() then waits in order for the stored settings of the first connection, for the Add tab,
 * and for Home to show its values. The helpers read the screen as text, tap views by id and find
 * open dialogs by title, and tearDown undoes what start() set up.
 */
package net.grandcentrix.iqairatem.view.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.configuration.ConfigurationSharePref;
import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;
import net.grandcentrix.iqairatem.view.detail.adapter.SettingAdapter;
import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.iqairatem.view.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.purifier.Phone;
import standin.purifier.PurifierStandIn;
import standin.registration.RegistrationServer;

/**
 * The Home / detail screen (DetailFragment and its presenter), from the app's start with the
 * purifier stand-in as the current device.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {
    private static final String MAC = "C0:FF:EE:00:00:17";

    private final Application app = RuntimeEnvironment.getApplication();
    private PurifierStandIn purifier;
    private RegistrationServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Phone.prepare(app);
        purifier = new PurifierStandIn("Living room", MAC);
        server = RegistrationServer.start(0);
        server.useForApp();
    }

    @After
    public void tearDown() {
        // The purifier goes out of range and the server stops before the activity is destroyed.
        // The controller is null when a test failed before start() reached MainActivity.
        purifier.setInRange(false);
        server.stop();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Starts the app with the purifier in range as the current device, known from an earlier
     * connection (its definitions and profiles stored), until Home shows its values.
     */
    private void start() {
        purifier.setInRange(true);
        // Marks MAC as the current device before the splash screen runs, so the app connects to it
        // as one it already knows.
        new AppPreferences(app).setCurrentAtem(MAC);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the intent that SplashActivity started and launches MainActivity with it, so
        // MainActivity gets the same extras as in a real launch.
        Intent next = shadowOf(app).getNextStartedActivity();
        // A row for MAC in purifierSettingsList is the sign that the first connection stored its
        // definitions and profiles. The wait allows 30000 because that connection goes through
        // discovery and the full read.
        assertTrue("first connection", Phone.waitFor(() -> !Database.getInstance(app).querySettingItem(
                "SELECT * FROM purifierSettingsList WHERE macAddress = ?", MAC).toBlocking().first().isEmpty(), 30000));
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // The app opens on the Add tab; Home is one tap away.
        assertTrue(Phone.waitFor(() -> activity.getCurrentForm() == MainActivity.FormLoad.ADD_DEVICE, 2000));
        tap(R.id.navHome);
        // Both the temperature and the fan speed text must be non-empty, so the sensor values and
        // the device state have both reached the screen.
        assertTrue("Home shows the values", Phone.waitFor(() -> text(R.id.info_temperature_value).length() > 0
                && text(R.id.iqa_device_control_purifier_fan_speed).length() > 0, 30000));
    }

    /**
     * A missing or hidden view reads as "", so an empty result in the tests means either "not
     * shown" or "blank".
     */
    private String text(int id) {
        TextView view = activity.findViewById(id);
        return view == null || !view.isShown() ? "" : view.getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** The shown app dialog with that title, or null. */
    private static Dialog dialog(int title) {
        // The shadow's list can still hold dialogs that have since closed, so isShowing filters
        // them out. Dialogs without a dialog_title view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.dialog_title);
            if (dialog.isShowing() && titleView != null
                    && titleView.getText().toString().equals(RuntimeEnvironment.getApplication().getString(title))) {
                return dialog;
            }
        }
        return null;
    }

    private String fanText(int level) {
        // Maps a fan level to its text. Level 0 gives state4 (the off text), and 1, 2 and 3 give
        // state1, state2 and state3. Level 4 would throw ArrayIndexOutOfBoundsException, so the
        // level-4 check below reads the empty text directly instead of calling this.
        return app.getString(new int[]{R.string.iqa_device_control_fan_speed_state4, R.string.iqa_device_control_fan_speed_state1,
                R.string.iqa_device_control_fan_speed_state2, R.string.iqa_device_control_fan_speed_state3}[level]);
    }

    @Test
    public void homeShowsTheDeviceAndATapRaisesTheFanSpeedWrappingToOff() {
        start();
        assertEquals("Living room", text(R.id.iqa_device_control_title));
        // Level 2 is the fan speed the purifier starts at, as also checked after the blocked tap
        // below.
        assertEquals(fanText(2), text(R.id.iqa_device_control_purifier_fan_speed));
        assertEquals("80 %", text(R.id.info_filter_value));
        assertEquals("21.5 °C", text(R.id.info_temperature_value));
        assertEquals("45.0 %", text(R.id.info_humidity_value));
        assertEquals("", text(R.id.info_notification));

        tap(R.id.iqa_device_control_tap_button);
        // The wait needs both the purifier's stored attribute and the screen, so a screen that
        // changes only locally does not pass. The tap takes level 2 to 3, and the next tap takes 3
        // to 0.
        assertTrue(Phone.waitFor(() -> Integer.valueOf(3).equals(purifier.getAttribute(OPDE.FAN_SPEED_LEVEL))
                && text(R.id.iqa_device_control_purifier_fan_speed).equals(fanText(3)), 10000));
        tap(R.id.iqa_device_control_tap_button);
        assertTrue("the top level wraps to off", Phone.waitFor(() -> Integer.valueOf(0).equals(purifier.getAttribute(OPDE.FAN_SPEED_LEVEL))
                && text(R.id.iqa_device_control_purifier_fan_speed).equals(fanText(0)), 10000));

        // A level past the known speeds shows no speed text, and Home goes on following the purifier.
        purifier.setAttribute(OPDE.FAN_SPEED_LEVEL, 4);
        // Level 4 has no entry in fanText, and text() returns "" for it.
        assertTrue(Phone.waitFor(() -> text(R.id.iqa_device_control_purifier_fan_speed).isEmpty(), 10000));
        purifier.setAttribute(OPDE.FAN_SPEED_LEVEL, 1);
        assertTrue(Phone.waitFor(() -> text(R.id.iqa_device_control_purifier_fan_speed).equals(fanText(1)), 10000));
    }

    @Test
    public void aProductErrorShowsItsNoticeAndBlocksTheTapWithItsDialog() {
        start();
        // Sets only bit 1 of the product error (value 2). The screen must show it as the
        // fan-blocked notice, with error_state1 in place of the speed.
        purifier.setProductError(1 << 1);
        assertTrue(Phone.waitFor(() -> text(R.id.iqa_device_control_purifier_fan_speed).equals(app.getString(R.string.iqa_device_control_error_state1))
                && text(R.id.info_product_error).equals(app.getString(R.string.info_error_fan_blocked)), 10000));

        tap(R.id.iqa_device_control_tap_button);
        // The result of this wait is ignored, so the assertion on the next line can fail with a
        // message that names the dialog.
        Phone.waitFor(() -> dialog(R.string.dialog_fan_blocked_title) != null, 2000);
        assertTrue("the blocked fan's dialog", dialog(R.string.dialog_fan_blocked_title) != null);
        // The tap was refused, so the purifier still holds level 2.
        assertEquals("the speed stays", 2, purifier.getAttribute(OPDE.FAN_SPEED_LEVEL));

        // Clearing every error bit must close the dialog, clear the notice and bring back the
        // level-2 text. The dialog closes without any button being pressed.
        purifier.setProductError(0);
        assertTrue("OKAY closes the dialog and the notice", Phone.waitFor(() -> dialog(R.string.dialog_fan_blocked_title) == null
                && text(R.id.info_product_error).isEmpty() && text(R.id.iqa_device_control_purifier_fan_speed).equals(fanText(2)), 10000));
    }

    @Test
    public void theSettingsListShowsTheDevicesProfileForItsMode() {
        start();
        RecyclerView list = activity.findViewById(R.id.scenario_recyclerview);
        // Rows exist only after the list is shown and laid out, so getChildAt(0) below depends on
        // this wait.
        assertTrue(Phone.waitFor(() -> list.isShown() && list.getChildCount() > 0, 10000));
        SettingAdapter adapter = (SettingAdapter) list.getAdapter();
        assertEquals("only the desk profile in desk mode", 1, adapter.getItemCount());
        Setting setting = adapter.getItem(0);
        assertEquals(app.getString(R.string.default_profile_name), setting.getName());
        // The setting id starts with the device address and an underscore.
        assertTrue(setting.getSettingID().startsWith(MAC + "_"));
        assertEquals(setting.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.setting_name)).getText().toString());
    }

    @Test
    public void anUnregisteredSerialShowsTheRegisterLinkAndARegisteredOneDoesNot() {
        // The serial number is set before start(), so the first connection already reads the
        // unregistered one.
        purifier.setSerialNumber("SN-2024-0002");
        start();
        assertTrue(Phone.waitFor(() -> text(R.id.iqa_device_control_registration_link).length() > 0, 10000));
        tap(R.id.iqa_device_control_registration_link);
        // The link opens an ACTION_VIEW intent with the warranty URL from the configuration, and
        // passes the serial number as EXTRA_TITLE.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(ConfigurationSharePref.Companion.instance().getConfigurationData().getWarranty(), web.getDataString());
        assertEquals("SN-2024-0002", web.getStringExtra(Intent.EXTRA_TITLE));

        // Changing the serial number while connected must make the app query again. Once the
        // server answers APPROVED, the link text becomes empty.
        purifier.setSerialNumber("SN-2024-0001");
        assertTrue("APPROVED hides it", Phone.waitFor(() -> text(R.id.iqa_device_control_registration_link).isEmpty(), 15000));
    }

    @Test
    public void removingTheDeviceUnpairsAndDropsItAndHomeShowsNoDevice() {
        start();
        // The popup menu button opens a confirmation dialog, whose texts the data binding writes
        // afterwards. That is why the wait below checks the texts.
        tap(R.id.ivPopupMenu);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView agree = confirm.findViewById(R.id.btnAgree);
        // The title is taken as the first child of the agree button's grandparent, so this depends
        // on the dialog's layout.
        TextView title = (TextView) ((ViewGroup) agree.getParent().getParent()).getChildAt(0);
        assertTrue("the binding writes the texts", Phone.waitFor(() -> agree.getText().toString().equals(app.getString(R.string.delete))
                && title.getText().toString().equals(app.getString(R.string.remove_this_atem)), 2000));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The bond is set by hand because start() never went through pairing.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED); // paired earlier on the Add tab
        agree.performClick();
        // After the device is removed, Home must show tvNoDevice and the purifier must have lost
        // its connection. The next lines then check, without waiting, that the manager list is
        // empty, that the device is unpaired and that the current device is no longer MAC.
        assertTrue(Phone.waitFor(() -> activity.findViewById(R.id.tvNoDevice).isShown() && !purifier.isConnected(), 10000));
        assertTrue(PurifierManagerImpl.getInstance(app, "DetailFragmentTest").getPurifiers().toBlocking().first().isEmpty());
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertFalse(MAC.equals(new AppPreferences(app).getCurrentAtem()));
    }

    @Test
    public void thePurifierOutOfReachShowsTheOutOfReachDialog() {
        start();
        purifier.setInRange(false);
        // Going out of range shows error1 in the notification line while the screen stays open.
        // Tapping then opens the out-of-reach dialog instead of sending a new speed.
        assertTrue(Phone.waitFor(() -> text(R.id.info_notification).equals(app.getString(R.string.iqa_device_control_fan_speed_error1)), 10000));
        tap(R.id.iqa_device_control_tap_button);
        Phone.waitFor(() -> dialog(R.string.dialog_out_of_reach_title) != null, 2000);
        assertTrue(dialog(R.string.dialog_out_of_reach_title) != null);
    }

    @Test
    public void aNewerImageIsOfferedAndItsUploadEndsInTheSuccessDialog() {
        // MAIN_CPU reports 6.0, so the app offers an update. After the upload succeeds, the
        // purifier reports 6.3.
        purifier.setFirmwareVersion(Subsystem.MAIN_CPU, 6.0);
        start();
        assertTrue("the update is offered", Phone.waitFor(() -> dialog(R.string.dialog_update_available_title) != null, 15000));
        dialog(R.string.dialog_update_available_title).findViewById(R.id.dialog_btn_positive).performClick();
        // The limit is 120000 because the upload sends the whole image package by package before
        // the success dialog appears.
        assertTrue("the upload ends in the success dialog", Phone.waitFor(() -> dialog(R.string.iqa_alert_update_successful_headline) != null, 120000));
        assertEquals(6.3, purifier.getFirmwareVersion(Subsystem.MAIN_CPU), 0.001);
    }

    @Test
    public void aRefusedPackageEndsInTheFailureDialog() {
        purifier.setFirmwareVersion(Subsystem.MAIN_CPU, 6.0);
        // The purifier refuses every firmware package, so the upload ends in the failure dialog
        // and the version stays at 6.0.
        purifier.setRefuseFirmwarePackages(true);
        start();
        assertTrue(Phone.waitFor(() -> dialog(R.string.dialog_update_available_title) != null, 15000));
        dialog(R.string.dialog_update_available_title).findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(Phone.waitFor(() -> dialog(R.string.iqa_alert_update_failed_headline) != null, 60000));
        assertEquals(6.0, purifier.getFirmwareVersion(Subsystem.MAIN_CPU), 0.001);
    }
}
