/*
 * A fragment for editing one purifier's profile: its name, smart on/off with a delay, the low,
 * medium and high fan speeds, the light dimming range, the volume, the car lock and the mode, plus
 * read-only device details. It is the passive view of ProfilePresenter. Switch and range-bar
 * changes go to the presenter, which writes values back through the set* methods and reads the
 * current widget state through the get* methods. Each setRangeBar* method detaches the bar's
 * listener while it sets a value, so values the code sets are not sent back to the presenter.
 * Listeners and dialogs are wired in onActivityCreated, after onCreateView has inflated the
 * binding. Bus events reach the presenter only between onStart and onStop, and keyboard tracking
 * runs only between onResume and onPause.
 */
package net.grandcentrix.iqairatem.view.profile;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.Locale;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.TiBaseFragment;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.AudioEvents;
import net.grandcentrix.iqairatem.analytics.model.events.ConfigurationEvents;
import net.grandcentrix.iqairatem.analytics.model.events.ControlEvents;
import net.grandcentrix.iqairatem.analytics.model.events.FanSpeedEvents;
import net.grandcentrix.iqairatem.analytics.model.events.LightEvents;
import net.grandcentrix.iqairatem.analytics.model.events.SmartOnOffEvents;
import net.grandcentrix.iqairatem.analytics.model.screens.Screens;
import net.grandcentrix.iqairatem.configuration.ConfigurationSharePref;
import net.grandcentrix.iqairatem.configuration.response.ConfigurationData;
import net.grandcentrix.iqairatem.databinding.ActivityProfileBinding;
import net.grandcentrix.iqairatem.databinding.DialogConfirmationBinding;
import net.grandcentrix.iqairatem.eventbus.ConfigurationEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierStatusEventBus;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.util.AppUtils;
import net.grandcentrix.iqairatem.util.DialogUtils;
import net.grandcentrix.iqairatem.util.Log;
import net.grandcentrix.iqairatem.util.NotificationUtil;
import net.grandcentrix.iqairatem.util.PermissionUtil;
import net.grandcentrix.iqairatem.util.Utf8ByteLengthFilter;
import net.grandcentrix.iqairatem.util.Utils;
import net.grandcentrix.iqairatem.util.Web;
import net.grandcentrix.iqairatem.view.dialog.DialogView;
import net.grandcentrix.iqairatem.view.error.ErrorFragment;
import net.grandcentrix.iqairatem.view.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment implements ProfileView itself, so the presenter built in providePresenter drives
 * this fragment directly through that interface.
 */
public class ProfileFragment extends TiBaseFragment<ProfilePresenter, ProfileView> implements ProfileView {
    /**
     * Argument key for the setting id. newInstance writes it only when the id passed in is
     * non-null.
     */
    private static final String BUNDLE_EXTRA_SETTING_ID = "Bundle_Extra_Setting_ID";
    /**
     * Argument key for the firmware flag. It is written under the same non-null condition as the
     * setting id, so a null id also drops this flag.
     */
    private static final String BUNDLE_EXTRA_IS_MAIN_CPU_FIRMWARE_AVAILABLE = "is_main_cpu_firmware_available";

    /**
     * Request code passed to PermissionUtil.checkLocation and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1001;

    /**
     * Set in onCreateView. Every view accessor below goes through it, so none of them may run
     * before the view is inflated.
     */
    private ActivityProfileBinding mBinding;

    /**
     * These three dialogs are built in createDialogs, and each one's action calls back() to leave
     * this screen.
     */
    private DialogView mDialogViewLocationPermission;
    private DialogView mDialogViewLocationService;
    private DialogView mDialogViewBluetooth;
    /**
     * Captured in onActivityCreated and stays null until then. providePresenter, the toasts and
     * the AppPreferences calls use it.
     */
    private Context mContext;

    /**
     * The keyboard state seen on the previous layout pass. The layout listener compares against it
     * so the bottom bar is toggled only on a change, not on every layout.
     */
    private boolean mKeyboardVisible;

    /**
     * An explanatory dialog shown before the system location request. Its action starts that
     * request.
     */
    private DialogView mPreDialogViewLocationPermission;
    /**
     * Set to true when a location request is launched and cleared in onRequestPermissionsResult.
     * While it is true, showLocationPermissionDialog keeps showing the pre-permission dialog
     * instead of the settings dialog.
     */
    private boolean isLocationPermissionAsking = false;

    /**
     * Created on the first showDialogRemoveProfile call and reused afterwards, so its listeners
     * are attached only once.
     */
    private AlertDialog resetSettingDialog;
    private AlertDialog.Builder resetSettingDialogBuilder;

    /**
     * If settingId is null, the bundle stays empty. getSettingID then returns null, because
     * Bundle.getString yields null for a missing key, and getMainCPUFirmwareAvailable returns
     * false whatever flag was passed.
     */
    public static ProfileFragment newInstance(String settingId, boolean isMainCPUFirmwareAvailable) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        // Both extras depend on this check. Passing true for the firmware flag with a null id
        // still hides the update button.
        if (settingId != null) {
            bundle.putString(BUNDLE_EXTRA_SETTING_ID, settingId);
            bundle.putBoolean(BUNDLE_EXTRA_IS_MAIN_CPU_FIRMWARE_AVAILABLE, isMainCPUFirmwareAvailable);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates activity_profile through data binding with attachToRoot false, because the fragment
     * framework attaches the returned root itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mBinding = DataBindingUtil.inflate(inflater, R.layout.activity_profile, container, false);
        return mBinding.getRoot();
    }

    /**
     * The host activity, cast in onActivityCreated. back, the keyboard handlers and
     * resetCurrentFormLoadInMainActivity check it for null before use.
     */
    private MainActivity mainActivity;
    /**
     * The notification-permission launcher registered in onViewCreated. Only the proximity switch
     * uses it, and only on API 33 and above.
     */
    private ActivityResultLauncher<String> notificationPermission;

    /**
     * Runs after the view exists. Context and activity are captured first because the create*
     * helpers, the dialogs and the presenter calls below depend on them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext must be set before createDialogs and before any toast or preference call that
        // reads it.
        mContext = getContext();

        mainActivity = (MainActivity) getActivity();

        // Tells the host activity that the configuration form is the current one.
        // showDeviceOutOfReach and resetCurrentFormLoadInMainActivity change this again later.
        if (mainActivity != null)
            mainActivity.setCurrentForm(MainActivity.FormLoad.CONFIGURATION);

        // Wires listeners on the switches and the name field. The range bars are wired separately
        // in addOnChangeListenerToRangeBars.
        createProximity();
        createLightning();
        createVolume();
        createRemoveButton();
        createDialogs();
        createLock();
        // The error fragment is added as a child into the header container and carries the screen
        // title. A recreated fragment gets it back from its saved state.
        mErrorFragment = ErrorFragment.newInstance(R.string.iqa_edit_profile_bar_title);
        // On recreation the child fragment manager restores the previously added error fragment,
        // so adding again here would stack a second header.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(R.id.iqa_edit_profile_header_view, mErrorFragment).commit();
        // Wires the toolbar and the buttons. It must run after the binding exists, because it
        // reads the arguments to decide whether the update button is visible.
        listener();
    }

    /**
     * Registers the permission launcher here, during view creation. registerForActivityResult must
     * be called before the fragment reaches STARTED.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The isGranted result is ignored. Notification state is checked again through
        // NotificationUtil, so a grant that still leaves the smart on/off notification disabled
        // falls through to the settings dialog.
        notificationPermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (NotificationUtil.isSmartOnOffNotificationEnabled(getContext())) {
                getPresenter().onSwitchProximityClicked(true);
            } else {
                checkNotificationPermission();
            }
        });
    }

    /**
     * The navigation icon asks the presenter whether back needs a save prompt. The check item
     * saves. The registration row and the remove button forward to the presenter. The
     * update-system button both saves and hands the device MAC address to the activity.
     */
    private void listener() {
        mBinding.appBarLayout.toolbar.setNavigationOnClickListener(v -> getPresenter().onCheckMenuBackClicked());
        // Inflates check_menu into the toolbar. The check item is then handled by the listener
        // below, not by onOptionsItemSelected.
        mBinding.appBarLayout.toolbar.inflateMenu(R.menu.check_menu);
        mBinding.appBarLayout.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.check_menu_check) {
                // With proximity off, the smart on/off notification is cleared before the save is
                // triggered, so no stale notification stays posted.
                if (!getProximity()) {
                    NotificationUtil.clearSmartOnOffNotification(mContext);
                }
                getPresenter().onCheckMenuItemClicked();
            }
            // Returning false leaves the click unconsumed after the presenter has been called.
            return false;
        });

        // Registration row taps go to the presenter. setRegistration disables this row once
        // registration is APPROVED.
        mBinding.includedInflateDeviceInformation.viewRegistration.setOnClickListener(view ->
                getPresenter().onRegistrationItemClicked());

        mBinding.btnRemoveDevice.setOnClickListener(view ->
                getPresenter().onRemoveDeviceButtonClicked());

        // Visibility comes only from the argument stored by newInstance. A missing bundle or a
        // missing key counts as false, which hides the button.
        if (getMainCPUFirmwareAvailable()){
            mBinding.btnUpdateSystem.setVisibility(View.VISIBLE);
        }else {
            mBinding.btnUpdateSystem.setVisibility(View.GONE);
        }
        // Triggers the normal save first, then gives the activity the MAC address that the
        // presenter holds.
        mBinding.btnUpdateSystem.setOnClickListener(view -> {
            getPresenter().onCheckMenuItemClicked();
            mainActivity.setUpdateSystemMacAddress(getPresenter().getmMacAddress());
        });
    }

    /**
     * Attaches all six range-bar listeners at once. Each setRangeBar* method also re-attaches its
     * own listener after setting a value.
     */
    @Override
    public void addOnChangeListenerToRangeBars() {
        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setOnRangeChangedListener(onRangeChangedListenerDelayTime);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(onRangeChangedListenerLow);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(onRangeChangedListenerMedium);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(onRangeChangedListenerHigh);
        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setOnRangeChangedListener(onRangeChangedListenerLightning);
        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setOnRangeChangedListener(onRangeChangedListenerVolume);
    }

    /**
     * When disabled, the delay bar stops accepting input and its container is dimmed to 30%
     * opacity. When enabled, the container returns to full opacity.
     */
    @Override
    public void enableDelayTime(boolean enable) {
        if (enable) {
            mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setEnabled(true);
            mBinding.includedActivityProfileBluetooth.containerActivate.setAlpha(1);
        } else {
            mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setEnabled(false);
            mBinding.includedActivityProfileBluetooth.containerActivate.setAlpha(0.3f);
        }
    }

    /**
     * Same pattern as enableDelayTime for the dimming bar and the light settings container.
     */
    @Override
    public void enableLightning(boolean enable) {
        if (enable) {
            mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setEnabled(true);
            mBinding.includedActivityProfileLightning.containerLightSetting.setAlpha(1);
        } else {
            mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setEnabled(false);
            mBinding.includedActivityProfileLightning.containerLightSetting.setAlpha(0.3f);
        }
    }

    /**
     * Same pattern as enableDelayTime for the volume bar and the audio settings container.
     */
    @Override
    public void enableVolume(boolean enable) {
        if (enable) {
            mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setEnabled(true);
            mBinding.includedActivityProfileAudio.containerAudioSetting.setAlpha(1);
        } else {
            mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setEnabled(false);
            mBinding.includedActivityProfileAudio.containerAudioSetting.setAlpha(0.3f);
        }
    }

    /**
     * Single-value bars keep their value in the left thumb, so the volume, delay and fan-speed
     * getters all read getValueLeft.
     */
    @Override
    public int getAudioVolume() {
        return mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.getValueLeft();
    }

    @Override
    public int getDelayTime() {
        return mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.getValueLeft();
    }

    /**
     * The dimming bar is a two-thumb range: the right thumb is the maximum and the left thumb,
     * read in getDimmingMinimum, is the minimum.
     */
    @Override
    public int getDimmingMaximum() {
        return mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.getValueRight();
    }

    @Override
    public int getDimmingMinimum() {
        return mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.getValueLeft();
    }

    @Override
    public int getFanSpeedLevelHigh() {
        return mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.getValueLeft();
    }

    @Override
    public int getFanSpeedLevelLow() {
        return mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.getValueLeft();
    }

    @Override
    public int getFanSpeedLevelMedium() {
        return mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.getValueLeft();
    }

    @Override
    public boolean getLightning() {
        return mBinding.includedActivityProfileLightning.iqaEditProfileSwitchLightning.isChecked();
    }

    @Override
    public boolean getProximity() {
        return mBinding.includedActivityProfileBluetooth.iqaEditProfileSwitchProximity.isChecked();
    }

    /**
     * Returns "" only when there is no arguments bundle. If the bundle exists but has no id, it
     * returns null.
     */
    @Override
    public String getSettingID() {
        String result = "";

        Bundle bundle = getArguments();

        // Bundle.getString returns null for an absent key, which overwrites the "" default.
        if (bundle != null)
            result = bundle.getString(BUNDLE_EXTRA_SETTING_ID);

        return result;
    }

    /**
     * Defaults to false when the arguments or the key are missing.
     */
    @Override
    public boolean getMainCPUFirmwareAvailable(){
        boolean result = false;

        Bundle bundle = getArguments();

        if (bundle != null){
            result = bundle.getBoolean(BUNDLE_EXTRA_IS_MAIN_CPU_FIRMWARE_AVAILABLE);
        }

        return result;
    }

    @Override
    public boolean getVolume() {
        return mBinding.includedActivityProfileAudio.iqaEditProfileSwitchVolume.isChecked();
    }

    /**
     * Handles the check item on the options-menu path. Unlike the toolbar listener in listener(),
     * this path also records the ChangeProfile event and does not clear the smart on/off
     * notification.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.check_menu_check) {
            getPresenter().onCheckMenuItemClicked();
            Analytics.trackEvent(ControlEvents.ChangeProfile);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes mContext, which is null until onActivityCreated assigns it, together with a fixed tag
     * string to the purifier manager singleton.
     */
    @NonNull
    @Override
    public ProfilePresenter providePresenter() {
        return new ProfilePresenter(PurifierManagerImpl.getInstance(mContext, "ProfileFragment"));
    }

    /**
     * Updates only the volume label through a format string. The bar position is set by
     * setRangeBarVolume.
     */
    @Override
    public void setAudioVolume(int volume) {
        mBinding.includedActivityProfileAudio.iqaEditProfileVolumeSettingsCell2.setText(
                getResources().getString(R.string.iqa_edit_profile_volume_settings_cell2, volume)
        );
    }

    /**
     * Shows seconds with an "s" suffix; for example 5 becomes "5s". Only the label changes.
     */
    @Override
    public void setDelayTime(int delayTime) {
        mBinding.includedActivityProfileBluetooth.iqaEditProfileSelectedDelayTime.setText(delayTime + "s");
    }

    /**
     * Updates the two dimming labels. cell2 receives (left, right) and cell3 receives (right,
     * left), so each format string gets its arguments in that order.
     */
    @Override
    public void setDimming(int left, int right) {
        mBinding.includedActivityProfileLightning.iqaEditProfileLightSettingsCell2.setText(
                getResources().getString(R.string.iqa_edit_profile_light_settings_cell2, left, right)
        );

        mBinding.includedActivityProfileLightning.iqaEditProfileLightSettingsCell3.setText(
                getResources().getString(R.string.iqa_edit_profile_light_settings_cell3, right, left)
        );
    }

    /**
     * Makes the name field focusable for both key and touch input.
     */
    @Override
    public void setEditTextFocus() {
        mBinding.includedActivityProfileBluetooth.iqaEditProfileName.setFocusable(true);
        mBinding.includedActivityProfileBluetooth.iqaEditProfileName.setFocusableInTouchMode(true);
    }

    /**
     * Shows a percentage label; for example 80 becomes "80%". The same pattern applies to the low
     * and medium labels.
     */
    @Override
    public void setFanSpeedLevelHigh(int high) {
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileFanSpeedHigh.setText(high + "%");
    }

    @Override
    public void setFanSpeedLevelLow(int low) {
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileFanSpeedLow.setText(low + "%");
    }

    @Override
    public void setFanSpeedLevelMedium(int medium) {
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileFanSpeedMedium.setText(medium + "%");
    }

    /**
     * setChecked triggers the switch listener from createLightning when the state actually
     * changes, so a value pushed here also reaches onSwitchLightningClicked. setVolume and
     * setCarLock behave the same way.
     */
    @Override
    public void setLightning(boolean enable) {
        mBinding.includedActivityProfileLightning.iqaEditProfileSwitchLightning.setChecked(enable);
        enableLightning(enable);
    }

    @Override
    public void setName(String name) {
        mBinding.includedActivityProfileBluetooth.iqaEditProfileName.setText(name);
    }

    /**
     * The switch is turned on only when both the requested state and the system notification state
     * allow it. For example, enable=true with notifications disabled leaves the switch off and the
     * delay bar dimmed. The listener ignores this change because the switch is not pressed.
     */
    @Override
    public void setProximity(boolean enable) {
        boolean enableSwitch = enable && NotificationUtil.isSmartOnOffNotificationEnabled(getContext());

        mBinding.includedActivityProfileBluetooth.iqaEditProfileSwitchProximity.setChecked(enableSwitch);
        enableDelayTime(enableSwitch);
    }

    /**
     * Sets the bounds, max before min, with a step of 1. The listener is detached while the value
     * is placed, so the value from the presenter is not reported back as a user change.
     */
    @Override
    public void setRangeBarDelayTime(int delayTime, int min, int max) {
        Log.i("LOG >> delayTime : " + delayTime + "    min : " + min + "     max : " + max);

        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setMaxProgress(max);
        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setMinProgress(min);
        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setRangeInterval(1);

        // Re-attaching afterwards keeps user drags reported. The other setRangeBar* methods repeat
        // this detach, set and re-attach order.
        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setOnRangeChangedListener(null);
        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setValue(delayTime);
        mBinding.includedActivityProfileBluetooth.iqaEditProfileRangebarDelayTime.setOnRangeChangedListener(onRangeChangedListenerDelayTime);
    }

    /**
     * Same bound-setting and listener-detaching order for the two-thumb dimming bar. left and
     * right set the lower and upper thumbs.
     */
    @Override
    public void setRangeBarDimming(int left, int right, int min, int max) {

        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setMaxProgress(max);
        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setMinProgress(min);
        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setRangeInterval(1);

        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setOnRangeChangedListener(null);
        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setValue(left, right);
        mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setOnRangeChangedListener(onRangeChangedListenerLightning);
    }

    /**
     * Applies the presenter's high fan-speed level and bounds without triggering
     * onRangeChangedListenerHigh.
     */
    @Override
    public void setRangeBarFanSpeedHigh(int fanSpeedLevelHigh, int min, int max) {

        Log.i("LOG >> fanSpeedLevelHigh : " + fanSpeedLevelHigh + "    min : " + min + "     max : " + max);

        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setMaxProgress(max);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setMinProgress(min);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setRangeInterval(1);

        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(null);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setValue(fanSpeedLevelHigh);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(onRangeChangedListenerHigh);
    }

    /**
     * Like the other fan-speed setters, except that the lower bound is raised to a fixed minimum.
     */
    @Override
    public void setRangeBarFanSpeedLow(int fanSpeedLevelLow, int min, int max) {

        Log.i("LOG >> fanSpeedLevelLow : " + fanSpeedLevelLow + "    min : " + min + "     max : " + max);

        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setMaxProgress(max);
        // The lower bound is the larger of min and Setting.MINIMUM_PROXIMITY_FAN_SPEEN_LOW. A min
        // of 0 from the presenter is therefore raised to that constant.
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setMinProgress(
                Math.max(min, Setting.MINIMUM_PROXIMITY_FAN_SPEEN_LOW)
        );
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setRangeInterval(1);

        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(null);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setValue(fanSpeedLevelLow);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(onRangeChangedListenerLow);
    }

    /**
     * Applies the medium level. The low and high listeners later read this bar's value to keep the
     * three levels ordered.
     */
    @Override
    public void setRangeBarFanSpeedMedium(int fanSpeedLevelMedium, int min, int max) {

        Log.i("LOG >> fanSpeedLevelMedium : " + fanSpeedLevelMedium + "    min : " + min + "     max : " + max);

        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setMaxProgress(max);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setMinProgress(min);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setRangeInterval(1);

        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(null);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setValue(fanSpeedLevelMedium);
        mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(onRangeChangedListenerMedium);
    }

    /**
     * Applies the volume and its bounds without reporting the value back to the presenter.
     */
    @Override
    public void setRangeBarVolume(int volume, int min, int max) {
        Log.i("LOG >> volume : " + volume + "    min : " + min + "     max : " + max);

        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setMaxProgress(max);
        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setMinProgress(min);
        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setRangeInterval(1);

        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setOnRangeChangedListener(null);
        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setValue(volume);
        mBinding.includedActivityProfileAudio.iqaEditProfileRangebarVolume.setOnRangeChangedListener(onRangeChangedListenerVolume);
    }

    /**
     * Checks the volume switch and enables or dims the volume bar to match.
     */
    @Override
    public void setVolume(boolean enable) {
        mBinding.includedActivityProfileAudio.iqaEditProfileSwitchVolume.setChecked(enable);
        enableVolume(enable);
    }

    /**
     * Only one branch applies. A mode that matches none of the three AppUtils checks leaves the
     * current radio selection unchanged.
     */
    @Override
    public void setModeSetting(int mode) {
        if (AppUtils.isModeSettingCar(mode)) {
            mBinding.rootModeSettings.rbModeSettingCar.setChecked(true);
        } else if (AppUtils.isModeSettingDesk(mode)) {
            mBinding.rootModeSettings.rbModeSettingDesk.setChecked(true);
        } else if (AppUtils.isModeSettingAuto(mode)) {
            mBinding.rootModeSettings.rbModeSettingAuto.setChecked(true);
        }
    }

    /**
     * Car and desk are checked explicitly. Anything else, including no checked button, is reported
     * as MODE_SETTING_AUTO.
     */
    @Override
    public int getModeSetting() {
        if (mBinding.rootModeSettings.rbModeSettingCar.isChecked()) {
            return AppUtils.MODE_SETTING_CAR;
        } else if (mBinding.rootModeSettings.rbModeSettingDesk.isChecked()) {
            return AppUtils.MODE_SETTING_DESK;
        } else {
            // The fallback when neither the car nor the desk radio button is checked.
            return AppUtils.MODE_SETTING_AUTO;
        }
    }

    /**
     * Passing null asks the presenter to go back without naming a target form.
     */
    @Override
    public void showDetailView() {
        getPresenter().back(null);
    }


    /**
     * Builds the confirmation dialog once with DialogTheme and the shared confirmation layout,
     * then shows the same instance on later calls.
     */
    @Override
    public void showDialogRemoveProfile(boolean isIndependent) {
        // The layout and its click listeners are created only on the first call, so the strings
        // and listeners are bound once.
        if (resetSettingDialog == null) {
            resetSettingDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
            DialogConfirmationBinding binding = DialogConfirmationBinding.inflate(LayoutInflater.from(requireContext()), (ViewGroup) getView(), false);
            binding.setTitle(requireContext().getString(R.string.iqa_alert_remove_profile_headline));
            binding.setDescription(requireContext().getString(R.string.iqa_alert_remove_profile_text_line1));
            binding.setButtonTitle(requireContext().getString(R.string.iqa_alert_remove_profile_button_positive));
            resetSettingDialogBuilder.setView(binding.getRoot());
            resetSettingDialog = resetSettingDialogBuilder.create();
            // Cancel only dismisses. The cached dialog can be shown again.
            binding.btnCancel.setOnClickListener(view -> resetSettingDialog.dismiss());
            // Agree notifies the presenter first, then records ClickReset, then dismisses.
            binding.btnAgree.setOnClickListener(view -> {
                getPresenter().onDialogRemoveProfilePositiveButtonClicked();
                Analytics.trackEvent(ConfigurationEvents.ClickReset);
                resetSettingDialog.dismiss();
            });
            // A transparent window background lets the inflated layout draw its own background.
            // The window exists once create() has returned.
            resetSettingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        resetSettingDialog.show();
    }

    /**
     * Shows the out-of-reach dialog through showDeviceOutOfReach rather than a toast.
     */
    @Override
    public void showInfoToast() {
        showDeviceOutOfReach();
    }

    /**
     * Records a Configuration screen view against the host activity.
     */
    @Override
    public void trackScreen() {
        Analytics.trackView(getActivity(), Screens.Configuration);
    }

    /**
     * Builds the location, location-service and Bluetooth dialogs, each of which leaves the screen
     * on its action. It also builds the pre-permission dialog, whose action starts the location
     * request.
     */
    private void createDialogs() {
        // DialogUtils receives getContext() here, which onActivityCreated has already stored in
        // mContext.
        mDialogViewLocationPermission = DialogUtils.getLocationPermissionDialog(getContext(), () -> back());
        mDialogViewLocationService = DialogUtils.getLocationServiceDialog(getContext(), () -> back());
        mDialogViewBluetooth = DialogUtils.getBluetoothDialog(getContext(), BluetoothAdapter.getDefaultAdapter(), () -> back());
        // The callback passed to checkLocation marks a request as in flight.
        // onRequestPermissionsResult clears the mark with the same request code.
        mPreDialogViewLocationPermission = DialogUtils.getPreLocationPermissionDialog(getContext(), () ->
                PermissionUtil.checkLocation(ProfileFragment.this, REQUEST_CODE_LOCATION_PERMISSION, () -> {
                    isLocationPermissionAsking = true;
                }));
    }

    /**
     * Every state change is forwarded, including changes made by setLightning.
     */
    private void createLightning() {
        mBinding.includedActivityProfileLightning.iqaEditProfileSwitchLightning.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getPresenter().onSwitchLightningClicked(isChecked);
        });
    }

    /**
     * Wires the name field and the smart on/off switch. Turning the switch on is allowed to take
     * effect only when notifications can be shown.
     */
    private void createProximity() {
        // Each touch on the name field notifies the presenter.
        mBinding.includedActivityProfileBluetooth.iqaEditProfileName.setOnTouchListener((v, event) -> {
            getPresenter().onEditTextNameClicked();

            // Returning false lets the EditText still handle the touch, for focus and cursor
            // placement.
            return false;
        });

        // Forwards only user presses. Turning the switch on first checks notification permission,
        // which is requested through the launcher on API 33 and above and checked directly below
        // that level.
        mBinding.includedActivityProfileBluetooth.iqaEditProfileSwitchProximity.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Changes from setChecked in setProximity, onResume or closeClicked are not pressed
            // events. Returning here keeps them from reaching the presenter.
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                // On API 33 (TIRAMISU) and above, POST_NOTIFICATIONS is a runtime permission, so
                // the launcher asks for it. The decision is made in the launcher callback set up
                // in onViewCreated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    // Below API 33 no runtime request exists, so the notification state is checked
                    // directly. While the settings dialog is shown, the switch stays visually on.
                    if (NotificationUtil.isSmartOnOffNotificationEnabled(getContext())) {
                        getPresenter().onSwitchProximityClicked(true);
                    } else {
                        checkNotificationPermission();
                    }
                }

            } else {
                // Turning the switch off needs no permission check and is forwarded immediately.
                getPresenter().onSwitchProximityClicked(false);
            }
        });
    }

    /**
     * The header bar button starts the reset flow, which can end in showDialogRemoveProfile.
     */
    private void createRemoveButton() {
        mBinding.iqaEditProfileBarButton.setOnClickListener(view -> getPresenter().onResetButtonClicked());
    }

    private void createVolume() {
        mBinding.includedActivityProfileAudio.iqaEditProfileSwitchVolume.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getPresenter().onSwitchVolumeClicked(isChecked);
        });
    }

    /**
     * Forwards every lock switch change, including those made by setCarLock.
     */
    private void createLock() {
        mBinding.includedActivityProfileLock.iqaEditProfileSwitchLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getPresenter().onSwitchCarLockClicked(isChecked);
        });
    }

    /**
     * Only the description is dimmed to 30% or restored. The lock switch itself stays enabled.
     */
    @Override
    public void enableCarLock(boolean enable) {
        if (enable) {
            mBinding.includedActivityProfileLock.iqaEditProfileSwitchLockDesc.setAlpha(1);
        } else {
            mBinding.includedActivityProfileLock.iqaEditProfileSwitchLockDesc.setAlpha(0.3f);
        }
    }

    /**
     * Sets the switch and matches the description's opacity. The switch listener sends the change
     * on to the presenter.
     */
    @Override
    public void setCarLock(boolean enable) {
        mBinding.includedActivityProfileLock.iqaEditProfileSwitchLock.setChecked(enable);
        enableCarLock(enable);
    }

    /**
     * Acts only while the overlay over the activate switch is visible. It then hides the overlay
     * 200 ms later on the view's handler. An overlay that is already hidden is left alone.
     */
    @Override
    public void hideBackgroundOverProximity() {
        // The visibility check makes repeated calls harmless once the overlay is gone.
        if (mBinding.includedActivityProfileBluetooth.backgroundOverSwitchActivate.getVisibility() == View.VISIBLE) {

            mBinding.includedActivityProfileBluetooth.backgroundOverSwitchActivate.setVisibility(View.VISIBLE);
            // The delayed runnable goes through mBinding, so it runs against whatever binding the
            // fragment holds 200 ms later.
            mBinding.includedActivityProfileBluetooth.backgroundOverSwitchActivate.postDelayed(() -> mBinding.includedActivityProfileBluetooth.backgroundOverSwitchActivate.setVisibility(
                    View.GONE), 200L);
        }
    }

    @Override
    public void showLockContainer(boolean show) {
    }

    /**
     * Same delayed hide, applied to the overlay over the lock switch.
     */
    @Override
    public void hideBackgroundOverSwitchLock() {
        if (mBinding.includedActivityProfileLock.backgroundOverSwitchLock.getVisibility() == View.VISIBLE) {

            mBinding.includedActivityProfileLock.backgroundOverSwitchLock.setVisibility(View.VISIBLE);
            mBinding.includedActivityProfileLock.backgroundOverSwitchLock.postDelayed(() -> mBinding.includedActivityProfileLock.backgroundOverSwitchLock.setVisibility(
                    View.GONE), 200L);
        }
    }

    /**
     * Same delayed hide, applied to the overlay over the light switch.
     */
    @Override
    public void hideBackgroundOverSwitchLight() {
        if (mBinding.includedActivityProfileLightning.backgroundOverSwitchLight.getVisibility() == View.VISIBLE) {

            mBinding.includedActivityProfileLightning.backgroundOverSwitchLight.setVisibility(View.VISIBLE);
            mBinding.includedActivityProfileLightning.backgroundOverSwitchLight.postDelayed(() -> mBinding.includedActivityProfileLightning.backgroundOverSwitchLight.setVisibility(
                    View.GONE), 200L);
        }
    }

    /**
     * Same delayed hide, applied to the overlay over the audio switch.
     */
    @Override
    public void hideBackgroundOverSwitchAudio() {
        if (mBinding.includedActivityProfileAudio.backgroundOverSwitchAudio.getVisibility() == View.VISIBLE) {

            mBinding.includedActivityProfileAudio.backgroundOverSwitchAudio.setVisibility(View.VISIBLE);
            mBinding.includedActivityProfileAudio.backgroundOverSwitchAudio.postDelayed(() -> mBinding.includedActivityProfileAudio.backgroundOverSwitchAudio.setVisibility(
                    View.GONE), 200L);
        }
    }

    /**
     * Reads the lock switch directly, so the value reflects user edits that have not been saved
     * yet.
     */
    @Override
    public boolean getCarLock() {
        return mBinding.includedActivityProfileLock.iqaEditProfileSwitchLock.isChecked();
    }

    /**
     * Shows or removes the whole smart on/off section. GONE also frees its layout space.
     */
    @Override
    public void showSmartOnOff(boolean isShow) {
        if (isShow) {
            mBinding.includedActivityProfileBluetooth.smartOnOffContainer.setVisibility(View.VISIBLE);
        } else {
            mBinding.includedActivityProfileBluetooth.smartOnOffContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or removes the whole lock section.
     */
    @Override
    public void showCarLock(boolean isShow) {
        if (isShow) {
            mBinding.lockContainer.setVisibility(View.VISIBLE);
        } else {
            mBinding.lockContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the name and then limits later input to maxLength UTF-8 bytes rather than characters. A
     * name with multi-byte characters therefore reaches the limit with fewer characters.
     */
    @Override
    public void setDeviceName(String name, int maxLength) {
        Log.e("setDeviceName(), maxLength: " + maxLength);

        // The text is set before the filter is installed, so the incoming name is not trimmed by
        // this new byte limit.
        mBinding.includedActivityProfileBluetooth.iqaEditProfileName.setText(name);
        // setFilters replaces any filters already on the field with this single one.
        mBinding.includedActivityProfileBluetooth.iqaEditProfileName
                .setFilters(new InputFilter[]{new Utf8ByteLengthFilter(maxLength)});
    }

    /**
     * Formats with two decimals in the English locale, so the separator is always a dot; for
     * example 1.5 becomes "1.50" even on a device set to a comma locale.
     */
    @Override
    public void setHardwareVersion(double version) {
        // The same two-decimal English format is used for the firmware and Bluetooth versions
        // below.
        String text = String.format(Locale.ENGLISH, "%.2f", version);

        mBinding.includedInflateDeviceInformation.tvHardwareVersion.setText(text);
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        mBinding.includedInflateDeviceInformation.tvSerialNumber.setText(serialNumber);
    }

    /**
     * Besides showing the version, this decides whether the mode settings can be used.
     */
    @Override
    public void setApplicationFirmwareVersion(double version) {
        String text = String.format(Locale.ENGLISH, "%.2f", version);

        mBinding.includedInflateDeviceInformation.tvFirmwareVersion.setText(text);
        // The mode settings are enabled from version 6.0 on. For example, 5.99 disables them and
        // 6.00 enables them.
        mBinding.rootModeSettings.setIsEnable(version >= 6.0);
    }

    @Override
    public void setBluetoothFirmwareVersion(double version) {

        String text = String.format(Locale.ENGLISH, "%.2f", version);

        mBinding.includedInflateDeviceInformation.tvBluetoothVersion.setText(text);
    }

    /**
     * The registration must be non-null, because a Java switch on a null enum throws
     * NullPointerException.
     */
    @Override
    public void setRegistration(Registration registration) {
        // APPROVED shows the done text and disables the row, so no further registration taps reach
        // the presenter.
        switch (registration) {
            case APPROVED:
                mBinding.includedInflateDeviceInformation.tvRegisterStatus.setText(R.string.iqa_new_atem_cell_status_done);
                mBinding.includedInflateDeviceInformation.viewRegistration.setEnabled(false);
                break;

            // Any state other than APPROVED shows pending and keeps the row tappable.
            default:
                mBinding.includedInflateDeviceInformation.tvRegisterStatus.setText(R.string.iqa_new_atem_cell_status_pending);
                mBinding.includedInflateDeviceInformation.viewRegistration.setEnabled(true);
                break;
        }
    }

    /**
     * Opens the warranty URL from the cached configuration in the Web helper, using the given
     * title.
     */
    @Override
    public void showWarrantyView(String title) {
        Web web = new Web(mContext);

        ConfigurationData cfgData = ConfigurationSharePref.Companion.instance().getConfigurationData();

        // When there is no cached configuration or no warranty URL, the method does nothing and
        // gives the user no feedback.
        if (null != cfgData && null != cfgData.getWarranty()) {
            web.showUrl(Uri.parse(cfgData.getWarranty()), title);
        }
    }

    /**
     * Cached like the reset dialog: built on the first showDialogRemoveDevice call and reused
     * after that.
     */
    private AlertDialog removeDeviceDialog;
    private AlertDialog.Builder removeDeviceDialogBuilder;

    /**
     * Uses the same lazily built confirmation pattern as showDialogRemoveProfile. Agree notifies
     * the presenter and dismisses, without an analytics event.
     */
    @Override
    public void showDialogRemoveDevice(boolean isIndependent) {
        if (removeDeviceDialog == null) {
            removeDeviceDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
            DialogConfirmationBinding binding = DialogConfirmationBinding.inflate(LayoutInflater.from(requireContext()), (ViewGroup) getView(), false);
            binding.setTitle(requireContext().getString(R.string.remove_this_atem));
            binding.setDescription(requireContext().getString(R.string.delete_and_remove_this_atem));
            binding.setButtonTitle(requireContext().getString(R.string.delete));
            removeDeviceDialogBuilder.setView(binding.getRoot());
            removeDeviceDialog = removeDeviceDialogBuilder.create();
            binding.btnCancel.setOnClickListener(view -> removeDeviceDialog.dismiss());
            binding.btnAgree.setOnClickListener(view -> {
                getPresenter().onDialogRemoveDevicePositiveButtonClicked();
                removeDeviceDialog.dismiss();
            });
            removeDeviceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        removeDeviceDialog.show();
    }

    /**
     * Leaves the screen through the activity's back handling, then hides the keyboard and shows
     * the bottom bar again. Without an attached activity it does nothing.
     */
    @Override
    public void back() {
        // This guard keeps back() safe to call from dialog callbacks that may arrive after the
        // fragment is detached.
        if (mainActivity != null) {
            mainActivity.onBackPressed();

            // Hiding the keyboard and showing the bottom bar after onBackPressed resets what the
            // keyboard listener may have hidden.
            Utils.hideKeyboard(mainActivity, mBinding.getRoot());

            mainActivity.hideBottomBar(false);
        }
    }

    /**
     * Returns the field's current text, which may differ from the name that setDeviceName last
     * set.
     */
    @Override
    public String getNewDeviceName() {

        return mBinding.includedActivityProfileBluetooth.iqaEditProfileName.getText().toString();
    }

    /**
     * Asks whether to save before leaving. Save starts the normal save path. Do not save goes back
     * toward formToLoad without saving.
     */
    @Override
    public void showConfirmationProfileSetting(MainActivity.FormLoad formToLoad) {
        DialogView dialogView = DialogUtils.showConfirmationProfileSetting(getContext());

        // The dialog is dismissed after the presenter call in both buttons.
        dialogView.setPositiveButton(R.string.save, v -> {
            getPresenter().onCheckMenuItemClicked();

            dialogView.dismiss();
        });

        // formToLoad is the form the user tried to open. The presenter is asked to go back toward
        // it.
        dialogView.setNegativeButton(R.string.do_not_save, v -> {
            getPresenter().back(formToLoad);

            dialogView.dismiss();
        });

        dialogView.show();
    }

    /**
     * When show is true, the settings dialog is used only if the user earlier chose "do not ask
     * again" and no request is in flight. Otherwise the explanatory pre-permission dialog is
     * shown.
     */
    @Override
    public void showLocationPermissionDialog(boolean show) {
        if (show) {
            // Example: after a permanent denial the stored flag is true and
            // isLocationPermissionAsking is false, so the user is sent to the settings dialog
            // instead of a system prompt that would not appear.
            if (!isLocationPermissionAsking && new AppPreferences(mContext).getLocationPermissionDoNotAskAgain()) {
                mDialogViewLocationPermission.show(true);
            } else {
                mPreDialogViewLocationPermission.show(true);
            }
        } else {
            // Hiding affects only the settings dialog. The pre-permission dialog is not closed
            // here.
            mDialogViewLocationPermission.show(false);
        }
    }

    /**
     * Shows or hides the location service dialog built in createDialogs.
     */
    @Override
    public void showLocationServiceDialog(boolean show) {
        mDialogViewLocationService.show(show);
    }

    @Override
    public void showBluetoothDialog(boolean show) {
        mDialogViewBluetooth.show(show);
    }

    /**
     * Clears the current form in the activity, then shows a dialog whose action leaves the screen.
     */
    @Override
    public void showDeviceOutOfReach() {
        // Marks that no form is current before the dialog opens.
        mainActivity.setCurrentForm(MainActivity.FormLoad.NO_FORM);

        DialogUtils.showDeviceOutOfReachDialog(mContext, () -> back());
    }

    /**
     * Shows the no-Bluetooth message as a short toast. The other two toasts cover missing location
     * permission and location service.
     */
    @Override
    public void showNoBluetooth() {
        Toast.makeText(mContext, R.string.iqa_device_control_fan_speed_error2, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoLocationPermission() {
        Toast.makeText(mContext, R.string.no_location_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoLocationService() {
        Toast.makeText(mContext, R.string.no_location_service, Toast.LENGTH_SHORT).show();
    }


    /**
     * Navigation goes through the activity's bottom navigation rather than a fragment transaction
     * here.
     */
    @Override
    public void goSettingScreen() {
        mainActivity.setBottomNavigation(MainActivity.FormLoad.SETTING);
    }

    @Override
    public void goAddDeviceScreen() {
        mainActivity.setBottomNavigation(MainActivity.FormLoad.ADD_DEVICE);
    }

    /**
     * Restores HOME as the activity's current form, but only when an activity is attached.
     */
    @Override
    public void resetCurrentFormLoadInMainActivity() {
        if (null != mainActivity) {
            mainActivity.setCurrentForm(MainActivity.FormLoad.HOME);
        }
    }

    /**
     * Removes the MAC address from the connected-device list kept in AppPreferences.
     */
    @Override
    public void removeMacAddressNotConnected(String macAddress) {
        new AppPreferences(mContext).removeMacAddressConnected(mContext,macAddress);
    }

    /**
     * Picks the car title or the generic device-control title for the configuration section.
     */
    @Override
    public void updateConfigurationTitle(boolean isMyCar) {
        mBinding.includedActivityProfileBluetooth.tvConfigurationTitle.setText(isMyCar ? R.string.my_car_configuration : R.string.iqa_device_control_cell);
    }

    /**
     * Coming back, for example from the system notification settings, the switch is unchecked if
     * notifications are still off. Because the switch is not pressed, the presenter is not told.
     */
    @Override
    public void onResume() {
        super.onResume();

        // This catches the case where checkNotificationPermission sent the user to settings and
        // they returned without enabling notifications.
        if (!NotificationUtil.isSmartOnOffNotificationEnabled(getContext())) {
            mBinding.includedActivityProfileBluetooth.iqaEditProfileSwitchProximity.setChecked(false);
        }

        // Added here and removed in onPause, so the listener is registered only once and only
        // while the fragment is resumed.
        mBinding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);

    }

    /**
     * Removes the keyboard listener so layout passes do not toggle the bottom bar while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        mBinding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);
    }

    /**
     * Offers the system notification settings. Opening them leaves the switch on until onResume
     * checks again, while closing the dialog turns the switch off.
     */
    public void checkNotificationPermission() {
        DialogUtils.showNotificationSetting(getContext(), new DialogUtils.ICallbackNotificationSetting() {
            @Override
            public void goToSettingClicked() {
                AppUtils.openNotificationSetting(getContext());
            }

            @Override
            public void closeClicked() {
                // The user is not pressing the switch here, so the proximity listener ignores this
                // change and the presenter is not told.
                mBinding.includedActivityProfileBluetooth.iqaEditProfileSwitchProximity.setChecked(false);
            }
        });
    }

    /**
     * Only the location request code is handled. The outcome is saved as the do-not-ask-again flag
     * that showLocationPermissionDialog reads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // The rationale check uses the first entry of
            // PermissionUtil.getBluetoothPermissions(). When a rationale should be shown, the user
            // can still be asked, so the flag is cleared.
            if (shouldShowRequestPermissionRationale(PermissionUtil.getBluetoothPermissions()[0])) {
                new AppPreferences(mContext).setLocationPermissionDoNotAskAgain(false);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // granted: nothing to remember
            } else {
                // Reached when the request was denied and no rationale is offered, which is the
                // state after "don't ask again". The flag is then stored as true.
                new AppPreferences(mContext).setLocationPermissionDoNotAskAgain(true);
            }

            // Cleared in every case, so the next showLocationPermissionDialog call can choose the
            // settings dialog again.
            isLocationPermissionAsking = false;

            return;
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop while this fragment is
     * registered. The status is passed to the presenter as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurifierStatusEventBus(PurifierStatusEventBus event) {
        getPresenter().setCurrentPurifierStatus(event.getStatus());
    }

    /**
     * The configuration event is handed straight to the presenter, also on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigurationEventBus(ConfigurationEventBus event) {
        getPresenter().onConfigurationEventBus(event);
    }

    /**
     * Registering in onStart pairs with unregistering in onStop, so events are not delivered to a
     * stopped fragment.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    /**
     * Without this unregister, EventBus would keep a reference to this fragment after it stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the bottom bar while the keyboard is up. Without an attached activity it does nothing.
     */
    private void onKeyboardShown() {
        if (null == mainActivity) {
            return;
        }

        mainActivity.hideBottomBar(true);
    }

    /**
     * Shows the bottom bar again once the keyboard is gone.
     */
    private void onKeyboardHidden() {
        if (null == mainActivity) {
            return;
        }

        mainActivity.hideBottomBar(false);
    }

    /**
     * Measures the keyboard from the visible window frame. Example: a root height of 2000 px with
     * r.bottom 1200 gives 800 px, more than 15% (300 px), so the keyboard counts as visible; a 100
     * px navigation bar stays below the threshold.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutKeyboardVisibilityListener = () -> {
        Rect r = new Rect();
        View content = mBinding.getRoot();

        content.getWindowVisibleDisplayFrame(r);
        // The height of the root view is used as the full screen height that the visible frame is
        // compared against.
        int screenHeight = content.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // Gaps of 15% of the height or less count as system bars rather than a keyboard.
        boolean isKeyboardVisible = keypadHeight > screenHeight * 0.15; // 0.15 ratio is perhaps enough to determine keypad height.
        // Handlers run only when the state flips, not on every layout pass while the keyboard
        // stays shown.
        if (mKeyboardVisible != isKeyboardVisible) {
            if (isKeyboardVisible) {
                onKeyboardShown();
            } else {
                onKeyboardHidden();
            }
        }

        // Stores the state for the next comparison, whether or not a handler ran.
        mKeyboardVisible = isKeyboardVisible;
    };

    /**
     * The header fragment created in onActivityCreated. It shows the edit profile title.
     */
    private ErrorFragment mErrorFragment;

    /**
     * Keeps the two dimming thumbs apart and within 0 to 100. Only values that pass every check
     * reach the presenter.
     */
    private final OnRangeChangedListener onRangeChangedListenerLightning = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            Log.i("LOG >> min : " + leftValue + "     max : " + rightValue);

            // Equal thumbs strictly inside 0 to 100 are pulled apart by lowering the left thumb
            // one step; for example 40 and 40 become 39 and 40. The presenter is not called on
            // this pass.
            if (leftValue == rightValue && (rightValue > 0.0F && leftValue > 0.0F && rightValue < 100.0F && leftValue < 100.0F)) {
                mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setValue(leftValue - 1, rightValue);
                return;
            }

            // If the left thumb falls below the bar minimum, it is reset to 0 and the pass ends
            // without notifying the presenter.
            if (leftValue < mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.getMinProgress()) {
                mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setValue(0.0F, rightValue);

                return;
            }

            // If the right thumb goes above the bar maximum, it is reset to 100 and the pass ends
            // without notifying the presenter.
            if (rightValue > mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.getMaxProgress()) {
                mBinding.includedActivityProfileLightning.iqaEditProfileRangebarLightning.setValue(leftValue, 100.0F);

                return;
            }

            // Float thumb values are cast to int, which truncates them, before they are sent.
            getPresenter().onRangeBarLightningChanged((int) leftValue, (int) rightValue);
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        // Analytics fire once when a drag ends, not on every value change.
        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            Analytics.trackEvent(LightEvents.ChangeTheLightBrightness);
        }
    };

    /**
     * Forwards the left thumb value, truncated to int, on every change. A volume change event is
     * tracked when the drag ends.
     */
    private final OnRangeChangedListener onRangeChangedListenerVolume = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            Log.i("LOG >> min : " + leftValue + "     max : " + rightValue);

            getPresenter().onRangeBarVolumeChanged((int) leftValue);
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            Analytics.trackEvent(AudioEvents.ChangeVolume);
        }
    };

    /**
     * Sends the bar's own left value rather than the float argument.
     */
    private final OnRangeChangedListener onRangeChangedListenerDelayTime = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            Log.i("LOG >> min : " + leftValue + "     max : " + rightValue);

            // Uses view.getValueLeft() here instead of casting leftValue.
            getPresenter().onRangeBarDelayTimeChanged(view.getValueLeft());
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            Analytics.trackEvent(SmartOnOffEvents.ChangeDelayTime);
        }
    };

    /**
     * Keeps the low speed below the medium bar and at least 5. Each correction is written with the
     * listener detached so it does not call itself again.
     */
    private final OnRangeChangedListener onRangeChangedListenerLow = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            Log.i("LOG >> Low >> min : " + leftValue + "     max : " + rightValue);

            // The medium bar's current value is the upper limit for low.
            int medium = mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.getValueLeft();

            // A value at or above medium is set back to medium minus 1 and not reported. For
            // example, with medium 50, a drag to 52 snaps to 49.
            if (leftValue >= medium) {
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(null);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setValue(medium - 1);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(this);
            } else {
                // Below medium, the value is raised to at least 5 and then reported. For example,
                // 3 becomes 5 and 5 is sent.
                float value = Math.max(leftValue, 5.0F);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(null);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setValue(value);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.setOnRangeChangedListener(this);
                getPresenter().onRangeBarFanSpeedLowChanged((int) value);
            }
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            Analytics.trackEvent(FanSpeedEvents.ChangeLowFanSpeed);
        }
    };

    /**
     * Keeps the medium speed strictly between low and high. Example with low 20 and high 80: 15
     * snaps to 21, 85 snaps to 79, 50 is sent as 50, and 20 is sent as 21.
     */
    private final OnRangeChangedListener onRangeChangedListenerMedium = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            Log.i("LOG >> Medium >> min : " + leftValue + "     max : " + rightValue);

            int low = mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedLow.getValueLeft();

            // The low > 0 check skips the lower limit when the low bar reads 0.
            if (leftValue < low && low > 0) {
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(null);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setValue(low + 1);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(this);
            } else {
                int high = mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.getValueLeft();

                // Likewise, high > 0 skips the upper limit when the high bar reads 0.
                if (leftValue >= high && high > 0) {
                    mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(null);
                    mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setValue(high - 1);
                    mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(this);
                } else {
                    // The max with low + 1 is why a value equal to low, for example 20 with low
                    // 20, is sent as 21.
                    float value = Math.max(leftValue, low + 1);
                    mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(null);
                    mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setValue(value);
                    mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.setOnRangeChangedListener(this);
                    getPresenter().onRangeBarFanSpeedMediumChanged((int) value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            Analytics.trackEvent(FanSpeedEvents.ChangeMediumFanSpeed);
        }
    };

    /**
     * Keeps the high speed above medium. Example with medium 50: 45 snaps to 51 and is not
     * reported, 50 is sent as 51, and 70 is sent as 70.
     */
    private final OnRangeChangedListener onRangeChangedListenerHigh = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            int medium = mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedMedium.getValueLeft();

            Log.i("LOG >> High >> min : " + leftValue + "     max : " + rightValue + "    medium : " + medium);

            // A value below medium is moved to medium plus 1 without calling the presenter. The
            // check is skipped when medium reads 0.
            if (leftValue < medium && medium > 0) {
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(null);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setValue(medium + 1);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(this);
            } else {
                // Raising the value to at least medium plus 1 covers a value equal to medium,
                // which the check above lets through.
                float value = Math.max(leftValue, medium + 1);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(null);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setValue(value);
                mBinding.includedActivityProfileFanSpeed.iqaEditProfileRangebarFanSpeedHigh.setOnRangeChangedListener(this);
                getPresenter().onRangeBarFanSpeedHighChanged((int) value);
            }
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            Analytics.trackEvent(FanSpeedEvents.ChangeHighFanSpeed);
        }
    };
}
