/*
 * Hosts the app's main screens in one container and switches between them through the bottom
 * navigation bar. Selecting an item, whether by a user tap or by setBottomNavigation, goes through
 * the listener to MainPresenter, which calls back menuAddClicked, menuHomeClicked or
 * menuSettingClicked. Each of those checks currentForm through the presenter and swaps the
 * fragment only when the target differs. EventBus events for pairing, screen changes and uploads
 * arrive on the main thread and either select a navigation item or clear the home device. While
 * currentForm is CONFIGURATION, navigation and back presses are sent to the configuration screen
 * as a ConfigurationEventBus instead of switching.
 */
package net.grandcentrix.iqairatem.view.main;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.TiBaseActivity;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.AddDeviceEvents;
import net.grandcentrix.iqairatem.analytics.model.events.HomeEvents;
import net.grandcentrix.iqairatem.analytics.model.events.SettingEvents;
import net.grandcentrix.iqairatem.databinding.ActivityMainBinding;
import net.grandcentrix.iqairatem.eventbus.ConfigurationEventBus;
import net.grandcentrix.iqairatem.eventbus.ScreenEventBus;
import net.grandcentrix.iqairatem.eventbus.SuccessfulPairingEventBus;
import net.grandcentrix.iqairatem.eventbus.UploadEventBus;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.enums.UploadState;
import net.grandcentrix.iqairatem.util.AppExtensionsKt;
import net.grandcentrix.iqairatem.util.DialogUtils;
import net.grandcentrix.iqairatem.util.Log;
import net.grandcentrix.iqairatem.util.Util;
import net.grandcentrix.iqairatem.util.Utils;
import net.grandcentrix.iqairatem.view.detail.MainDetailFragment;
import net.grandcentrix.iqairatem.view.foundDevices.FoundDevicesFragment;
import net.grandcentrix.iqairatem.view.setting.SettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * <h1>MainActivity</h1>
 * 1. Chứa bottom bar để chuyển tab cho các màn chức năng chính
 * - Home screen
 * - Add device screen
 * - Setting screen
 * <p>
 * 2. Việc chuyển tab có thể truyền qua "eventbus"
 *
 * @see net.grandcentrix.iqairatem.eventbus.ScreenEventBus
 */
public class MainActivity extends
        TiBaseActivity<MainPresenter, MainView> implements MainView {

    /**
     * Extra carrying a FormLoad.getValue() int. MainPresenter.init reads it once and then removes
     * it; when it is absent the default ADD_DEVICE (1) applies, which opens Add device.
     */
    public static final String INTENT_FORM_LOAD = "intent.form_load";

    /**
     * Settings entry to open with the next Settings fragment; 0 means none, and menuSettingClicked
     * resets it to 0 after using it once.
     */
    private int selectMenu = 0;
    private ActivityMainBinding mBinding;
    /**
     * MAC of the last successfully paired device, handed to MainDetailFragment only when that
     * fragment is first created, then cleared to an empty string.
     */
    private String macAddressPairedSuccess;
    private Context mContext;
    /**
     * Created once and reused for every later Home selection; onUploadEventBus also reads the
     * current device from it.
     */
    private MainDetailFragment mainDetailFragment;
    /**
     * Starts null, so isSameForm matches no form until the first menu selection sets it.
     */
    private FormLoad currentForm;
    private String updateSystemMacAddress;

    public static Intent newInstance(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * The form travels as its int value; MainPresenter.init maps 2 to Home, 3 to Setting and every
     * other value to Add device.
     */
    public static Intent newInstance(Context context, MainActivity.FormLoad formLoad) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_FORM_LOAD, formLoad.getValue());
        return intent;
    }

    @Override
    public MainPresenter providePresenter() {
        PurifierManagerImpl purifierManager = PurifierManagerImpl.getInstance(this, "MainActivity");
        return new MainPresenter(purifierManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the entry transition of this activity with a quick fade.
        overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
        super.onCreate(savedInstanceState);
        //dark status bar icons when the system is in day mode
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        AppExtensionsKt.applyWindowInsetPaddingTop(mBinding.getRoot());
        mContext = this;
        // Registration is undone in onDestroy; the @Subscribe methods below receive events only
        // while registered.
        EventBus.getDefault().register(this);
        listener();
        // The App flag is cleared here and set again in onDestroy, so it tracks whether this
        // activity is alive.
        App.getInstance().setMainActivityDestroy(false);
        showRateDialog();
    }

    /**
     * Counts every creation of this activity; unless the no-thanks preference is set, the dialog
     * appears only when the count is exactly 7 or 14, with a different flag for each, and never at
     * other counts.
     */
    private void showRateDialog() {
        AppPreferences appPreferences = new AppPreferences(this);
        appPreferences.increaseRateCount();
        Log.i("noThank: " + appPreferences.getNoThank());
        if (!appPreferences.getNoThank()) {
            int rateCount = appPreferences.getRateCount();
            Log.i("rateCount: " + rateCount);
            if (rateCount == 7) {
                DialogUtils.getRateDialog(this, false).show();
            } else if (rateCount == 14) {
                DialogUtils.getRateDialog(this, true).show();
            }
        }
    }

    private void listener() {
        // Returning false leaves the tapped item unselected, which happens while the configuration
        // screen intercepts the tap or for an unknown item id; true lets the bar highlight it.
        mBinding.navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navAdd:
                    // Checked first so that, on the configuration screen, the tap is forwarded
                    // there and no fragment switch happens.
                    if (!isOnConfigurationScreen(FormLoad.ADD_DEVICE)) {
                        getPresenter().clickedMenuAdd();
                        return true;
                    }
                    return false;
                case R.id.navHome:
                    if (!isOnConfigurationScreen(FormLoad.HOME)) {
                        getPresenter().clickedMenuHome();
                        return true;
                    }
                    return false;
                case R.id.navSetting:
                    if (!isOnConfigurationScreen(FormLoad.SETTING)) {
                        getPresenter().clickedMenuSetting();
                        return true;
                    }
                    return false;
            }
            return false;
        });
    }

    //returns the Activity intent
    @Override
    public Intent getLocalIntent() {
        return getIntent();
    }

    @Override
    public void menuAddClicked() {
        // Skips the fragment swap and the analytics event when Add device is already current, so
        // reselecting the item does not recreate FoundDevicesFragment.
        if (!getPresenter().isSameForm(FormLoad.ADD_DEVICE)) {
            currentForm = FormLoad.ADD_DEVICE;
            Analytics.trackEvent(AddDeviceEvents.ClickNavigationIcon);
            Utils.showFragment(this, new FoundDevicesFragment(), R.id.container, false,
                    mBinding.getRoot());
        }
    }

    /*
        Shows Home Screen
     */
    @Override
    public void menuHomeClicked() {
        if (!getPresenter().isSameForm(FormLoad.HOME)) {
            currentForm = FormLoad.HOME;
            // The paired MAC is consumed only while building the fragment, so a pairing that
            // arrives after the fragment exists does not reach it through this path.
            if (mainDetailFragment == null) {
                if (!TextUtils.isEmpty(macAddressPairedSuccess)) {
                    mainDetailFragment = MainDetailFragment.newInstance(macAddressPairedSuccess);
                    macAddressPairedSuccess = "";
                } else {
                    mainDetailFragment = new MainDetailFragment();
                }
            }
            Analytics.trackEvent(HomeEvents.ClickHome);
            Utils.showFragment(this, mainDetailFragment, R.id.container, false,
                    mBinding.getRoot());
        }
    }

    @Override
    public void menuSettingClicked() {
        if (!getPresenter().isSameForm(FormLoad.SETTING)) {
            currentForm = FormLoad.SETTING;
            SettingsFragment settingsFragment;
            // A pending entry from a ScreenEventBus is used once: for example, selectMenu 2 yields
            // SettingsFragment.instance(2) and is then reset to 0, so the next tap opens the plain
            // settings screen.
            if (selectMenu > 0) {
                settingsFragment = SettingsFragment.instance(selectMenu);
                selectMenu = 0;
            } else {
                settingsFragment = new SettingsFragment();
            }
            Analytics.trackEvent(SettingEvents.ClickSetting);
            Utils.showFragment(this, settingsFragment, R.id.container, false, mBinding.getRoot());
        }
    }

    @Override
    public void setSelectMenu(int selectMenu) {
        this.selectMenu = selectMenu;
    }

    /**
     * Sets selected form for the bottom navigation
     * <p>
     * select on navHome (Home), navSetting(Setting), navAdd(Found devices)
     *
     * @param type FormLoad type define
     */
    @Override
    public void setBottomNavigation(FormLoad type) {
        // Selecting the item fires the navigation listener, which routes through the presenter to
        // the matching menu*Clicked method; any type other than HOME or SETTING, including NO_FORM
        // and CONFIGURATION, selects Add device.
        if (type == FormLoad.HOME) {
            mBinding.navigation.setSelectedItemId(R.id.navHome);
        } else if (type == FormLoad.SETTING) {
            mBinding.navigation.setSelectedItemId(R.id.navSetting);
        } else {
            mBinding.navigation.setSelectedItemId(R.id.navAdd);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregistering Eventbus
        EventBus.getDefault().unregister(this);
        App.getInstance().setMainActivityDestroy(true);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccessfulPairingEventBus(SuccessfulPairingEventBus event) {
        Log.i("LOG>>> onSuccessfulPairingEventBus(), event: " + event.isSuccessfulPairing());
        // Only successful pairings are acted on: the MAC is kept for the Home fragment, stored as
        // the current device, and Home is selected; if Home is already current, menuHomeClicked
        // does nothing.
        if (event.isSuccessfulPairing()) {
            macAddressPairedSuccess = event.getMacAddress();
            new AppPreferences(mContext).setCurrentAtem(event.getMacAddress());
            // Deferred by 100 ms on the main looper, because this subscriber runs on the main
            // thread.
            new Handler().postDelayed(() -> mBinding.navigation.setSelectedItemId(R.id.navHome), 100);
        }
    }

    /*
        Handle changing state on bottom_nav depending on incoming screen event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenEventBus(ScreenEventBus event) {
        // The presenter maps the event's screen to a navigation selection.
        getPresenter().onScreenEventBus(event);
    }

    @Override
    public FormLoad getCurrentForm() {
        return currentForm;
    }

    @Override
    public SuccessfulPairingEventBus getSuccessfulPairingEventBus() {
        return App.getInstance().getSuccessfulPairingEventBus();
    }

    /**
     * The menu*Clicked methods set only ADD_DEVICE, HOME or SETTING, so CONFIGURATION or NO_FORM
     * can be set only through this setter.
     */
    public void setCurrentForm(FormLoad currentForm) {
        this.currentForm = currentForm;
    }

    //While the configuration screen is shown, hands the navigation request over to it
    private boolean isOnConfigurationScreen(FormLoad destinationFormLoad) {
        // Returns true only while CONFIGURATION is current, after posting the destination so the
        // configuration screen decides what to do; callers then leave the bottom bar selection
        // unchanged.
        if (getPresenter().isSameForm(FormLoad.CONFIGURATION)) {
            ConfigurationEventBus eventBus = new ConfigurationEventBus();
            eventBus.setUserClickedNavIcon(true);
            eventBus.setUserClickedOn(destinationFormLoad);
            EventBus.getDefault().post(eventBus);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // On the configuration screen, back becomes a request for Home instead of the default back
        // handling.
        if (currentForm == FormLoad.CONFIGURATION) {
            isOnConfigurationScreen(FormLoad.HOME);
        } else {
            super.onBackPressed();
        }
    }

    public void hideBottomBar(boolean hide) {
        // GONE removes the bar from layout rather than only hiding it.
        mBinding.navigation.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEventBus(UploadEventBus event) {
        Timber.d("Upload state: " + event.state);
        // Only the IN_RESTART state is handled; every other upload state is logged and ignored.
        if (event.state != UploadState.IN_RESTART) {
            return;
        }
        // The device's MAC and purifier come from the Home fragment, so without it nothing is
        // unpaired or removed.
        if (mainDetailFragment != null) {
            mainDetailFragment.showNoDevice(true);
            //Disconnect & remove device
            PurifierManagerImpl purifierManager = getPresenter().mPurifierManager;
            BluetoothDevice bluetoothDevice = purifierManager.getBluetoothDevice(mainDetailFragment.currentMacAddress);
            Util.unpairDevice(bluetoothDevice);
            purifierManager.removePurifier(mainDetailFragment.currentPurifier);
        }
    }

    public String getUpdateSystemMacAddress() {
        return updateSystemMacAddress;
    }

    public void setUpdateSystemMacAddress(String updateSystemMacAddress) {
        this.updateSystemMacAddress = updateSystemMacAddress;
    }

    @SuppressWarnings("unused")
    public enum FormLoad {
        NO_FORM(0),
        ADD_DEVICE(1),
        HOME(2),
        SETTING(3),
        CONFIGURATION(4);

        private final int value;

        FormLoad(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
