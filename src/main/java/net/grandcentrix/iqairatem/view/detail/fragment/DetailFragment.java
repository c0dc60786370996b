/*
 * Shows and drives one air purifier, chosen by the MAC address in the fragment arguments, as the
 * passive view of a DetailFragmentPresenter. User taps, permission results and EventBus events
 * received between onStart and onStop go to the presenter. The presenter answers through the
 * DetailFragmentView methods here, which set texts, fan and purifier images, notification banners
 * and dialogs. Most dialogs are built once in onCreateView, but the filter dialogs are built only
 * when setCarMode runs, so callbacks that use them depend on those steps having happened. Firmware
 * update choices are kept both in AppPreferences and in the updateFlag field, which getUpdateFlag
 * exposes.
 */
package net.grandcentrix.iqairatem.view.detail.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.ControlEvents;
import net.grandcentrix.iqairatem.analytics.model.events.ErrorCodesEvents;
import net.grandcentrix.iqairatem.analytics.model.events.RegisterDeviceEvents;
import net.grandcentrix.iqairatem.analytics.model.events.UpdateEvents;
import net.grandcentrix.iqairatem.configuration.ConfigurationSharePref;
import net.grandcentrix.iqairatem.configuration.response.ConfigurationData;
import net.grandcentrix.iqairatem.databinding.DialogConfirmationBinding;
import net.grandcentrix.iqairatem.eventbus.PurifierChangeEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierDeviceOutOfReachEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierStatusEventBus;
import net.grandcentrix.iqairatem.eventbus.ReloadDetailEventBus;
import net.grandcentrix.iqairatem.eventbus.ResponseReasonEventBus;
import net.grandcentrix.iqairatem.firmware.FirmwareManagerImpl;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.preference.MacAddressConnected;
import net.grandcentrix.iqairatem.purifier.Purifier;
import net.grandcentrix.iqairatem.purifier.PurifierImpl;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.ConnectionState;
import net.grandcentrix.iqairatem.purifier.enums.FilterState;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.util.AppUtils;
import net.grandcentrix.iqairatem.util.DialogUtils;
import net.grandcentrix.iqairatem.util.Log;
import net.grandcentrix.iqairatem.util.PermissionUtil;
import net.grandcentrix.iqairatem.util.Utils;
import net.grandcentrix.iqairatem.util.Web;
import net.grandcentrix.iqairatem.view.InfoView;
import net.grandcentrix.iqairatem.view.ProgressView;
import net.grandcentrix.iqairatem.view.detail.MainDetailFragment;
import net.grandcentrix.iqairatem.view.detail.adapter.SettingAdapter;
import net.grandcentrix.iqairatem.view.dialog.DialogView;
import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.iqairatem.view.profile.ProfileFragment;
import net.grandcentrix.iqairatem.view.setting.SettingsFragment;
import net.grandcentrix.thirtyinch.TiFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view callbacks below use the views and dialogs created in onCreateView without null checks,
 * so they assume the presenter calls them only after that method has run.
 */
@SuppressWarnings("FieldCanBeLocal")
public class DetailFragment extends TiFragment<DetailFragmentPresenter, DetailFragmentView> implements DetailFragmentView {

    /**
     * Progress view that takes the place of the settings list. showProfileList and showProgressBar
     * always show exactly one of the two.
     */
    private ProgressView mProgressView;
    /**
     * Assigned in onActivityCreated and null before it. getCurrentAtem, addMacAddressConnected,
     * removeMacAddressNotConnected and showLocationPermissionDialog read it, so they need that
     * lifecycle step to have passed.
     */
    private Context mContext;
    /**
     * Assigned in onActivityCreated. onResume dereferences it without a check, which relies on
     * onActivityCreated running first in the fragment lifecycle.
     */
    private MainActivity mainActivity;

    // Constants
    private static final String BUNDLE_EXTRA_MAC_ADDRESS = "Bundle_Extra_MacAddress";

    /**
     * Passed to PermissionUtil.checkLocation when the pre-permission dialog is confirmed, and
     * matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1001;

    /**
     * A null MAC leaves the key out of the bundle, so getMacAddress then returns null. An
     * arguments bundle is always attached, even an empty one.
     */
    public static DetailFragment newInstance(String macAddress) {
        Bundle arguments = new Bundle();
        DetailFragment fragment = new DetailFragment();
        if (macAddress != null) arguments.putString(BUNDLE_EXTRA_MAC_ADDRESS, macAddress);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getMacAddress() {
        // Depends on an arguments bundle being present, which newInstance always provides. Returns
        // null when no MAC was given.
        return getArguments().getString(BUNDLE_EXTRA_MAC_ADDRESS);
    }

    /**
     * Builds the dialogs once per view creation. Each view callback later only shows or hides
     * these instances. It needs a context, and onCreateView calls it after all views are looked
     * up.
     */
    private void createDialogs() {
        mDialogAPPLUpdateAvailable = DialogUtils.getAPPLUpdateAvailableDialog(getContext())
                .setCloseButton(view -> {
                    // The close button behaves like the negative button: it clears the in-memory
                    // flag and both stored update flags, so no update kind stays marked as chosen.
                    updateFlag = UPDATE_NONE;
                    new AppPreferences(App.getInstance()).setApplUpdate(false);
                    new AppPreferences(App.getInstance()).setBleUpdate(false);
                    getPresenter().onDialogAPPLUpdateAvailableNegativeButtonClicked();
                })
                .setPositiveButton(R.string.iqa_alert_update_available_appl_button_positive, view -> {
                    // Accepting the main-CPU update marks APPL as chosen and clears the BLE flag,
                    // so at most one update kind is recorded at a time.
                    updateFlag = UPDATE_APPL;
                    new AppPreferences(App.getInstance()).setApplUpdate(true);
                    new AppPreferences(App.getInstance()).setBleUpdate(false);
                    getPresenter().onDialogAPPLUpdateAvailablePositiveButtonClicked();
                })
                .setNegativeButton(R.string.iqa_alert_update_available_appl_button_negative, view -> {
                    updateFlag = UPDATE_NONE;
                    new AppPreferences(App.getInstance()).setApplUpdate(false);
                    new AppPreferences(App.getInstance()).setBleUpdate(false);
                    getPresenter().onDialogAPPLUpdateAvailableNegativeButtonClicked();
                });

        mDialogBLEUpdateAvailable = DialogUtils.getBLEUpdateAvailableDialog(getContext())
                .setCloseButton(view -> {
                    updateFlag = UPDATE_NONE;
                    new AppPreferences(App.getInstance()).setApplUpdate(false);
                    new AppPreferences(App.getInstance()).setBleUpdate(false);
                    getPresenter().onDialogBLEUpdateAvailableNegativeButtonClicked();
                })
                .setPositiveButton(R.string.iqa_alert_update_available_bl_button_positive, view -> {
                    // Mirrors the APPL positive button: BLE is marked as chosen and the APPL flag
                    // is cleared.
                    updateFlag = UPDATE_BLE;
                    new AppPreferences(App.getInstance()).setApplUpdate(false);
                    new AppPreferences(App.getInstance()).setBleUpdate(true);
                    getPresenter().onDialogBLEUpdateAvailablePositiveButtonClicked();
                })
                .setNegativeButton(R.string.iqa_alert_update_available_bl_button_negative, view -> {
                    updateFlag = UPDATE_NONE;
                    new AppPreferences(App.getInstance()).setApplUpdate(false);
                    new AppPreferences(App.getInstance()).setBleUpdate(false);
                    getPresenter().onDialogBLEUpdateAvailableNegativeButtonClicked();
                });

        // Both buttons of the update-failed dialog only forward the choice to the presenter. No
        // flags are touched here.
        mDialogUpdateFailed = DialogUtils.getUpdateFailedDialog(getContext())
                .setPositiveButton(R.string.iqa_alert_update_failed_button_positive, view -> getPresenter().onDialogUpdateFailedPositiveButtonClicked())
                .setNegativeButton(R.string.iqa_alert_update_failed_button_negative, view -> getPresenter().onDialogUpdateFailedNegativeButtonClicked());

        // The close and positive buttons share one presenter handler.
        mDialogAPPLUpdateSuccessful = DialogUtils.getAAPLUpdateSuccessfulDialog(getContext())
                .setCloseButton(view -> getPresenter().onDialogAPPLUpdateSuccessfulPositiveButtonClicked(), true)
                .setPositiveButton(R.string.iqa_alert_update_successful_button_positive, view -> getPresenter().onDialogAPPLUpdateSuccessfulPositiveButtonClicked(), true);

        mDialogBLEUpdateSuccessful = DialogUtils.getBLEUUpdateSuccessfulDialog(requireContext());

        mDialogViewLocationPermission = DialogUtils.getLocationPermissionDialog(getContext());

        mDialogViewLocationService = DialogUtils.getLocationServiceDialog(getContext());

        mDialogViewBluetooth = DialogUtils.getBluetoothDialog(getContext(), BluetoothAdapter.getDefaultAdapter());

        mDialogFanBlocked = DialogUtils.getFanBlocked(getContext());

        mDialogFanOverTemperature = DialogUtils.getFanOverTemperature(getContext());

        // Gets the carModeWarning callback. That callback replays any update-available dialog that
        // was held back while this warning was on screen.
        mDialogCarWarning = DialogUtils.getCarModeWarningDialog(getContext(), getView(), carModeWarning);

        // Confirming the pre-dialog starts the system permission request. The lambda given to
        // checkLocation sets isLocationPermissionAsking, which showLocationPermissionDialog reads
        // and onRequestPermissionsResult clears.
        mPreDialogViewLocationPermission = DialogUtils.getPreLocationPermissionDialog(getContext(), () -> {
            PermissionUtil.checkLocation(this, REQUEST_CODE_LOCATION_PERMISSION, () -> isLocationPermissionAsking = true);
        });
    }

    /**
     * Rebuilds all three filter dialogs every time the car mode is set, replacing the earlier
     * instances. The desk shop link is the default and the car link replaces it for car devices.
     */
    private void createFilterDialogs(boolean isCarMode) {
        SettingsFragment.WebLink link = SettingsFragment.WebLink.SHOP_DESK;
        if (isCarMode) {
            link = SettingsFragment.WebLink.SHOP_CAR;
        }
        mDialogWarningFilter = DialogUtils.getWarningFilter(getContext(), link);
        mDialogErrorFilter = DialogUtils.getErrorFilter(getContext(), link);
        mDialogNoFilterDetected = DialogUtils.getNoFilterDetected(getContext(), link);
    }

    @Override
    public void showDeviceControlGlow(int productType) {
        // The glow image is hidden for car devices and shown for all others.
        mImageViewGlow.setVisibility(AppUtils.isCarMode(productType) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showDeviceOutOfReach(boolean show) {
        // Acts only when show is true; false does nothing. The dialog callback shows the spinner
        // and the connecting notice. Two seconds later it hides the spinner and restores the
        // disconnected notice, unless the presenter by then reports CONNECTED.
        if (show)
            DialogUtils.showDeviceOutOfReachDialog(getContext(), () -> {
                mProgressBar.setVisibility(View.VISIBLE);
                setNotificationConnecting();

                new Handler().postDelayed(() -> {
                    mProgressBar.setVisibility(View.GONE);

                    if (getPresenter().getConnectionState() != ConnectionState.CONNECTED)
                        setNotificationDisconnected();

                }, 2000);

            });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so the subscriber methods only
        // receive events while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here keeps the bus from delivering events to a stopped fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the presenter may update views directly from
     * these handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurifierChangeEventBus(PurifierChangeEventBus event) {
        getPresenter().onPurifierChangeEventBus(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurifierStatusEventBus(PurifierStatusEventBus event) {
        // Only the status carried by the event is passed on; the rest of the event is not used
        // here.
        getPresenter().setCurrentPurifierStatus(event.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseReasonEventBus(ResponseReasonEventBus event) {
        Log.i("LOG >> event >> " + event.toJson());
        // The update-failed dialog opens only when the event validates against reason code 10 and
        // this fragment's own MAC. The fragments of other purifiers ignore the same event.
        if (event.isValidReason((byte) 10, getMacAddress())) {
            this.showDialogUpdateFailed(true, getPresenter().getPurifierName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left alone.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // A rationale being allowed means the user denied the permission but can still be
            // asked. The do-not-ask flag is then cleared so the pre-dialog is used again next
            // time.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), PermissionUtil.getBluetoothPermissions()[0])) {
                new AppPreferences(requireContext()).setLocationPermissionDoNotAskAgain(false);
            } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AppPreferences(requireContext()).setLocationPermissionDoNotAskAgain(true);
            }
            // Cleared after every result for this request code, so the next
            // showLocationPermissionDialog call decides from the stored flag again.
            isLocationPermissionAsking = false;
        }
    }

    /******* UI *******/
    private InfoView mInfoView;
    private TextView mTextViewDeviceName;
    private RecyclerView mRecyclerViewSetting;
    private ImageView mImageViewPurifier;
    private ImageView ivCarBg;
    private View viewHover;
    private Button mButtonRaiseLevel;
    private ImageView mImageViewFanSpeed;
    private ImageView mImageViewGlow;
    private TextView mTextViewPurifierFanSpeed;
    private TextView mTextViewRegistrationLink;
    /**
     * Small spinner shared by the action enable/disable callbacks and the out-of-reach retry
     * display.
     */
    private ProgressBar mProgressBar = null;
    private AppCompatImageView ivPopupMenu;

    /**
     * Returns null when the fragment is not nested in a MainDetailFragment. Both callers check for
     * null before delegating.
     */
    private MainDetailFragment getParent() {
        return getParentFragment() instanceof MainDetailFragment ? ((MainDetailFragment) getParentFragment()) : null;
    }

    /**
     * The adapter that updateSettingList fills. setPurifierGlow reads its first item to choose the
     * purifier icon.
     */
    private SettingAdapter mAdapterSetting;

    // Functions
    @Override
    public DetailFragmentPresenter providePresenter() {
        // TiFragment calls this to create the presenter, which is given the purifier and firmware
        // manager singletons for this context.
        return new DetailFragmentPresenter(PurifierManagerImpl.getInstance(getContext(), "DetailFragment"), FirmwareManagerImpl.getInstance(getContext()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);

        mInfoView = rootView.findViewById(R.id.info_view);
        mTextViewDeviceName = rootView.findViewById(R.id.iqa_device_control_title);

        mRecyclerViewSetting = rootView.findViewById(R.id.scenario_recyclerview);
        mRecyclerViewSetting.setLayoutManager(new LinearLayoutManager(getContext()));

        // Taps on a setting row do nothing. Only the edit button reaches the presenter, which can
        // then call showSettingConfiguration.
        mAdapterSetting = new SettingAdapter(new SettingAdapter.OnItemClicked() {
            @Override
            public void onItemClicked(String settingId) {
            }

            @Override
            public void onEditButtonClicked(String settingId) {
                getPresenter().onSettingEditButtonClicked(settingId);
            }
        });

        mRecyclerViewSetting.setAdapter(mAdapterSetting);

        mImageViewPurifier = rootView.findViewById(R.id.iqa_device_control_purifier_icon);
        ivCarBg = rootView.findViewById(R.id.ivCarBg);
        viewHover = rootView.findViewById(R.id.viewHover);


        mButtonRaiseLevel = rootView.findViewById(R.id.iqa_device_control_tap_button);
        // Each tap asks the presenter to raise the fan speed and records an analytics event.
        // setProgressRestarting and setProgressTransferring disable this button during updates.
        mButtonRaiseLevel.setOnClickListener(v -> {
            getPresenter().raiseSpeedLevel();
            Analytics.trackEvent(ControlEvents.ClickFanSpeenLavel);
        });

        mImageViewFanSpeed = rootView.findViewById(R.id.iqa_device_control_fan_speed_icon);
        mImageViewGlow = rootView.findViewById(R.id.iqa_device_control_glow);
        mTextViewPurifierFanSpeed = rootView.findViewById(R.id.iqa_device_control_purifier_fan_speed);

        mTextViewRegistrationLink = rootView.findViewById(R.id.iqa_device_control_registration_link);
        // The link is hidden and disabled by init until showRegistration reports a state other
        // than APPROVED.
        mTextViewRegistrationLink.setOnClickListener(v -> {
            getPresenter().onRegistrationLinkClicked();

            Analytics.trackEvent(RegisterDeviceEvents.ClickRegisterDeviceLink);
        });


        mProgressView = rootView.findViewById(R.id.iqa_device_control_progress);
        mProgressBar = rootView.findViewById(R.id.progress);
        ivPopupMenu = rootView.findViewById(R.id.ivPopupMenu);
        // The popup icon starts the remove-device flow. The presenter decides, and can answer with
        // showDialogRemoveDevice.
        ivPopupMenu.setOnClickListener(view -> getPresenter().onRemoveDeviceButtonClicked());

        // Dialogs are created before init and after every findViewById, because init and later
        // callbacks expect both views and dialogs to exist.
        createDialogs();
        init();

        // A tap on the notification re-checks the purifier status only while the notification is
        // visible.
        mInfoView.mTextViewNotification.setOnClickListener(view -> {
            if (mInfoView.isNotificationVisible()) {
                getPresenter().onPurifierStatusChecking();
            }
        });

        return rootView;
    }

    /**
     * Created by a field initializer, so it already exists when createDialogs hands it to the car
     * warning dialog. Its callback asks for a reload, stores that the warning was seen, then
     * replays one deferred update dialog.
     */
    private final DialogUtils.ICarModeWarning carModeWarning = new DialogUtils.ICarModeWarning() {
        @Override
        public void callback() {
            // Reload To Re_Init CarMode
            EventBus.getDefault().postSticky(new ReloadDetailEventBus());
            // The fragment may already be detached when the warning is dismissed. The preference
            // is written only while a context is available.
            Context context = getContext();
            if (context != null) {
                new AppPreferences(context).setIsLoadedCarModeWarning(true);
            }

            // The main-CPU update wins: if both kinds were deferred, only the APPL dialog is
            // shown. Its deferred flag is cleared here, and the BLE flag is not changed in this
            // branch.
            if (isMainCPU_UpdateAvailable) {
                showAPPLUpdateAvailableInFragmentOnly(isMainCPU_UpdateAvailable, mPurifierName);
                isMainCPU_UpdateAvailable = false;
            } else if (isBLE_UpdateAvailable) {
                showBLEUpdateAvailableInFragmentOnly(isBLE_UpdateAvailable, mPurifierName);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // One-shot flag for a BLE update finished in the background. It is cleared before the
        // dialog is shown, so a later resume does not show it again.
        if (new AppPreferences(requireContext()).isBleUpdatedInSilent()) {
            new AppPreferences(App.getInstance()).setBleUpdatedInSilent(false);
            showDialogBLEUpdateSuccessful(true, "Fake Device");
        }

        // The activity records the MAC of a purifier whose system was updated. Only the matching
        // fragment reloads the CPU product information, and it clears the record so this happens
        // once.
        if (mainActivity.getUpdateSystemMacAddress() != null && mainActivity.getUpdateSystemMacAddress()
                .equals(getMacAddress())) {
            getPresenter().getPurifier().reloadCPUProductInformation();
            mainActivity.setUpdateSystemMacAddress(null);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so mContext and mainActivity are set by the time onResume and the
        // presenter callbacks use them.
        mContext = getContext();
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Starting state: the settings list, progress view and registration link are all hidden. The
     * presenter reveals them later through showProfileList, showProgressBar and showRegistration.
     */
    public void init() {
        mRecyclerViewSetting.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mTextViewRegistrationLink.setVisibility(View.GONE);
        // The link is disabled as well as hidden, so it takes no taps until showRegistration
        // enables it.
        mTextViewRegistrationLink.setEnabled(false);
    }

    /******* GUI *******/
    private DialogView mDialogUpdateFailed,
            mDialogAPPLUpdateSuccessful,
            mDialogAPPLUpdateAvailable,
            mDialogBLEUpdateSuccessful,
            mDialogBLEUpdateAvailable,
            mDialogViewBluetooth,
            mDialogViewLocationService,
            mDialogViewLocationPermission,
            mPreDialogViewLocationPermission,
            mDialogFanBlocked,
            mDialogFanOverTemperature,
            mDialogNoFilterDetected,
            mDialogErrorFilter,
            mDialogWarningFilter;

    /**
     * Kept as a plain Dialog. Its isShowing state decides whether update-available dialogs are
     * shown now or deferred to the carModeWarning callback.
     */
    private Dialog mDialogCarWarning;

    private void setNotificationText(int text) {
        mInfoView.setNotificationText(text);
    }

    @Override
    public boolean getUserVisibleHintForPresenter() {
        return getUserVisibleHint();
    }

    @Override
    public void setDeviceName(String name) {
        mTextViewDeviceName.setText(name);
    }

    /**
     * Sets the InfoView level and the speed label. Level 0 uses the state4 string, levels 1 to 3
     * use the strings with the same number, and any other value clears the label.
     */
    @Override
    public void setFanSpeedLevel(int level) {
        mInfoView.setFanSpeedLevel(level);
        switch (level) {

            case 0:
                mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_fan_speed_state4);
                break;

            case 1:
                mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_fan_speed_state1);
                break;

            case 2:
                mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_fan_speed_state2);
                break;

            case 3:
                mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_fan_speed_state3);
                break;

            default:
                mTextViewPurifierFanSpeed.setText("");
                break;

        }
    }


    /**
     * True from the moment the permission request starts until onRequestPermissionsResult. While
     * true, showLocationPermissionDialog shows the pre-dialog rather than the full dialog.
     */
    private boolean isLocationPermissionAsking = false;

    @Override
    public void setFanSpeedLevelRotation(ProductError error, FilterState filterState, int level, boolean isRotation) {

        boolean isFanError = false;

        // A fan error means the error is NO_FILTER_DETECTED or the filter state is ERROR; null
        // values count as no error. Example: error null and filterState ERROR gives isFanError
        // true.
        if ((error == null || error != ProductError.NO_FILTER_DETECTED)
                && (filterState == null || filterState != FilterState.ERROR)) {

        } else {
            isFanError = true;
        }

        int fanErrorHigh = R.drawable.device_fanspeed_error_high;
        int fanErrorMedium = R.drawable.device_fanspeed_error_medium;
        int fanErrorLow = R.drawable.device_fanspeed_error_low;

        // The raise button is enabled in both branches. This undoes the disabling done by
        // setProgressRestarting and setProgressTransferring.
        if (isRotation) {
            mButtonRaiseLevel.setEnabled(true);
            switch (level) {

                case 1:
                    mImageViewFanSpeed.setVisibility(View.VISIBLE);
                    mImageViewFanSpeed.setImageResource(
                            (isFanError == false) ? R.drawable.device_fanspeed_active_low : fanErrorLow);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    mImageViewFanSpeed.setVisibility(View.VISIBLE);
                    mImageViewFanSpeed.setImageResource(
                            (isFanError == false) ? R.drawable.device_fanspeed_active_medium : fanErrorMedium);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    mImageViewFanSpeed.setVisibility(View.VISIBLE);
                    mImageViewFanSpeed.setImageResource(
                            (isFanError == false) ? R.drawable.device_fanspeed_active_high : fanErrorHigh);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;

                // A level outside 1 to 3 while rotating hides the icon and stops its animation,
                // then returns early. That skips both the rotation setup and the notification
                // check at the end of the method.
                default:
                    mImageViewFanSpeed.setVisibility(View.GONE);
                    mImageViewFanSpeed.clearAnimation();
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    return;
            }

            /*
             * Rotate Animation
             */
            RotateAnimation rotate = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // One full turn about the icon's centre every 2000 ms, with linear timing, repeated
            // without end and restarted at 0 degrees each time.
            rotate.setDuration(2000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setInterpolator(new LinearInterpolator());
            mImageViewFanSpeed.startAnimation(rotate);

        } else {
            Log.i("LOG>>> Button Raise Level off!, setFanSpeedLevelRotation()");
            mButtonRaiseLevel.setEnabled(true);
            switch (level) {

                case 1:
                    mImageViewFanSpeed.setVisibility(View.VISIBLE);
                    mImageViewFanSpeed.setImageResource(
                            (isFanError == false) ? R.drawable.device_fanspeed_inactive_low : fanErrorLow);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    mImageViewFanSpeed.setVisibility(View.VISIBLE);
                    mImageViewFanSpeed.setImageResource(
                            (isFanError == false) ? R.drawable.device_fanspeed_inactive_medium : fanErrorMedium);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    mImageViewFanSpeed.setVisibility(View.VISIBLE);
                    mImageViewFanSpeed.setImageResource(
                            (isFanError == false) ? R.drawable.device_fanspeed_inactive_high : fanErrorHigh);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;

                default:
                    mImageViewFanSpeed.setVisibility(View.GONE);
                    mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
                    break;
            }
            // Without rotation the icon only shows the inactive image for the level, so any
            // running spin is stopped.
            mImageViewFanSpeed.clearAnimation();
        }

        // A visible notification banner takes precedence: the fan icon and label stay hidden
        // whatever the level.
        if (mInfoView.isNotificationVisible()) {
            mImageViewFanSpeed.setVisibility(View.GONE);
            mTextViewPurifierFanSpeed.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilter(int percent, String headline) {
        mInfoView.setFilter(percent, headline);
    }

    @Override
    public void setHumidity(double humidity, String unit) {
        mInfoView.setHumidity(humidity, unit);
    }

    @Override
    public void setNotificationDisconnected() {
        // Each notification setter follows the same steps: set the text, show the banner, stop the
        // fan animation, and hide the fan icon and label.
        setNotificationText(R.string.iqa_device_control_fan_speed_error1);

        // On disconnect the presenter is told the operating mode is no longer set.
        getPresenter().setIsSetOperatingMode(false);


        // Posted as sticky, so subscribers that register after this point still get the latest
        // out-of-reach event for this MAC.
        EventBus.getDefault().postSticky(new PurifierDeviceOutOfReachEventBus(getMacAddress()));
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void setNotificationConnecting() {
        setNotificationText(R.string.connecting);
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void disableActionConfiguration() {
        // The spinner is toggled only when the adapter exists, together with the adapter's action
        // buttons.
        if (mAdapterSetting != null) {
            mAdapterSetting.enableActionButton(false);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enableActionConfiguration() {
        if (mAdapterSetting != null) {
            mAdapterSetting.enableActionButton(true);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearInfoViewProductError() {
        mInfoView.clearProductError();
    }

    @Override
    public String getCurrentAtem() {
        // Reads through mContext, so it must not be called before onActivityCreated.
        return new AppPreferences(mContext).getCurrentAtem();
    }

    @Override
    public void re_MoveToAtemConnected() {
        // Does nothing when the fragment is not hosted by a MainDetailFragment.
        if (getParent() != null) getParent().re_MoveAtemPosition();
    }

    @Override
    public void setRe_MoveAtemPosition(boolean needMove) {
        // The flag is inverted: needMove true tells the parent that its automatic move is not done
        // yet.
        if (getParent() != null) getParent().setAutoMoveDone(!needMove);
    }

    /**
     * Adds the MAC to the stored list of connected purifiers unless it is already there; the
     * comparison ignores case. The list is read, changed and written back through AppPreferences.
     */
    @Override
    public void addMacAddressConnected(String macAddressConnected) {
        List<MacAddressConnected> listMacAddress = new AppPreferences(mContext).getAtemConnected();

        // no value => init + add
        if (listMacAddress == null || listMacAddress.size() <= 0) {
            listMacAddress = new ArrayList<MacAddressConnected>();
            MacAddressConnected data = new MacAddressConnected();
            data.setMacAddress(macAddressConnected);
            listMacAddress.add(data);
        }
        // have value => don't add
        else {
            // The MAC is added only when the loop reaches the last index without a match. Example:
            // with [A, B] and C, index 1 adds C. The size is then 3, so the loop checks index 2,
            // finds C and breaks. A null entry counts as a non-match.
            for (int i = 0; i < listMacAddress.size(); i++) {
                if (listMacAddress.get(i) == null
                        || !listMacAddress.get(i).getMacAddress().equalsIgnoreCase(macAddressConnected)) {
                    if (i == listMacAddress.size() - 1) {
                        MacAddressConnected data = new MacAddressConnected();
                        data.setMacAddress(macAddressConnected);
                        listMacAddress.add(data);
                    }
                } else {
                    break;
                }
            }
        }
        // Written back on every call, even when the list did not change.
        new AppPreferences(mContext).setAtemConnected(listMacAddress);
    }

    @Override
    public void removeMacAddressNotConnected(String macAddressNotConnected) {
        new AppPreferences(mContext).removeMacAddressConnected(mContext, macAddressNotConnected);
    }

    /**
     * Same steps as the other notification setters; only the message differs, here for Bluetooth
     * being off.
     */
    @Override
    public void setBluetoothDisconnected() {
        setNotificationText(R.string.iqa_device_control_fan_speed_error2);
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void setNotificationTextRestarting() {
        setNotificationText(R.string.iqa_device_control_restarting_text_line_1);
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void setNotificationTextUpdate() {
        setNotificationText(R.string.iqa_device_control_update_loading_text);
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void setNoLocationPermission() {
        setNotificationText(R.string.no_access_to_location);
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void setNoLocationService() {
        setNotificationText(R.string.iqa_device_control_no_location_headline);
        mInfoView.showNotification(true);
        mImageViewFanSpeed.clearAnimation();
        mImageViewFanSpeed.setVisibility(View.GONE);
        mTextViewPurifierFanSpeed.setVisibility(View.GONE);
    }

    @Override
    public void setProductError(ProductError error) {
        mInfoView.setProductError(error);
    }

    @Override
    public void setCarMode(boolean carMode) {
        // Besides updating the InfoView, this rebuilds the filter dialogs so their shop link
        // matches the device type. The filter dialog callbacks need this to have run at least
        // once.
        mInfoView.setCarMode(carMode);
        createFilterDialogs(carMode);
    }

    @Override
    public void setProgress(int progress) {
        mProgressView.setProgress(progress);
    }

    @Override
    public void setProgressMax(int progressMax) {
        mProgressView.setMaxProgress(progressMax);
    }

    @Override
    public void setProgressRestarting() {
        // Both progress text setters also disable the raise button, so no speed change is
        // requested during a restart or update. setFanSpeedLevelRotation enables it again.
        mProgressView.setText(R.string.iqa_device_control_restarting_progressbar);
        mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_restarting_fan_speed_state1);
        mButtonRaiseLevel.setEnabled(false);
        Log.i("LOG>>> Button Raise Level off!, setProgressRestarting()");
    }

    @Override
    public void setProgressTransferring() {
        mProgressView.setText(R.string.iqa_device_control_update_loading_progressbar);
        mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_update_loading_fan_speed_state1);
        mButtonRaiseLevel.setEnabled(false);
        Log.i("LOG>>> Button Raise Level off!, setProgressTransferring()");
    }


    /**
     * Updates the glow, background, text colours and purifier icon in one pass. The icon is a
     * plain colour image, an error image or a speed image, chosen from the lightning flag, the
     * first setting and the fan error state.
     */
    @Override
    public void setPurifierGlow(ProductError productError,
                                FilterState filterState,
                                int runningMode,
                                int lightningColor,
                                boolean isLightningEnabled,
                                int deviceType,
                                int textColorMode) {

        // runningMode indexes the four-entry drawable tables below, where index 0 is off and 1 to
        // 3 are the speeds. Values below 0 or above 3 return before any view is touched.
        if (runningMode < 0 || runningMode > 3) return;

        boolean isFanError = false;

        // Uses the same fan-error rule as setFanSpeedLevelRotation.
        if ((productError == null || productError != ProductError.NO_FILTER_DETECTED)
                && (filterState == null || filterState != FilterState.ERROR)) {

        } else {
            isFanError = true;
        }

        // Car devices get white text and a white popup icon; other devices use the details text
        // colour.
        mImageViewGlow.setVisibility(AppUtils.isCarMode(deviceType) ? View.GONE : View.VISIBLE);
        // Set Background
        setAtemBackground(deviceType, isLightningEnabled);

        // Change Color Name Atem and Quality Detail (only carMode)
        if (AppUtils.isCarMode(deviceType)) {
            mTextViewDeviceName.setTextColor(Color.WHITE);
            mInfoView.setTextColor(Color.WHITE);
            ivPopupMenu.setColorFilter(Color.WHITE);
        } else {
            mTextViewDeviceName.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_details));
            mInfoView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_details));
            ivPopupMenu.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_text_details));
        }

        // Change Icon Atem
        if (isLightningEnabled) {
            // Using SettingAdapter
            Setting setting = mAdapterSetting == null || mAdapterSetting.getItemCount() <= 0 || mAdapterSetting.getItem(0) == null ? null : mAdapterSetting.getItem(0);
            boolean hasColor = setting == null ? false : !setting.isLightning();

            if (hasColor) {
                // A textColorMode other than COLOR_BLACK or COLOR_WHITE leaves the current image
                // unchanged in every branch of this method.
                if (textColorMode == PurifierImpl.COLOR_BLACK) // BLACK
                {
                    mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? R.drawable.atem_car_black : R.drawable.atem_desktop_black);
                } else if (textColorMode == PurifierImpl.COLOR_WHITE) // WHITE
                {
                    mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? R.drawable.atem_car_white : R.drawable.atem_desktop_white);
                }
            } else if (isFanError) {
                // In the error tables, indexes 0 and 1 both use the speed-off image and 2 and 3
                // use the error images. Example: runningMode 1 with a fan error on a black desktop
                // unit shows atem_desktop_black_speed_off.
                int DESKTOP_BLACK_ERROR_Resources[] = {
                        R.drawable.atem_desktop_black_speed_off, R.drawable.atem_desktop_black_speed_off, R.drawable.atem_desktop_black_speed_med_error, R.drawable.atem_desktop_black_speed_high_error
                };

                int DESKTOP_WHITE_ERROR_Resources[] = {
                        R.drawable.atem_desktop_white_speed_off, R.drawable.atem_desktop_white_speed_off, R.drawable.atem_desktop_white_speed_med_error, R.drawable.atem_desktop_white_speed_high_error
                };

                int CAR_BLACK_ERROR_Resources[] = {
                        R.drawable.atem_car_black_speed_off, R.drawable.atem_car_black_speed_off, R.drawable.atem_car_black_speed_med_error, R.drawable.atem_car_black_speed_high_error
                };

                int CAR_WHITE_ERROR_Resources[] = {
                        R.drawable.atem_car_white_speed_off, R.drawable.atem_car_white_speed_off, R.drawable.atem_car_white_speed_med_error, R.drawable.atem_car_white_speed_high_error
                };

                if (textColorMode == PurifierImpl.COLOR_BLACK) // BLACK
                {
                    mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? CAR_BLACK_ERROR_Resources[runningMode] : DESKTOP_BLACK_ERROR_Resources[runningMode]);
                } else if (textColorMode == PurifierImpl.COLOR_WHITE) // WHITE
                {
                    mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? CAR_WHITE_ERROR_Resources[runningMode] : DESKTOP_WHITE_ERROR_Resources[runningMode]);
                }
            } else {
                // Normal tables go from off through low and medium to high. Example: runningMode 3
                // on a white car unit shows atem_car_white_speed_high.
                int DESKTOP_BLACKResources[] = {
                        R.drawable.atem_desktop_black_speed_off, R.drawable.atem_desktop_black_speed_low, R.drawable.atem_desktop_black_speed_med, R.drawable.atem_desktop_black_speed_high
                };

                int DESKTOP_WHITEResources[] = {
                        R.drawable.atem_desktop_white_speed_off, R.drawable.atem_desktop_white_speed_low, R.drawable.atem_desktop_white_speed_med, R.drawable.atem_desktop_white_speed_high
                };

                int CAR_BLACKResources[] = {
                        R.drawable.atem_car_black_speed_off, R.drawable.atem_car_black_speed_low, R.drawable.atem_car_black_speed_med, R.drawable.atem_car_black_speed_high
                };

                int CAR_WHITEResources[] = {
                        R.drawable.atem_car_white_speed_off, R.drawable.atem_car_white_speed_low, R.drawable.atem_car_white_speed_med, R.drawable.atem_car_white_speed_high
                };

                if (textColorMode == PurifierImpl.COLOR_BLACK) // BLACK
                {
                    mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? CAR_BLACKResources[runningMode] : DESKTOP_BLACKResources[runningMode]);
                } else if (textColorMode == PurifierImpl.COLOR_WHITE) // WHITE
                {
                    mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? CAR_WHITEResources[runningMode] : DESKTOP_WHITEResources[runningMode]);
                }
            }
        } else {
            // With lightning off, only the plain colour icon for the device type is shown,
            // whatever the speed or error.
            if (textColorMode == PurifierImpl.COLOR_BLACK) // BLACK
            {
                mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? R.drawable.atem_car_black : R.drawable.atem_desktop_black);
            } else if (textColorMode == PurifierImpl.COLOR_WHITE) // WHITE
            {
                mImageViewPurifier.setImageResource(AppUtils.isCarMode(deviceType) ? R.drawable.atem_car_white : R.drawable.atem_desktop_white);
            }
        }
    }

    /**
     * Sets the background, picks the fan label colour from the colour mode, and enables the raise
     * button only when lightning is enabled.
     */
    @Override
    public void setPurifierIconColor(int textColorMode, boolean isLightningEnabled, int deviceType) {
        // Set Background
        setAtemBackground(deviceType, isLightningEnabled);

        // Set Text Color
        int TEXT_COLOR_Resources[] = {
                ContextCompat.getColor(requireContext(), R.color.color_text_remote_level_black), ContextCompat.getColor(requireContext(), R.color.color_text_remote_level_white)
        };

        // The white-variant colour is the default, so an unknown colour mode gives the same result
        // as COLOR_WHITE.
        int TEXT_COLOR = TEXT_COLOR_Resources[1];

        if (textColorMode == PurifierImpl.COLOR_BLACK) // BLACK
        {
            TEXT_COLOR = TEXT_COLOR_Resources[0];
        } else if (textColorMode == PurifierImpl.COLOR_WHITE) // WHITE
        {
            TEXT_COLOR = TEXT_COLOR_Resources[1];
        }

        mTextViewPurifierFanSpeed.setTextColor(TEXT_COLOR);

        mButtonRaiseLevel.setEnabled(isLightningEnabled);
    }

    @Override
    public void setTemperature(double temperature, String unit) {
        mInfoView.setTemperature(temperature, unit);
    }

    @Override
    public void showDetailValues(boolean show) {
        mInfoView.showDetailValues(show);
    }

    @Override
    public void showDialogFanBlocked(boolean show) {
        // The analytics event is sent on every call, whatever the value of show.
        mDialogFanBlocked.show(show);

        Analytics.trackEvent(ErrorCodesEvents.ErrorFanBlocked);
    }

    @Override
    public void showDialogFanOverTemperature(boolean show) {
        mDialogFanOverTemperature.show(show);

        Analytics.trackEvent(ErrorCodesEvents.ErrorFanOverTemerature);
    }

    @Override
    public void showDialogNoFilterDetected(boolean show) {
        // The error-filter dialog is hidden first so the two filter dialogs never appear together.
        // showErrorFanIsFull likewise stays quiet while this one is showing.
        mDialogErrorFilter.show(false);
        mDialogNoFilterDetected.show(show);

        Analytics.trackEvent(ErrorCodesEvents.ErrorNoFilterDetected);
    }

    @Override
    public void showDialogUpdateFailed(boolean show, String name) {
        mDialogUpdateFailed.show(show);
        Analytics.trackEvent(UpdateEvents.Failed);
    }

    @Override
    public void showDialogAPPLUpdateSuccessful(boolean show, String name) {
        // A show request while the dialog is already visible returns early. A hide request still
        // resets the update flags below before hiding.
        if (show && mDialogAPPLUpdateSuccessful.isShowing()) {
            return;
        }
        // A finished update clears the chosen kind and both pending flags, and records that the
        // APPL update completed.
        updateFlag = UPDATE_NONE;
        new AppPreferences(App.getInstance()).setApplUpdate(false);
        new AppPreferences(App.getInstance()).setBleUpdate(false);
        new AppPreferences(requireContext()).setApplUpdated(true);
        new AppPreferences(requireContext()).setBleUpdated(false);
        // The text uses the device name stored by showAPPLUpdateAvailable or
        // showBLEUpdateAvailable, not the name argument.
        mDialogAPPLUpdateSuccessful
                .setDialogDesc(
                        R.string.iqa_alert_update_successful_text_line1,
                        new AppPreferences(requireContext()).getBleUpdateDeviceName())
                .show(show);
        Analytics.trackEvent(UpdateEvents.Successful);
    }

    @Override
    public void showDialogBLEUpdateSuccessful(boolean show, String name) {
        // Same early return as the APPL success dialog, so a repeated show request does not reset
        // the flags again.
        if (show && mDialogBLEUpdateSuccessful.isShowing()) {
            return;
        }
        updateFlag = UPDATE_NONE;
        new AppPreferences(App.getInstance()).setApplUpdate(false);
        new AppPreferences(App.getInstance()).setBleUpdate(false);
        new AppPreferences(requireContext()).setApplUpdated(false);
        new AppPreferences(requireContext()).setBleUpdated(true);
        // The Bluetooth name for this MAC comes from the purifier manager singleton and is shown
        // next to the stored device name.
        String bleName = PurifierManagerImpl.getInstance(getContext(), "DetailFragment").getBluetoothName(getMacAddress());
        mDialogBLEUpdateSuccessful
                .setDialogLine1(R.string.bluetooth_update_successful_text,
                        new AppPreferences(requireContext()).getBleUpdateDeviceName(), bleName)
                .show(show);
        Analytics.trackEvent(UpdateEvents.Successful);
    }

    @Override
    public void showErrorFanIsFull(boolean show) {
        // Suppressed while the no-filter dialog is visible, which keeps a single filter dialog on
        // screen.
        if (!mDialogNoFilterDetected.isShowing()) {
            mDialogErrorFilter.show(show);
        }
    }

    @Override
    public void showFanBlocked(int textColor, int deviceType) {
        // Fan blocked and fan stopped both hide the spinning icon, show an error label and switch
        // the purifier image to its speed-off variant.
        mImageViewFanSpeed.setVisibility(View.GONE);
        mImageViewFanSpeed.clearAnimation();
        mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
        mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_error_state1);
        this.showPurifierError(textColor, deviceType);
        Log.i("LOG>>> Button Raise Level off!, showFanBlocked()");
    }

    @Override
    public void showFanStopped(int textColor, int deviceType) {
        mImageViewFanSpeed.setVisibility(View.GONE);
        mImageViewFanSpeed.clearAnimation();
        mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
        mTextViewPurifierFanSpeed.setText(R.string.iqa_device_control_error_state3);
        this.showPurifierError(textColor, deviceType);
        Log.i("LOG>>> Button Raise Level off!, showFanStopped()");
    }


    /**
     * Only COLOR_BLACK and COLOR_WHITE change the image; any other value keeps the current one.
     */
    private void showPurifierError(int textColor, int deviceType) {
        boolean isCarMode = AppUtils.isCarMode(deviceType);

        switch (textColor) {
            case PurifierImpl.COLOR_BLACK:
                mImageViewPurifier.setImageResource(isCarMode ? R.drawable.atem_car_black_speed_off : R.drawable.atem_desktop_black_speed_off);
                break;

            case PurifierImpl.COLOR_WHITE:
                mImageViewPurifier.setImageResource(isCarMode ? R.drawable.atem_car_white_speed_off : R.drawable.atem_desktop_white_speed_off);
                break;
        }
    }


    @Override
    public void showNoFilter(int textColorMode, int deviceType) {
        // Shows the fan icon and an empty label, then has the presenter start the fan speed
        // handling again.
        mImageViewFanSpeed.setVisibility(View.VISIBLE);
        mTextViewPurifierFanSpeed.setVisibility(View.VISIBLE);
        mTextViewPurifierFanSpeed.setText("");
        getPresenter().startFanSpeed();
    }

    @Override
    public void showProfileList(boolean show) {

        // showProfileList(true) has the same effect as showProgressBar(false), and the reverse
        // also holds.
        if (show) {
            mRecyclerViewSetting.setVisibility(View.VISIBLE);

            mProgressView.setVisibility(View.GONE);
        } else {
            mRecyclerViewSetting.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        if (show) {
            mRecyclerViewSetting.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerViewSetting.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRegistration(Registration registration) {

        // Only APPROVED hides the link; every other state shows and enables it. registration must
        // not be null, because switching on a null enum throws NullPointerException.
        switch (registration) {
            case APPROVED:
                mTextViewRegistrationLink.setVisibility(View.GONE);
                mTextViewRegistrationLink.setEnabled(false);
                break;

            default:
                mTextViewRegistrationLink.setVisibility(View.VISIBLE);
                mTextViewRegistrationLink.setEnabled(true);
                break;
        }
    }

    @Override
    public void showSettingConfiguration(String settingId) {
        // The activity's current form is reset to NO_FORM before the profile screen opens.
        if(mainActivity != null) {
            mainActivity.setCurrentForm(MainActivity.FormLoad.NO_FORM);
        }
        // The profile screen gets the setting id and whether main-CPU firmware is available, and
        // is placed in the activity's container view.
        Utils.showFragment(getActivity(), ProfileFragment.newInstance(settingId, getPresenter().isMainCPUFirmwareAvailable()), R.id.container, true);
    }

    @Override
    public void showWarningFanIsFull(boolean show, int valueFilter) {

        // The title is updated only when showing. Example: valueFilter 95 formats the headline
        // with the string "95".
        if (show) {
            mDialogWarningFilter.setDialogTitle(getString(R.string.iqa_alert_filter_95_percentage_headline, "" + valueFilter));
        }

        mDialogWarningFilter.show(show);
    }

    @Override
    public void showWarrantyView(String serialNumber) {
        // The warranty URL comes from the stored configuration and is opened together with the
        // serial number.
        Web web = new Web(requireContext());
        ConfigurationData data = ConfigurationSharePref.Companion.instance().getConfigurationData();
        // If there is no configuration data or no warranty URL, nothing is opened.
        if (data != null && data.getWarranty() != null) {
            web.showUrl(Uri.parse(data.getWarranty()), serialNumber);
        }
    }

    /******** Flag Update ********/
    public static final int UPDATE_NONE = -1;
    /**
     * Values of updateFlag: UPDATE_NONE (-1) means no update was chosen, UPDATE_APPL the main CPU
     * and UPDATE_BLE the Bluetooth module. Only the update dialog buttons and the success dialogs
     * change the flag.
     */
    public static final int UPDATE_APPL = 0;
    public static final int UPDATE_BLE = 1;

    @Override
    public int getUpdateFlag() {
        return this.updateFlag;
    }

    /**
     * The background image is always made visible. The hover overlay is shown only when lightning
     * is disabled.
     */
    private void setAtemBackground(int deviceType, boolean isLightningEnabled) {
        ivCarBg.setVisibility(View.VISIBLE);
        if (isLightningEnabled)
            viewHover.setVisibility(View.GONE);
        else
            viewHover.setVisibility(View.VISIBLE);
        if (AppUtils.isCarMode(deviceType)) {
            // The car warning appears only while the stored seen flag is unset, the dialog exists
            // and it is not already showing. The carModeWarning callback sets that flag, so the
            // warning shows once.
            if (!new AppPreferences(requireContext()).isLoadedCarModeWarning() && mDialogCarWarning != null && !mDialogCarWarning.isShowing()) {
                mDialogCarWarning.show();
            }
            ivCarBg.setImageResource(R.drawable.img_bg_car);
            // The 108 dp top padding is converted to pixels with the screen density. Example:
            // density 2.0 gives 216 px and density 3.0 gives 324 px.
            int scaledPadding = (int) (108 * requireContext().getResources().getDisplayMetrics().density);
            ivCarBg.setPadding(0, scaledPadding, 0, 0);
        } else {
            ivCarBg.setImageResource(R.drawable.img_bg_desk);
            ivCarBg.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Set by the update dialog buttons and reset by the success dialogs; getUpdateFlag returns it.
     */
    private int updateFlag = UPDATE_NONE;


    /**
     * Name and deferred flags are kept while the car warning is on screen, so the carModeWarning
     * callback can replay the right update-available dialog.
     */
    private String mPurifierName = "";
    private boolean isMainCPU_UpdateAvailable = false;
    private boolean isBLE_UpdateAvailable = false;

    @Override
    public void showAPPLUpdateAvailable(boolean isUpdateAvailable, String name) {
        // The main-CPU offer replaces a visible BLE offer, which is dismissed first.
        if (mDialogBLEUpdateAvailable.isShowing()) {
            mDialogBLEUpdateAvailable.dismiss();
        }

        mPurifierName = name;

        // Storing the name lets the success dialogs show it later. An empty name keeps the
        // previously stored one.
        if (!TextUtils.isEmpty(name)) {
            new AppPreferences(requireContext()).setBleUpdateDeviceName(name);
        }

        // While the car warning is on screen, the offer is only remembered; the warning's callback
        // shows it after dismissal.
        if (!mDialogCarWarning.isShowing()) {
            showAPPLUpdateAvailableInFragmentOnly(isUpdateAvailable, name);
        } else {
            isMainCPU_UpdateAvailable = isUpdateAvailable;
        }
    }

    private void showAPPLUpdateAvailableInFragmentOnly(boolean isUpdateAvailable, String name) {
        // No APPL offer appears while the update-failed dialog is visible, and in that case it is
        // not deferred either.
        if (mDialogUpdateFailed == null || !mDialogUpdateFailed.isShowing()) {
            mDialogAPPLUpdateAvailable.setDialogLine1(R.string.iqa_alert_update_available_appl_text_line2, name).show(isUpdateAvailable);
            Analytics.trackEvent(UpdateEvents.AvailableApplication);
        }
    }

    @Override
    public void showBLEUpdateAvailable(boolean isUpdateAvailable, String name) {
        // The BLE offer yields to a visible APPL offer and returns before storing the name or
        // deferring.
        if (mDialogAPPLUpdateAvailable.isShowing()) {
            return;
        }

        mPurifierName = name;

        if (!TextUtils.isEmpty(name)) {
            new AppPreferences(requireContext()).setBleUpdateDeviceName(name);
        }

        // Same deferral rule as for the APPL offer while the car warning is visible.
        if (!mDialogCarWarning.isShowing()) {
            showBLEUpdateAvailableInFragmentOnly(isUpdateAvailable, name);
        } else {
            isBLE_UpdateAvailable = isUpdateAvailable;
        }
    }

    private void showBLEUpdateAvailableInFragmentOnly(boolean isUpdateAvailable, String name) {
        mDialogBLEUpdateAvailable.setDialogLine1(R.string.iqa_alert_update_available_bl_text_line2,
                name).show(isUpdateAvailable);
        Analytics.trackEvent(UpdateEvents.AvailableBluetooth);
    }

    /**************************************/
    @Override
    public void showLocationPermissionDialog(boolean show) {
        if (show) {
            // The full permission dialog is used only when no request is in progress and the user
            // has chosen not to be asked again. Otherwise the pre-dialog appears, and its button
            // starts a new request.
            if (!isLocationPermissionAsking && new AppPreferences(mContext).getLocationPermissionDoNotAskAgain()) {
                mDialogViewLocationPermission.show(true);
            } else {
                mPreDialogViewLocationPermission.show(true);
            }
        } else {
            // Hiding affects only the full permission dialog; the pre-dialog is not dismissed
            // here.
            mDialogViewLocationPermission.show(false);
        }
    }

    @Override
    public void showLocationServiceDialog(boolean show) {
        mDialogViewLocationService.show(show);
    }

    @Override
    public void showBluetoothDialog(boolean show) {
        mDialogViewBluetooth.show(show);
    }

    @Override
    public void trackUpdateStart() {
        Analytics.trackEvent(UpdateEvents.Started);
    }

    @Override
    public void trackUnderVoltage() {
        Analytics.trackEvent(ErrorCodesEvents.ErrorUnderVoltage);
    }

    @Override
    public void trackFanStoppedOutOfProximity() {
        Analytics.trackEvent(ErrorCodesEvents.ErrorFanStopped_Proximity);
    }

    @Override
    public void trackFanStoppedNoMovement() {
        Analytics.trackEvent(ErrorCodesEvents.ErrorFanStopped_NoMovement);
    }

    @Override
    public void updateSettingList(List<Setting> list) {
        // The adapter's content is replaced. setPurifierGlow reads the first item of this list the
        // next time it runs.
        mAdapterSetting.swap(list);
    }

    @Override
    public void showPurifierIconWhileUpdatingFirmware(int deviceType, int textColorMode) {
        // During firmware updates only the plain colour icon is shown; an unknown colour mode
        // leaves the image unchanged.
        boolean isCarMode = AppUtils.isCarMode(deviceType);
        switch (textColorMode) {
            case PurifierImpl.COLOR_BLACK:
                mImageViewPurifier.setImageResource(isCarMode ? R.drawable.atem_car_black : R.drawable.atem_desktop_black);
                break;
            case PurifierImpl.COLOR_WHITE:
                mImageViewPurifier.setImageResource(isCarMode ? R.drawable.atem_car_white : R.drawable.atem_desktop_white);
                break;
        }
    }


    @Override
    public void showDialogRemoveDevice(boolean show) {
        // The confirmation dialog is built on the first call and then reused, so its bindings and
        // listeners are set up only once.
        if (removeDeviceDialog == null) {
            removeDeviceDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
            DialogConfirmationBinding binding =
                    DialogConfirmationBinding.inflate(LayoutInflater.from(requireContext()), (ViewGroup) getView(), false);
            binding.setTitle(requireContext().getString(R.string.remove_this_atem));
            binding.setDescription(requireContext().getString(R.string.delete_and_remove_this_atem));
            binding.setButtonTitle(requireContext().getString(R.string.delete));
            removeDeviceDialogBuilder.setView(binding.getRoot());
            removeDeviceDialog = removeDeviceDialogBuilder.create();
            binding.btnCancel.setOnClickListener(view -> {
                removeDeviceDialog.dismiss();
            });
            // Confirming hands removal to the presenter before closing the dialog.
            binding.btnAgree.setOnClickListener(view -> {
                getPresenter().onDialogRemoveDevicePositiveButtonClicked();
                removeDeviceDialog.dismiss();
            });
            // The window background is made transparent so only the inflated confirmation layout
            // is drawn.
            removeDeviceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }


        removeDeviceDialog.show();
    }

    public Purifier getPurifier() {
        // Returns the presenter's purifier.
        return getPresenter().getPurifier();
    }

    /**
     * Created lazily by showDialogRemoveDevice and kept for the fragment's lifetime.
     */
    private AlertDialog removeDeviceDialog;
    private AlertDialog.Builder removeDeviceDialogBuilder;
}
