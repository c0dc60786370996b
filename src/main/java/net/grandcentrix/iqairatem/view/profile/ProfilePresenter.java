/*
 * Drives the screen that edits one stored purifier profile: it loads the profile row from the
 * database, shows its values in the ProfileView, and writes changed values back to the database
 * and to the purifier's attributes. On attach, the setting ID from the view gives the MAC address.
 * That address keys a database query and a filter over the manager's purifier list. Once the
 * matching purifier arrives, its attributes are read into the view and streams for connection,
 * registration and mode setting are opened. All RxJava subscriptions go into one
 * CompositeSubscription, created on demand and ended on detach. Saving passes Bluetooth-adapter
 * and connection checks first, and leaving compares JSON of the stored and on-screen values to
 * decide whether to ask for confirmation.
 */
package net.grandcentrix.iqairatem.view.profile;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.TiBasePresenter;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.AudioEvents;
import net.grandcentrix.iqairatem.analytics.model.events.ConfigurationEvents;
import net.grandcentrix.iqairatem.analytics.model.events.LightEvents;
import net.grandcentrix.iqairatem.analytics.model.events.RegisterDeviceEvents;
import net.grandcentrix.iqairatem.analytics.model.events.SmartOnOffEvents;
import net.grandcentrix.iqairatem.analytics.model.events.TouchLockEvents;
import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.eventbus.ConfigurationEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierStatusEventBus;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.OpdeAttribute;
import net.grandcentrix.iqairatem.purifier.Purifier;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.BluetoothAdapterState;
import net.grandcentrix.iqairatem.purifier.enums.ConnectionState;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.util.AppUtils;
import net.grandcentrix.iqairatem.util.Log;
import net.grandcentrix.iqairatem.util.LoggingKt;
import net.grandcentrix.iqairatem.view.main.MainActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Holds the profile being edited in two forms: mCachedSetting as last read from the database and
 * mNewSetting as last captured from the view. The rest of the state comes from subscriptions
 * opened while a view is attached.
 */
@SuppressWarnings("WeakerAccess")
public class ProfilePresenter extends TiBasePresenter<ProfileView> {
    private Database mDatabase;

    /**
     * Exposes the MAC address parsed from the setting ID; it is null until setSettingID has run.
     */
    public String getmMacAddress() {
        return mMacAddress;
    }

    private String mMacAddress;
    /**
     * Matching purifier from the manager's list. It is null until the purifier stream emits one
     * with mMacAddress, and most device actions return early while it is null.
     */
    private Purifier mPurifier;
    private PurifierManagerImpl mPurifierManager;
    /**
     * ID of the profile being edited, read from the view; the part before its first underscore is
     * the MAC address.
     */
    private String mSettingID;
    /**
     * Database row whose ID equals mSettingID. It is replaced on each query emission that contains
     * it, and it is both the baseline for change detection and the update key in doneAction.
     */
    private Setting mCachedSetting;
    /**
     * Setting last built from the view by getSettingByView. When non-null it wins over
     * mCachedSetting in manageSettingList, so edits survive a detach and reattach.
     */
    private Setting mNewSetting;
    /**
     * Profile name taken from the shown setting, because the view supplies no name; it is reused
     * when the setting is rebuilt from the view.
     */
    private String mSettingName;
    /**
     * Product name read from the purifier; it is compared with the edited name to decide whether a
     * rename is written.
     */
    private String mOldDeviceName;
    private Subscription mSubscriptionConnection;
    private Subscription mSubscriptionRegistration;
    private Subscription mSubscriptionSettingID;
    /**
     * Owns every subscription of this presenter. It is null while detached and is recreated by
     * createCompositeSubscription.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Last registration state. It starts as DOES_NOT_EXIST, so a click before the first emission
     * still opens the warranty flow.
     */
    private Registration mRegistration = Registration.DOES_NOT_EXIST;
    /**
     * Gate for saving: any value other than OK stops onCheckMenuItemClicked before doneAction. It
     * is set to OK on attach and updated from the connection state or setCurrentPurifierStatus.
     */
    private PurifierStatusEventBus.Status currentPurifierStatus;
    /**
     * Last Bluetooth adapter state from the manager, checked before each save.
     */
    private BluetoothAdapterState currentBluetoothState;
    /**
     * Null until the first connection emission; until then doneAction shows the info toast instead
     * of saving.
     */
    private ConnectionState mConnectionState;
    private Subscription mSubscriptionModeSetting;
    private Subscription mSubscriptionBTAdapterState;
    private Subscription mSubscribePurifiers;

    /**
     * Takes the shared database through getInstance, passing null rather than a context.
     */
    ProfilePresenter(PurifierManagerImpl purifierManager) {
        mPurifierManager = purifierManager;
        mDatabase = Database.getInstance(null);
    }

    @Override
    protected void onAttachView(ProfileView view) {
        super.onAttachView(view);

        // Without a manager nothing is subscribed and no values reach the view.
        if (mPurifierManager == null) {
            Timber.v("onAttachView() - mPurifierManager object is null.");
            return;
        }

        // Status resets to OK on each attach; the connection stream then overwrites it.
        currentPurifierStatus = PurifierStatusEventBus.Status.OK;
        view.trackScreen();

        // readSettingID must run first, because subscribeToSettingID returns early while
        // mSettingID is null.
        readSettingID();
        subscribeToSettingID();
        subscribeToBTAdapterState();
    }

    @Override
    protected void onDetachView() {
        super.onDetachView();
        // Snapshots the on-screen values into mNewSetting before the subscriptions end, so a later
        // reattach shows the user's edits instead of the stored row.
        getSettingByView();
        unsubscribeToCompositeSubscription();
    }

    /**
     * Only repaints the view with default values; nothing is stored until the user saves through
     * doneAction.
     */
    void onDialogRemoveProfilePositiveButtonClicked() {
        final Setting defaultSetting = getDefaultSetting();
        showSetting(defaultSetting);
        showDialogRemoveProfile(false);
    }

    void onEditTextNameClicked() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onEditTextNameClicked() - view object is null.");
            return;
        }

        view.setEditTextFocus();
    }

    void onRangeBarDelayTimeChanged(final int delayTime) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRangeBarDelayTimeChanged() - view object is null.");
            return;
        }

        // The range bar reports an offset from the minimum delay, while the label shows the real
        // value. With a minimum of 5, bar position 0 shows 5 and position 10 shows 15.
        final int proximityDelayTime = delayTime + Setting.MINIMUM_PROXIMITY_DELAY_TIME;
        view.setDelayTime(proximityDelayTime);
    }

    /**
     * Like the other range bar callbacks, this only updates the view label; nothing is saved until
     * doneAction reads the controls back.
     */
    void onRangeBarFanSpeedHighChanged(final int fanSpeedHigh) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRangeBarFanSpeedHighChanged() - view object is null.");
            return;
        }

        view.setFanSpeedLevelHigh(fanSpeedHigh);
    }

    void onRangeBarFanSpeedLowChanged(final int fanSpeedLow) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRangeBarFanSpeedLowChanged() - view object is null.");
            return;
        }

        view.setFanSpeedLevelLow(fanSpeedLow);
    }

    void onRangeBarFanSpeedMediumChanged(final int fanSpeedMedium) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRangeBarFanSpeedMediumChanged() - view object is null.");
            return;
        }

        view.setFanSpeedLevelMedium(fanSpeedMedium);
    }

    void onRangeBarLightningChanged(final int dimmingMinimum, final int dimmingMaximum) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRangeBarLightningChanged() - view object is null.");
            return;
        }

        view.setDimming(dimmingMinimum, dimmingMaximum);
    }

    void onRangeBarVolumeChanged(final int audioVolume) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRangeBarVolumeChanged() - view object is null.");
            return;
        }

        view.setAudioVolume(audioVolume);
    }

    /**
     * Only opens the reset dialog; the defaults are applied by
     * onDialogRemoveProfilePositiveButtonClicked.
     */
    void onResetButtonClicked() {
        showDialogRemoveProfile(true);
    }

    void onSwitchLightningClicked(final boolean isLightning) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onSwitchLightningClicked() - view object is null.");
            return;
        }

        view.setLightning(isLightning);

        // Analytics records the switch's new state, not the previous one.
        Analytics.trackEvent(isLightning ? LightEvents.ClickTurnOnLight : LightEvents.ClickTurnOffLight);
    }

    void onSwitchProximityClicked(final boolean isProximity) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onSwitchProximityClicked() - view object is null.");
            return;
        }

        view.setProximity(isProximity);

        Analytics.trackEvent(isProximity ? SmartOnOffEvents.ClickTurnOn : SmartOnOffEvents.ClickTurnOff);
    }

    void onSwitchVolumeClicked(final boolean isAudio) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onSwitchVolumeClicked() - view object is null.");
            return;
        }

        view.setVolume(isAudio);

        Analytics.trackEvent(isAudio ? AudioEvents.ClickTurnOnAudio : AudioEvents.ClickTurnOffAudio);
    }

    /**
     * Creates the composite lazily. Each subscribe method calls this first, because onDetachView
     * sets the field to null.
     */
    private void createCompositeSubscription() {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
    }

    /**
     * Rebuilds a full Setting from the view's current controls. MAC address and checked flag come
     * from mCachedSetting and the name from mSettingName. It returns null when no view is attached
     * or no cached row with a MAC address exists. As a side effect, the result also becomes
     * mNewSetting.
     */
    private Setting getSettingByView() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("getSettingByView() - view object is null.");
            return null;
        }

        final Setting setting;

        if (mCachedSetting == null || TextUtils.isEmpty(mCachedSetting.getMacAddress())) {
            return null;
        }

        // The minimum is added to the view's delay value, reversing the subtraction showSetting
        // applies when it positions the delay bar.
        setting = new Setting(mCachedSetting.getMacAddress(), mSettingName, view.getProximity(),
                view.getDelayTime() + Setting.MINIMUM_PROXIMITY_DELAY_TIME, view.getFanSpeedLevelLow(),
                view.getFanSpeedLevelMedium(), view.getFanSpeedLevelHigh(), view.getLightning(),
                view.getDimmingMinimum(), view.getDimmingMaximum(), view.getVolume(), view.getAudioVolume(), mCachedSetting.isChecked(), view.getCarLock(), view.getModeSetting());

        mNewSetting = setting;

        return setting;
    }

    /**
     * Receives every setting stored for this MAC address and picks out the one being edited. The
     * loop has no break, so with duplicate IDs the last match wins. When none matches,
     * mCachedSetting keeps its previous value, or stays null and nothing is shown.
     */
    private void manageSettingList(final List<Setting> settingList) {
        if (settingList == null) {
            Timber.v("manageSettingList() - settingList object is null.");
            return;
        }

        for (final Setting setting : settingList) {
            Log.i("LOG>>> manageSettingList(), mSettingID: " + mSettingID);

            if (setting.getSettingID().equals(mSettingID)) {
                mCachedSetting = setting;
            }
        }

        if (mCachedSetting == null) {
            Timber.v("manageSettingList() - mCachedSetting object is null.");
            return;
        }

        // A pending view snapshot takes priority, so a database re-emission does not overwrite
        // unsaved edits.
        if (mNewSetting == null) {
            showSetting(mCachedSetting);
        } else {
            showSetting(mNewSetting);
        }
    }

    /**
     * Reads the profile ID the view was opened with. A null ID leaves mSettingID and mMacAddress
     * unset, which later stops subscribeToSettingID.
     */
    private void readSettingID() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("readSettingID() - view object is null.");
            return;
        }

        final String settingID = view.getSettingID();

        if (settingID == null) {
            Timber.v("readSettingID() - settingID object is null.");
            return;
        }

        setSettingID(settingID);
    }

    private void setSettingID(final String settingID) {
        Log.i("LOG>>> setSettingID(), settingID: " + settingID);
        mSettingID = settingID;
        // 0x5F is the underscore character, and the MAC address is everything before the first
        // one: "AA:BB:CC:DD:EE:FF_1" gives "AA:BB:CC:DD:EE:FF". Without an underscore indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        final int delimitedIndex = mSettingID.indexOf(0x5F);
        mMacAddress = mSettingID.substring(0, delimitedIndex);
    }

    private void showDialogRemoveProfile(final boolean isVisible) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("showDialogRemoveProfile() - view object is null.");
            return;
        }

        view.showDialogRemoveProfile(isVisible);
    }

    /**
     * Pushes every field of a setting into the controls and their labels; it does not touch the
     * database or the purifier.
     */
    private void showSetting(final Setting setting) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("showSetting() - view object is null.");
            return;
        }

        if (setting == null) {
            Timber.v("showSetting() - setting object is null.");
            return;
        }

        mSettingName = setting.getName();
        view.hideBackgroundOverProximity();
        view.setProximity(setting.isProximity());
        // The delay bar runs from 0 to maximum minus minimum, with positions as offsets. With a
        // minimum of 5 and a maximum of 60, the bar spans 0 to 55 and a delay of 20 sits at 15.
        int maxRange = Setting.MAXIMUM_PROXIMITY_DELAY_TIME - Setting.MINIMUM_PROXIMITY_DELAY_TIME;
        if (setting.getDelayTime() >= Setting.MINIMUM_PROXIMITY_DELAY_TIME && setting.getDelayTime() <= Setting.MAXIMUM_PROXIMITY_DELAY_TIME) {
            view.setRangeBarDelayTime(setting.getDelayTime() - Setting.MINIMUM_PROXIMITY_DELAY_TIME, 0, maxRange);
            view.setDelayTime(setting.getDelayTime());
        } else {
            // Out-of-range delays are clamped: below the minimum the bar goes to 0 and the label
            // to the minimum. Above the maximum the bar goes to its end and the label to the
            // maximum. A later save reads the clamped value back from the view.
            if (setting.getDelayTime() < Setting.MINIMUM_PROXIMITY_DELAY_TIME) {
                view.setRangeBarDelayTime(0, 0, maxRange);
                view.setDelayTime(Setting.MINIMUM_PROXIMITY_DELAY_TIME);
            }
            if (setting.getDelayTime() > Setting.MAXIMUM_PROXIMITY_DELAY_TIME) {
                view.setRangeBarDelayTime(maxRange, 0, maxRange);
                view.setDelayTime(Setting.MAXIMUM_PROXIMITY_DELAY_TIME);
            }
        }
        // isCarMode receives null when no purifier is known yet.
        view.updateConfigurationTitle(AppUtils.isCarMode(mPurifier == null ? null : mPurifier.getAttribute(OPDE.OPERATING_MODE)));

        view.setFanSpeedLevelLow(setting.getFanSpeedLevelLow());
        // The fan speed, dimming and volume bars all use a fixed 0 to 100 range.
        view.setRangeBarFanSpeedLow(setting.getFanSpeedLevelLow(), 0, 100);
        view.setFanSpeedLevelMedium(setting.getFanSpeedLevelMedium());
        view.setRangeBarFanSpeedMedium(setting.getFanSpeedLevelMedium(), 0, 100);
        view.setFanSpeedLevelHigh(setting.getFanSpeedLevelHigh());
        view.setRangeBarFanSpeedHigh(setting.getFanSpeedLevelHigh(), 0, 100);

        view.hideBackgroundOverSwitchLight();
        view.setLightning(setting.isLightning());
        view.setDimming(setting.getDimmingMinimum(), setting.getDimmingMaximum());
        view.setRangeBarDimming(setting.getDimmingMinimum(), setting.getDimmingMaximum(), 0, 100);

        view.hideBackgroundOverSwitchAudio();
        view.setVolume(setting.isAudio());
        view.setAudioVolume(setting.getAudioVolume());
        view.setRangeBarVolume(setting.getAudioVolume(), 0, 100);

        view.hideBackgroundOverSwitchLock();
        view.setCarLock(setting.isCarLock());

        // Listeners are attached only after every bar holds the setting's values.
        view.addOnChangeListenerToRangeBars();

        view.setModeSetting(setting.getModeSetting());
    }

    /**
     * Opens two streams keyed by mMacAddress: the stored settings for that device and the
     * manager's purifier list. A live settings subscription blocks a second one, and
     * doOnUnsubscribe clears the field so a later attach can subscribe again.
     */
    private void subscribeToSettingID() {
        if (mDatabase == null) {
            Timber.v("subscribeToSettingID() - mDatabase object is null.");
            return;
        }

        if (mSettingID == null) {
            Timber.v("subscribeToSettingID() - mSettingID object is null.");
            return;
        }

        if (mSubscriptionSettingID != null && !mSubscriptionSettingID.isUnsubscribed()) {
            Timber.v("subscribeToSettingID() - mSubscriptionSettingID is not null and unsubscribed.");
            return;
        }

        createCompositeSubscription();

        Subscription subscription;
        // Rows are delivered on the main thread because manageSettingList writes to the view.
        subscription = mSubscriptionSettingID = mDatabase.querySettingItem("SELECT * FROM purifierSettingsList WHERE macAddress = ? ORDER BY name ASC", mMacAddress)
                .doOnUnsubscribe(() -> mSubscriptionSettingID = null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::manageSettingList, LoggingKt::printStacktrace);

        mCompositeSubscription.add(subscription);

        // Flattens each emitted purifier list and keeps the purifiers whose MAC address matches.
        // The block below therefore runs again each time the manager emits a list containing this
        // device. The subscribe calls inside skip duplicates, but the attribute reads and showUI
        // repeat.
        subscription = mSubscribePurifiers = mPurifierManager.getPurifiers()
                .flatMap(Observable::from)
                .filter(purifier -> purifier.getMacAddress().equals(mMacAddress))
                .subscribe(purifier -> {
                    mPurifier = purifier;
                    readDeviceName();
                    readSerialNumber();
                    readHardwareVersion();
                    readApplicationFirmwareVersion();
                    readBluetoothFirmwareVersion();
                    checkRegistrationState();
                    // subscribeToConnectionState creates the composite before
                    // subscribeToModeSetting adds to it, so this order must be kept.
                    subscribeToConnectionState();
                    subscribeToRegistration();
                    subscribeToModeSetting();
                    showUI();
                }, Throwable::getLocalizedMessage);

        mCompositeSubscription.add(subscription);
    }

    /**
     * Ends all subscriptions at once; each doOnUnsubscribe hook nulls its own field. The composite
     * itself is dropped so the next attach builds a new one.
     */
    private void unsubscribeToCompositeSubscription() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            mCompositeSubscription = null;
        }
    }

    void onSwitchCarLockClicked(final boolean isCarLock) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onSwitchCarLockClicked() - view object is null.");
            return;
        }

        view.setCarLock(isCarLock);

        Analytics.trackEvent(isCarLock ? TouchLockEvents.ClickTurnOn : TouchLockEvents.ClickTurnOff);
    }

    /**
     * Car mode shows the car lock switch and hides smart on/off; any other operating mode does the
     * reverse.
     */
    private void showUI() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("showUI() - view object is null.");
            return;
        }

        if (mPurifier == null) {
            Timber.v("showUI() - mPurifier object is null.");
            return;
        }

        if (AppUtils.isCarMode(mPurifier.getAttribute(OPDE.OPERATING_MODE))) {
            view.showCarLock(true);
            view.showSmartOnOff(false);
        } else {
            view.showCarLock(false);
            view.showSmartOnOff(true);
        }
    }

    /**
     * Each read method fetches one attribute from mPurifier and hands it to the matching set
     * method. A missing purifier or attribute leaves the view unchanged.
     */
    private void readDeviceName() {
        if (mPurifier == null) {
            Timber.v("readDeviceName() - mPurifier object is null.");
            return;
        }

        final OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.PRODUCT_NAME);
        if (opdeAttribute == null) {
            Timber.v("readDeviceName() - opdeAttribute (" + OPDE.PRODUCT_NAME + ") object is null.");
            return;
        }

        setProductName(opdeAttribute);
    }

    private void readSerialNumber() {
        if (mPurifier == null) {
            Timber.v("readSerialNumber() - mPurifier object is null.");
            return;
        }

        final OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.SERIAL_NUMBER);
        if (opdeAttribute == null) {
            Timber.v("readSerialNumber() - opdeAttribute (" + OPDE.SERIAL_NUMBER + ") object is null.");
            return;
        }

        setSerialNumber(opdeAttribute);
    }

    private void readHardwareVersion() {
        if (mPurifier == null) {
            Timber.v("readHardwareVersion() - mPurifier object is null.");
            return;
        }

        final OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.HARDWARE_VERSION);
        if (opdeAttribute == null) {
            Timber.v("readHardwareVersion() - opdeAttribute (" + OPDE.HARDWARE_VERSION + ") object is null.");
            return;
        }

        setHardwareVersion(opdeAttribute);
    }

    private void readApplicationFirmwareVersion() {
        if (mPurifier == null) {
            Timber.v("readSerialNumber() - mPurifier object is null.");
            return;
        }

        final OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.APPLICATION_FIRMWARE_VERSION);
        if (opdeAttribute == null) {
            Timber.v("readSerialNumber() - opdeAttribute (" + OPDE.APPLICATION_FIRMWARE_VERSION + ") object is null.");
            return;
        }

        setApplicationFirmwareVersion(opdeAttribute);
    }

    /**
     * Requires mPurifier to be set and mCompositeSubscription to exist. Its only caller is the
     * purifier callback, after subscribeToConnectionState has created the composite.
     */
    private void subscribeToModeSetting() {
        final ProfileView profileView = getView();

        if(profileView == null){
            return;
        }

        if (mSubscriptionModeSetting != null && !mSubscriptionModeSetting.isUnsubscribed()) {
            Timber.v("subscribeToModeSetting() - mSubscriptionModeSetting is not null and unsubscribed.");
            return;
        }

        final Subscription subscription;
        
        subscription = mSubscriptionModeSetting = mPurifier.getModeSetting()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(modeSettingIndex -> {
                    // Keeps the cached row in step with the purifier. A mode change made on the
                    // device therefore counts neither as an unsaved edit in onCheckMenuBackClicked
                    // nor as an override to write in doneAction.
                    if (mCachedSetting != null) mCachedSetting.setModeSetting(modeSettingIndex);
                    profileView.setModeSetting(modeSettingIndex);
                }, Throwable::getLocalizedMessage);
        
        mCompositeSubscription.add(subscription);
    }

    private void readBluetoothFirmwareVersion() {
        if (mPurifier == null) {
            Timber.v("readBluetoothFirmwareVersion() - mPurifier object is null.");
            return;
        }

        final OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.BLUETOOTH_FIRMWARE_VERSION);
        if (opdeAttribute == null) {
            Timber.v("readBluetoothFirmwareVersion() - opdeAttribute (" + OPDE.BLUETOOTH_FIRMWARE_VERSION + ") object is null.");
            return;
        }

        setBluetoothFirmwareVersion(opdeAttribute);
    }

    private void setProductName(final OpdeAttribute opdeAttribute) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("setProductName() - view object is null.");
            return;
        }

        final int length = opdeAttribute.getTypeLength();
        final String productName = (String) opdeAttribute.getValue();

        // Holds the raw value, possibly null; a null makes checkDeviceNameInput refuse any rename.
        mOldDeviceName = productName;

        if (productName != null) {
            view.setDeviceName(productName, length);
        } else {
            view.setDeviceName("UNKNOWN", length);
        }
    }

    private void setSerialNumber(final OpdeAttribute opdeAttribute) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("setSerialNumber() - view object is null.");
            return;
        }

        // The value is cast straight to String; a null value shows a dash.
        final String serialNumber = (String) opdeAttribute.getValue();

        if (serialNumber == null) {
            view.setSerialNumber("-");
            Timber.v("setSerialNumber() - serialNumber object is null.");
            return;
        }

        view.setSerialNumber(serialNumber);
    }

    private void setHardwareVersion(final OpdeAttribute opdeAttribute) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("setHardwareVersion() - view object is null.");
            return;
        }

        // Version attributes are read as Double, and a null value shows as 0.0.
        final Double version = (Double) opdeAttribute.getValue();

        if (version == null) {
            view.setHardwareVersion(0.0);
            Timber.v("setHardwareVersion() - version object is null.");
            return;
        }

        view.setHardwareVersion(version);
    }

    private void setApplicationFirmwareVersion(final OpdeAttribute opdeAttribute) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("setApplicationFirmwareVersion() - view object is null.");
            return;
        }

        final Double version = (Double) opdeAttribute.getValue();

        if (version == null) {
            view.setApplicationFirmwareVersion(0.0);
            Timber.v("setApplicationFirmwareVersion() - version object is null.");
            return;
        }

        view.setApplicationFirmwareVersion(version);

        // At application firmware 6.0 or higher, the purifier is also asked to read its mode
        // setting definitions.
        if (version >= 6.0) {
            mPurifier.readModeSettingDataPointDefinitions();
        }
    }

    private void setBluetoothFirmwareVersion(final OpdeAttribute opdeAttribute) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("setBluetoothFirmwareVersion() - view object is null.");
            return;
        }

        final Double version = (Double) opdeAttribute.getValue();

        if (version == null) {
            view.setBluetoothFirmwareVersion(0.0);
            Timber.v("setBluetoothFirmwareVersion() - version object is null.");
            return;
        }

        view.setBluetoothFirmwareVersion(version);
    }

    /**
     * Registration updates arrive on the main thread and go to manageRegistration. Like the other
     * streams, it refuses a second live subscription.
     */
    private void subscribeToRegistration() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("subscribeToRegistration() - view object is null.");
            return;
        }

        if (mPurifier == null) {
            Timber.v("subscribeToRegistration() - mPurifier object is null.");
            return;
        }

        if (mSubscriptionRegistration != null && !mSubscriptionRegistration.isUnsubscribed()) {
            Timber.v("mSubscriptionRegistration is not null and not unsubscribed.");
            return;
        }

        createCompositeSubscription();

        Subscription subscription;
        subscription = mSubscriptionRegistration = mPurifier.getRegistration()
                .doOnUnsubscribe(() -> mSubscriptionRegistration = null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::manageRegistration, Throwable::getLocalizedMessage);

        mCompositeSubscription.add(subscription);
    }

    /**
     * Stores the state even without a view, so onRegistrationItemClicked sees the latest value.
     */
    private void manageRegistration(final Registration registration) {
        mRegistration = registration;

        final ProfileView view = getView();

        if (view == null) {
            Timber.v("manageRegistration() - view object is null.");
            return;
        }

        view.setRegistration(registration);
    }

    void onRegistrationItemClicked() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onRegistrationItemClicked() - view object is null.");
            return;
        }

        Analytics.trackEvent(RegisterDeviceEvents.ClickRegisterDevice);

        // APPROVED needs no action. Every other state, including the initial DOES_NOT_EXIST, opens
        // the warranty view when the serial number is known.
        switch (mRegistration) {
            case APPROVED:
                break;
            default:
                if (mPurifier == null) {
                    Timber.v("onRegistrationItemClicked() - mPurifier is null.");
                    return;
                }

                final OpdeAttribute serialNumberAttribute = mPurifier.getAttribute(OPDE.SERIAL_NUMBER);
                if (serialNumberAttribute == null) {
                    Timber.v("onRegistrationItemClicked() - serialNumberAttribute is null.");
                    return;
                }

                final String serialNumber = (String) serialNumberAttribute.getValue();
                if (serialNumber == null) {
                    Timber.v("onRegistrationItemClicked() - serialNumber is null.");
                    return;
                }

                view.showWarrantyView(serialNumber);
                break;
        }
    }

    void onRemoveDeviceButtonClicked() {
        showDialogRemoveDevice(true);
    }

    private void showDialogRemoveDevice(final boolean isVisible) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("showDialogRemoveDevice() - view object is null.");
            return;
        }

        view.showDialogRemoveDevice(isVisible);
    }

    void onDialogRemoveDeviceNegativeButtonClicked() {
        showDialogRemoveDevice(false);
    }

    void onDialogRemoveDevicePositiveButtonClicked() {
        removeDevice();
    }

    /**
     * Removes the purifier from the manager and from the view's list of unconnected MAC addresses.
     * It then navigates back 100 ms later through a Handler on the calling thread's Looper.
     */
    private void removeDevice() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("removeDevice() - view object is null.");
            return;
        }

        if (mPurifier == null) {
            Timber.v("removeDevice() - mPurifier object is null.");
            return;
        }

        mPurifierManager.removePurifier(mPurifier);
        view.removeMacAddressNotConnected(mMacAddress);

        new Handler().postDelayed(() -> back(null), 100);
    }

    void onCheckMenuBackClicked() {
        onCheckMenuBackClicked(null);
    }

    /**
     * Leaves directly when the view matches the stored row, otherwise asks for confirmation. Both
     * settings are serialized with Gson and compared ignoring case; Gson writes "null" for a null
     * object, so both null counts as unchanged. The getSettingByView call also refreshes
     * mNewSetting.
     */
    private void onCheckMenuBackClicked(MainActivity.FormLoad userClickedOn) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onCheckMenuItemClicked() - view object is null.");
            return;
        }

        Gson gson = new Gson();
        String cachedSetting = gson.toJson(mCachedSetting);
        String setting = gson.toJson(getSettingByView());
        if (cachedSetting.equalsIgnoreCase(setting)) {
            back(userClickedOn);
        } else {
            view.showConfirmationProfileSetting(userClickedOn);
        }
    }

    /**
     * Saves the edited profile. Each missing precondition returns silently, except a missing
     * connection, which shows a toast. Order: the rename is written first, then the app is told
     * which setting ID changed, then the override attribute and the setting row are written.
     */
    void doneAction() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("doneAction() - view object is null.");
            return;
        }

        if (mMacAddress == null) {
            Timber.v("doneAction() - mMacAddress is null.");
            return;
        }

        if (mPurifier == null) {
            Timber.v("doneAction() - mPurifier is null.");
            return;
        }

        if (mCachedSetting == null) {
            Timber.v("doneAction() - mCachedSetting object is null.");
            return;
        }

        final Setting newSetting = getSettingByView();
        if (newSetting == null) {
            Timber.v("doneAction() - setting object is null.");
            return;
        }

        if (mDatabase == null) {
            Timber.v("doneAction() - mDatabase object is null.");
            return;
        }

        // Only a connected purifier takes changes; otherwise nothing is written, not even the
        // database row.
        if (mConnectionState != ConnectionState.CONNECTED) {
            view.showInfoToast();
            return;
        }

        final String newDeviceName = view.getNewDeviceName();
        final OpdeAttribute attribute = mPurifier.getAttribute(OPDE.PRODUCT_NAME);

        // A rename is written only when checkDeviceNameInput accepts it and the attribute exists.
        // It then updates the purifier value, the attribute's raw bytes and the stored attribute.
        if (checkDeviceNameInput(newDeviceName) && attribute != null) {
            mPurifier.setValue(OPDE.PRODUCT_NAME, newDeviceName);
            attribute.setValueBytes(ProtocolHelper.convertStringToByte(newDeviceName));
            mDatabase.insertAttributeItem(mPurifier.getMacAddress(), attribute);
        }

        final int selectedModeSetting = view.getModeSetting();
        // PurifierImpl applies the saved setting when the database emits it, if it is the checked one.
        App.getInstance().setSettingIDThatChangedPurifierSetting(newSetting.getSettingID());
        final OpdeAttribute operatingModeOverrideAttribute = mPurifier.getAttribute(OPDE.OPERATING_MODE_OVERRIDE);
        // The mode override is written only when the view's mode differs from the cached row,
        // encoded as one byte. The setting row is updated by its old ID in both branches.
        if (mCachedSetting.getModeSetting() != view.getModeSetting() && operatingModeOverrideAttribute != null){
            mPurifier.setValue(OPDE.OPERATING_MODE_OVERRIDE, selectedModeSetting);
            operatingModeOverrideAttribute.setValueBytes(ProtocolHelper.convertIntegerToByte(selectedModeSetting, 1));
            mDatabase.insertAttributeItem(mPurifier.getMacAddress(),operatingModeOverrideAttribute);

            mDatabase.updateSettingItemByOldSettingID(mCachedSetting.getSettingID(), newSetting);
        } else {
            mDatabase.updateSettingItemByOldSettingID(mCachedSetting.getSettingID(), newSetting);
        }

        view.showDetailView();
    }

    /**
     * Accepts a rename only when the old name is known, the new name is non-empty, and the two
     * differ exactly with case counted. An old "Purifier" and a new "purifier" are accepted.
     */
    private boolean checkDeviceNameInput(final String newDeviceName) {
        if (mOldDeviceName == null) {
            Timber.v("checkDeviceNameInput() - mOldDeviceName is null.");
            return false;
        }

        if (newDeviceName.length() <= 0) {
            Timber.v("checkDeviceNameInput() - newDeviceName is empty. (length: " + newDeviceName.length() + ")");
            return false;
        }

        if (mOldDeviceName.equals(newDeviceName)) {
            return false;
        }

        return true;
    }

    /**
     * Maps connection state onto the save gate. CONNECTED gives OK and the other three listed
     * states give DEVICE_OUT_OF_REACH; any other state leaves the status as it was.
     */
    private void manageConnectionState(final ConnectionState connectionState) {
        mConnectionState = connectionState;

        Log.i("LOG>>> manageConnectionState(), connectionState: " + connectionState);

        switch (connectionState) {
            case CONNECTED:
                currentPurifierStatus = PurifierStatusEventBus.Status.OK;
                break;
            case CONNECTING:
            case DISCONNECTED:
            case DISCONNECTING:
                currentPurifierStatus = PurifierStatusEventBus.Status.DEVICE_OUT_OF_REACH;
                break;
            default:
                break;
        }
    }

    /**
     * This stream has no observeOn, so manageConnectionState runs on whichever thread emits; it
     * only sets fields. Requires mPurifier to be set.
     */
    private void subscribeToConnectionState() {
        if (mSubscriptionConnection != null && !mSubscriptionConnection.isUnsubscribed()) {
            Timber.v("mSubscriptionConnection is not null and not unsubscribed.");
            return;
        }

        createCompositeSubscription();

        Subscription subscription;
        subscription = mSubscriptionConnection = mPurifier.getConnectionState()
                .doOnUnsubscribe(() -> mSubscriptionConnection = null)
                .subscribe(this::manageConnectionState, Throwable::getLocalizedMessage);

        mCompositeSubscription.add(subscription);
    }

    /**
     * Passes the serial number, cast to String and possibly null, to the purifier's registration
     * check.
     */
    private void checkRegistrationState() {
        if (mPurifier == null) {
            Timber.v("checkRegistrationState() - mPurifier object is null.");
            return;
        }

        final OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.SERIAL_NUMBER);
        if (opdeAttribute == null) {
            Timber.v("readSerialNumber() - opdeAttribute (" + OPDE.SERIAL_NUMBER + ") object is null.");
            return;
        }

        mPurifier.checkRegistrationState((String)opdeAttribute.getValue());
    }

    /**
     * Subscribed on attach, without waiting for the purifier. The lambda parameter shadows the
     * field, hence the explicit this on the assignment.
     */
    private void subscribeToBTAdapterState() {
        if (mSubscriptionBTAdapterState != null && !mSubscriptionBTAdapterState.isUnsubscribed()) {
            Timber.v("subscribeToBTAdapterState() - mSubscriptionBTAdapterState is not null and unsubscribed.");
            return;
        }

        createCompositeSubscription();

        Subscription subscription;
        subscription = mSubscriptionBTAdapterState = mPurifierManager.getBluetoothAdapterState()
                .doOnUnsubscribe(() -> mSubscriptionBTAdapterState = null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(currentBluetoothState -> {
                    this.currentBluetoothState = currentBluetoothState;
                    manageBTAdapterState(currentBluetoothState);
                }, Throwable::getLocalizedMessage);

        mCompositeSubscription.add(subscription);
    }

    /**
     * Shows at most one of the three dialogs. NOT_ENABLED and NOT_AVAILABLE show the Bluetooth
     * dialog, and the two location states show their own dialogs. READY and any other state hide
     * all three.
     */
    private void manageBTAdapterState(BluetoothAdapterState currentBluetoothState) {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("manageBTAdapterState() - view object is null.");
            return;
        }

        switch (currentBluetoothState) {
            case READY:
                Log.i("LOG>>> manageBTAdapterState(), READY");
                view.showBluetoothDialog(false);
                view.showLocationPermissionDialog(false);
                view.showLocationServiceDialog(false);
                break;
            case NOT_ENABLED:
            case NOT_AVAILABLE:
                Log.i("LOG>>> manageBTAdapterState(), NOT_ENABLED");
                view.showBluetoothDialog(true);
                view.showLocationPermissionDialog(false);
                view.showLocationServiceDialog(false);
                break;
            case LOCATION_PERMISSION_NOT_GRANTED:
                Log.i("LOG>>> manageBTAdapterState(), LOCATION_PERMISSION_NOT_GRANTED");
                view.showBluetoothDialog(false);
                view.showLocationPermissionDialog(true);
                view.showLocationServiceDialog(false);
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                Log.i("LOG>>> manageBTAdapterState(), LOCATION_SERVICES_NOT_ENABLED");
                view.showBluetoothDialog(false);
                view.showLocationPermissionDialog(false);
                view.showLocationServiceDialog(true);
                break;
            default:
                Log.i("LOG>>> manageBTAdapterState(), default");
                view.showBluetoothDialog(false);
                view.showLocationPermissionDialog(false);
                view.showLocationServiceDialog(false);
                break;
        }
    }

    /**
     * Lets outside code set the save gate; the next connection change overwrites it.
     */
    public void setCurrentPurifierStatus(final PurifierStatusEventBus.Status status) {
        currentPurifierStatus = status;
    }

    /**
     * Save button: checks the phone side first, then the purifier status, records analytics, and
     * only then calls doneAction.
     */
    void onCheckMenuItemClicked() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("onCheckMenuItemClicked() - view object is null.");
            return;
        }

        if (!checkMobileStatus()) {
            return;
        }

        if (currentPurifierStatus != PurifierStatusEventBus.Status.OK) {
            checkPurifierStatus();
            return;
        }

        Analytics.trackEvent(ConfigurationEvents.ClickEdit);

        doneAction();
    }

    /**
     * Returns false and shows the matching message when Bluetooth or location blocks
     * communication; READY and any other state pass. Requires currentBluetoothState to have been
     * set by the adapter stream, because a switch on null throws NullPointerException.
     */
    private boolean checkMobileStatus() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("checkMobileStatus() - view object is null.");
            return false;
        }

        switch (currentBluetoothState) {
            case NOT_AVAILABLE:
            case NOT_ENABLED:
                view.showNoBluetooth();
                return false;
            case LOCATION_PERMISSION_NOT_GRANTED:
                view.showNoLocationPermission();
                return false;
            case LOCATION_SERVICES_NOT_ENABLED:
                view.showNoLocationService();
                return false;
            default:
                return true;

        }
    }

    /**
     * Only DEVICE_OUT_OF_REACH shows a message; any other non-OK status still blocks the save.
     */
    private void checkPurifierStatus() {
        final ProfileView view = getView();

        if (view == null) {
            Timber.v("checkPurifierStatus() - view object is null.");
            return;
        }

        if (currentPurifierStatus == PurifierStatusEventBus.Status.DEVICE_OUT_OF_REACH) {
            view.showDeviceOutOfReach();
        }
    }

    /**
     * Handles only navigation-icon clicks, sending the target screen through the unsaved-changes
     * check.
     */
    void onConfigurationEventBus(ConfigurationEventBus event) {

        if (event.isUserClickedNavIcon()) {
            onCheckMenuBackClicked(event.getUserClickedOn());
        }
    }
    /**
     * Clears the main activity's current form first, then routes. ADD_DEVICE and SETTING open
     * their screens; any other target, or null, goes back.
     */
    void back(MainActivity.FormLoad userClickedOn){
        final ProfileView view = getView();

        if(view == null){
            Timber.v("back() - view object is null.");
            return;
        }

        view.resetCurrentFormLoadInMainActivity();
        if(userClickedOn != null){
            switch (userClickedOn){
                case ADD_DEVICE: view.goAddDeviceScreen(); break;
                case SETTING: view.goSettingScreen(); break;
                default: view.back();
            }
        }else {
            view.back();
        }
    }

    /**
     * Picks the car or desktop default by the purifier's operating mode and initialises it with
     * this MAC address and the matching default name. Requires mPurifier to be set. The view's
     * current mode setting is copied in, so a reset leaves the mode as it is.
     */
    private Setting getDefaultSetting() {
        final Setting defaultSetting;
        final boolean isCarMode = AppUtils.isCarMode(mPurifier.getAttribute(OPDE.OPERATING_MODE));
        if (!isCarMode) {
            defaultSetting = App.getInstance().getDefaultDesktopSetting();
            defaultSetting.initDefault(mMacAddress, mDatabase.getDefaultProfileName(), true);
        } else {
            defaultSetting = App.getInstance().getDefaultCarSetting();
            defaultSetting.initDefault(mMacAddress, mDatabase.getDefaultCarProfileName(), true);
        }

        if(getView() != null) {
            defaultSetting.setModeSetting(getView().getModeSetting());
        }

        return defaultSetting;
    }

}
