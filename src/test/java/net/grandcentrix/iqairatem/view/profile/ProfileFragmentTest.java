/*
 * Drives the profile editing screen through the whole app under Robolectric. Each test runs the
 * splash activity and builds MainActivity from the intent it started, switches to Home and taps
 * the edit button of the first listed profile while the purifier is in range. The tests then check
 * three things: the screen against the Setting taken from the list adapter, the app database read
 * back by setting ID, and the data points PurifierStandIn holds after the app wrote them over its
 * protocol. Phone.waitFor is used in two ways: it polls for conditions, and with a condition that
 * never holds it runs the main looper for a fixed time. tearDown drops the purifier link before it
 * destroys the activity.
 */
package net.grandcentrix.iqairatem.view.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.databinding.ActivityProfileBinding;
import net.grandcentrix.iqairatem.databinding.ActivityProfileFanSpeedBinding;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;
import net.grandcentrix.iqairatem.util.AppUtils;
import net.grandcentrix.iqairatem.view.detail.MainDetailFragment;
import net.grandcentrix.iqairatem.view.detail.adapter.SettingAdapter;
import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.iqairatem.view.setting.SettingsFragment;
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

/**
 * The configuration (profile) screen, from the app's start with the purifier stand-in: Home's
 * edit button opens it on the device's checked profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * One address serves as the PurifierStandIn's MAC, the stored current device and the key of
     * the database query in stored(), so all three refer to the same purifier.
     */
    private static final String MAC = "C0:FF:EE:00:00:08";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new purifier per test, built only after Phone.prepare because its constructor takes the
     * remote device from the default Bluetooth adapter.
     */
    private PurifierStandIn purifier;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Reassigned by every editFirstProfile call, so it always holds the row's values from before
     * the current edit; stored() finds the saved row by its settingID.
     */
    private Setting edited;

    @Before
    public void setUp() {
        Phone.prepare(app);
        purifier = new PurifierStandIn("Living room", MAC);
    }

    @After
    public void tearDown() {
        purifier.setInRange(false);
        if (controller != null) {
            // Null when a test failed before MainActivity was built, so nothing is torn down then.
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app on the purifier and taps the edit button of the first profile on Home. */
    private ActivityProfileBinding openProfile() {
        purifier.setInRange(true);
        // Stored before SplashActivity runs, so the app starts with this MAC as its current
        // purifier.
        new AppPreferences(app).setCurrentAtem(MAC);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric only records activities that are started, so the splash screen's intent is
        // taken from the shadow application and MainActivity is built from it by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // The app opens on the Add tab; Home is one tap away.
        assertTrue(Phone.waitFor(() -> activity.getCurrentForm() == MainActivity.FormLoad.ADD_DEVICE, 2000));
        activity.findViewById(R.id.navHome).performClick();
        // Up to 30 seconds: the first row must exist, be shown and have an enabled edit button
        // before editFirstProfile taps it.
        assertTrue("Home lists the profiles", Phone.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.scenario_recyclerview);
            return list != null && list.isShown() && list.getChildCount() > 0
                    && list.getChildAt(0).findViewById(R.id.setting_edit).isEnabled();
        }, 30000));
        return editFirstProfile();
    }

    /**
     * Also called on its own after a return to Home, when the list is already filled. The screen
     * counts as filled once both the serial number and the low fan speed label hold text, that is,
     * once device information and profile values have both arrived.
     */
    private ActivityProfileBinding editFirstProfile() {
        RecyclerView list = activity.findViewById(R.id.scenario_recyclerview);
        // Taken from the adapter before the click, so it reflects the database as the list last
        // loaded it.
        edited = ((SettingAdapter) list.getAdapter()).getItem(0);
        list.getChildAt(0).findViewById(R.id.setting_edit).performClick();
        assertTrue("the screen is filled", Phone.waitFor(() -> shown() instanceof ProfileFragment
                && binding() != null && binding().includedInflateDeviceInformation.tvSerialNumber.length() > 0
                && binding().includedActivityProfileFanSpeed.iqaEditProfileFanSpeedLow.length() > 0, 10000));
        return binding();
    }

    private Fragment shown() {
        // The fragment in R.id.container is what the tests treat as the shown screen:
        // ProfileFragment while editing, MainDetailFragment for Home, SettingsFragment after the
        // settings tab.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ActivityProfileBinding binding() {
        // Null while there is no fragment or it has no view yet; the callers' waitFor loops depend
        // on this to keep polling instead of failing.
        View view = shown() == null ? null : shown().getView();
        return view == null ? null : DataBindingUtil.getBinding(view);
    }

    private void save(ActivityProfileBinding b) {
        // Runs the check menu item as a tap would. The waitFor that follows never succeeds, so it
        // just runs the looper for 300 ms while the save and the return to Home go through.
        b.appBarLayout.toolbar.getMenu().performIdentifierAction(R.id.check_menu_check, 0);
        Phone.waitFor(() -> false, 300);
    }

    private void navigateBack(ActivityProfileBinding b) {
        Toolbar toolbar = b.appBarLayout.toolbar;
        // The navigation arrow is one of the Toolbar's ImageButton children; each such child is
        // clicked, so the arrow is pressed without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Phone.waitFor(() -> false, 300);
    }

    private static boolean unsavedQuestionShown() {
        // The unsaved-changes question is told apart by its visible dialog_btn_negative; the
        // removal dialog uses btnCancel and btnAgree and does not match.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_btn_negative) != null
                && dialog.findViewById(R.id.dialog_btn_negative).isShown();
    }

    private Setting stored() {
        // Reads the database directly rather than the screen; toBlocking().first() waits for the
        // query's first emission. Rows are matched by settingID, because the query may return
        // several settings for the MAC.
        List<Setting> settings = Database.getInstance(null).querySettingItem(
                "SELECT * FROM purifierSettingsList WHERE macAddress = ? ORDER BY name ASC", MAC).toBlocking().first();
        for (Setting setting : settings) {
            if (setting.getSettingID().equals(edited.getSettingID())) {
                return setting;
            }
        }
        throw new AssertionError("no stored setting " + edited.getSettingID());
    }

    @Test
    public void editButtonOpensTheScreenFilledFromThatSetting() {
        ActivityProfileBinding b = openProfile();

        // Ranges are compared by slider positions (left, and right for dimming); high fan speed
        // and delay time are compared as label text with their "%" and "s" suffixes.
        assertEquals(edited.getFanSpeedLevelLow(), b.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.getValueLeft());
        assertEquals(edited.getFanSpeedLevelMedium(), b.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.getValueLeft());
        assertEquals(edited.getFanSpeedLevelHigh() + "%", b.includedActivityProfileFanSpeed.iqaEditProfileFanSpeedHigh.getText().toString());
        assertEquals(edited.getDimmingMinimum(), b.includedActivityProfileLightning.iqaEditProfileRangebarLightning.getValueLeft());
        assertEquals(edited.getDimmingMaximum(), b.includedActivityProfileLightning.iqaEditProfileRangebarLightning.getValueRight());
        assertEquals(edited.isLightning(), b.includedActivityProfileLightning.iqaEditProfileSwitchLightning.isChecked());
        assertEquals(edited.getAudioVolume(), b.includedActivityProfileAudio.iqaEditProfileRangebarVolume.getValueLeft());
        assertEquals(edited.getDelayTime() + "s", b.includedActivityProfileBluetooth.iqaEditProfileSelectedDelayTime.getText().toString());
        // Name and serial number come from the purifier's PRODUCT_NAME and SERIAL_NUMBER data
        // points, not from the Setting.
        assertEquals("Living room", b.includedActivityProfileBluetooth.iqaEditProfileName.getText().toString());
        assertEquals("SN-2024-0001", b.includedInflateDeviceInformation.tvSerialNumber.getText().toString());
        // Application firmware 6.30: the mode setting rows take input.
        assertTrue(b.rootModeSettings.rbModeSettingCar.isEnabled());
    }

    @Test
    public void savingStoresTheEditsAndWritesThemToThePurifier() {
        ActivityProfileBinding b = openProfile();
        ActivityProfileFanSpeedBinding fan = b.includedActivityProfileFanSpeed;
        // Set in the order high, medium, low, because each fan slider is held inside the bounds
        // its neighbours allow; with high already at 95, medium 55 and then low 25 both fit.
        fan.iqaEditProfileRangebarFanSpeedHigh.setValue(95);
        fan.iqaEditProfileRangebarFanSpeedMedium.setValue(55);
        fan.iqaEditProfileRangebarFanSpeedLow.setValue(25);
        b.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setValue(20, 70);
        b.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setValue(35);
        // The delay slider counts from the minimum, so position 50 is shown and stored as 50 +
        // MINIMUM_PROXIMITY_DELAY_TIME seconds.
        b.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setValue(50);
        // Inverting the captured value makes the lock a change whatever it was before.
        b.includedActivityProfileLock.iqaEditProfileSwitchLock.setChecked(!edited.isCarLock());
        assertEquals((50 + Setting.MINIMUM_PROXIMITY_DELAY_TIME) + "s",
                b.includedActivityProfileBluetooth.iqaEditProfileSelectedDelayTime.getText().toString());

        save(b);

        assertTrue("back on Home", shown() instanceof MainDetailFragment);
        Setting setting = stored();
        assertEquals(25, setting.getFanSpeedLevelLow());
        assertEquals(55, setting.getFanSpeedLevelMedium());
        assertEquals(95, setting.getFanSpeedLevelHigh());
        assertEquals(20, setting.getDimmingMinimum());
        assertEquals(70, setting.getDimmingMaximum());
        assertEquals(35, setting.getAudioVolume());
        assertEquals(50 + Setting.MINIMUM_PROXIMITY_DELAY_TIME, setting.getDelayTime());
        assertEquals(!edited.isCarLock(), setting.isCarLock());

        // The purifier's OPERATING_MODE decides, through AppUtils.isCarMode, whether the app
        // writes the desk or the car data points, so the expected keys are chosen the same way.
        boolean car = AppUtils.isCarMode((Integer) purifier.getAttribute(OPDE.OPERATING_MODE));
        assertTrue("the purifier got the edited profile", Phone.waitFor(() ->
                Integer.valueOf(25).equals(purifier.getAttribute(car ? OPDE.FAN_SPEED_LOW_CAR : OPDE.FAN_SPEED_LOW))
                        && Integer.valueOf(95).equals(purifier.getAttribute(car ? OPDE.FAN_SPEED_HIGH_CAR : OPDE.FAN_SPEED_HIGH))
                        && Integer.valueOf(35).equals(purifier.getAttribute(car ? OPDE.SPEAK_VOLUME_CAR : OPDE.SPEAK_VOLUME))
                        && Integer.valueOf(70).equals(purifier.getAttribute(car ? OPDE.LED_BRIGHTNESS_MAX_CAR : OPDE.LED_BRIGHTNESS_MAX)),
                10000));

        // A new mode is saved together with the other edits.
        b = editFirstProfile();
        // Only true if the first save left the mode at auto; picking desk is then a real change.
        assertEquals(AppUtils.MODE_SETTING_AUTO, edited.getModeSetting());
        b.rootModeSettings.rbModeSettingDesk.setChecked(true);
        b.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setValue(45);
        save(b);
        assertEquals(AppUtils.MODE_SETTING_DESK, stored().getModeSetting());
        assertEquals(45, stored().getAudioVolume());
        // The chosen mode reaches the purifier as OPERATING_MODE_OVERRIDE, which it defines only
        // from application firmware 6.0 on; its default here is 6.30.
        assertTrue(Phone.waitFor(() -> Integer.valueOf(AppUtils.MODE_SETTING_DESK).equals(purifier.getAttribute(OPDE.OPERATING_MODE_OVERRIDE)), 10000));
    }

    @Test
    public void mediumFanLevelIsKeptBetweenLowAndHigh() {
        // Bounds are set to low 30 and high 70 before medium moves.
        ActivityProfileFanSpeedBinding fan = openProfile().includedActivityProfileFanSpeed;
        fan.iqaEditProfileRangebarFanSpeedHigh.setValue(70);
        fan.iqaEditProfileRangebarFanSpeedMedium.setValue(50);
        fan.iqaEditProfileRangebarFanSpeedLow.setValue(30);
        RangeSeekBar medium = fan.iqaEditProfileRangebarFanSpeedMedium;

        // Traced: 15 is raised to 31, one above low; 75 is lowered to 69, one below high; 40 lies
        // between them and stays.
        medium.setValue(15);
        assertEquals(31, medium.getValueLeft());
        medium.setValue(75);
        assertEquals(69, medium.getValueLeft());
        medium.setValue(40);
        assertEquals(40, medium.getValueLeft());
        assertEquals("40%", fan.iqaEditProfileFanSpeedMedium.getText().toString());
        // Low may not reach medium, high may not fall below it.
        fan.iqaEditProfileRangebarFanSpeedLow.setValue(45);
        // With medium at 40, low 45 is capped at 39 and high 20 is raised to 41, always one step
        // away from medium.
        assertEquals(39, fan.iqaEditProfileRangebarFanSpeedLow.getValueLeft());
        fan.iqaEditProfileRangebarFanSpeedHigh.setValue(20);
        assertEquals(41, fan.iqaEditProfileRangebarFanSpeedHigh.getValueLeft());
    }

    @Test
    public void backAsksOnlyWithUnsavedChanges() {
        ActivityProfileBinding b = openProfile();
        // With nothing changed, the arrow goes straight back to Home and no question is shown.
        navigateBack(b);
        assertFalse(unsavedQuestionShown());
        assertTrue(shown() instanceof MainDetailFragment);

        b = editFirstProfile();
        // Any volume other than the stored one will do: 5, or 6 when the stored value is already
        // 5.
        b.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setValue(edited.getAudioVolume() == 5 ? 6 : 5);
        // The system back key goes through the same question as the toolbar arrow.
        activity.onBackPressed();
        Phone.waitFor(() -> false, 300);
        assertTrue("unsaved changes ask first", unsavedQuestionShown());
        assertTrue(shown() instanceof ProfileFragment);

        // The negative answer leaves without saving: Home is shown and the database keeps the old
        // volume.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
        Phone.waitFor(() -> false, 300);
        assertTrue(shown() instanceof MainDetailFragment);
        assertEquals("not saved", edited.getAudioVolume(), stored().getAudioVolume());
    }

    @Test
    public void tabTapGoesThroughTheSameQuestion() {
        ActivityProfileBinding b = openProfile();
        // Inverting the lightning switch is enough of a change to trigger the question.
        b.includedActivityProfileLightning.iqaEditProfileSwitchLightning.setChecked(!edited.isLightning());

        // While the answer is pending the profile screen stays; after the negative answer the
        // tapped tab's SettingsFragment is shown.
        activity.findViewById(R.id.navSetting).performClick();
        Phone.waitFor(() -> false, 300);
        assertTrue(unsavedQuestionShown());
        assertTrue(shown() instanceof ProfileFragment);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
        Phone.waitFor(() -> false, 300);
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void renamingPastTheByteLimitIsCutAtTheLimit() {
        ActivityProfileBinding b = openProfile();
        TextView name = b.includedActivityProfileBluetooth.iqaEditProfileName;
        // PRODUCT_NAME holds 20 bytes: "ü" takes two, so the second "ü" no longer fits.
        name.setText("Wohnzimmer Nord-Süüd");
        String cut = "Wohnzimmer Nord-Sü";
        assertEquals(cut, name.getText().toString());
        // The cut text is 19 bytes, one under the limit; adding the second "ü" would make 21.
        assertEquals(19, cut.getBytes(StandardCharsets.UTF_8).length);

        save(b);
        // After saving, the cut name arrives as the purifier's PRODUCT_NAME data point.
        assertTrue(Phone.waitFor(() -> cut.equals(purifier.getAttribute(OPDE.PRODUCT_NAME)), 10000));
    }

    @Test
    public void removingTheProfileAsksFirst() {
        ActivityProfileBinding b = openProfile();
        RangeSeekBar volume = b.includedActivityProfileAudio.iqaEditProfileRangebarVolume;
        // 7 is a marker value, used to see whether the defaults were applied.
        volume.setValue(7);

        // The bar button only asks. Cancel keeps 7; agree loads the default setting of the current
        // mode, car or desktop, picked by OPERATING_MODE as in the save test.
        b.iqaEditProfileBarButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("nothing reset without consent", 7, volume.getValueLeft());

        b.iqaEditProfileBarButton.performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnAgree).performClick();
        assertFalse(dialog.isShowing());
        boolean car = AppUtils.isCarMode((Integer) purifier.getAttribute(OPDE.OPERATING_MODE));
        Setting defaults = car ? App.getInstance().getDefaultCarSetting() : App.getInstance().getDefaultDesktopSetting();
        assertEquals(defaults.getAudioVolume(), volume.getValueLeft());
    }

    @Test
    public void modeSettingRowsAreDisabledOnFirmwareOlderThan6() {
        // Set before openProfile, so the purifier reports 5.90 from the first product information
        // answer and withholds the OPERATING_MODE_OVERRIDE definition (below 600 hundredths).
        purifier.setFirmwareVersion(Subsystem.MAIN_CPU, 5.9);
        ActivityProfileBinding b = openProfile();
        Phone.waitFor(() -> false, 100);
        assertEquals("5.90", b.includedInflateDeviceInformation.tvFirmwareVersion.getText().toString());
        assertFalse(b.rootModeSettings.rbModeSettingAuto.isEnabled());
        assertFalse(b.rootModeSettings.rbModeSettingCar.isEnabled());
        assertFalse(b.rootModeSettings.rbModeSettingDesk.isEnabled());
        // Disabled mode rows are also faded to half opacity.
        assertEquals(0.5f, b.rootModeSettings.rbModeSettingDesk.getAlpha(), 0.001f);
    }
}
