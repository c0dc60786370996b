package net.grandcentrix.iqairatem.view.detail.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.TiBasePresenter;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.InfoEvents;
import net.grandcentrix.iqairatem.analytics.model.events.ModeEvents;
import net.grandcentrix.iqairatem.eventbus.PurifierChangeEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierRemoveEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierStatusEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierUpdateEventBus;
import net.grandcentrix.iqairatem.firmware.Firmware;
import net.grandcentrix.iqairatem.firmware.FirmwareManager;
import net.grandcentrix.iqairatem.firmware.FirmwareManagerImpl;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.OpdeAttribute;
import net.grandcentrix.iqairatem.purifier.Purifier;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.UploadProgress;
import net.grandcentrix.iqairatem.purifier.enums.BluetoothAdapterState;
import net.grandcentrix.iqairatem.purifier.enums.ConnectionState;
import net.grandcentrix.iqairatem.purifier.enums.FilterState;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.PermissionAccess;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.purifier.enums.UploadState;
import net.grandcentrix.iqairatem.util.AppUtils;
import net.grandcentrix.iqairatem.util.Log;
import net.grandcentrix.iqairatem.util.LoggingKt;
import net.grandcentrix.iqairatem.util.Util;
import net.grandcentrix.iqairatem.util.Utils;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Presenter for the detail screen of one purifier, picked by the mac address the view reports. It
 * subscribes to the purifier's streams on attach and releases them all on detach. Every
 * subscription goes into mCompositeSubscription.
 */
public class DetailFragmentPresenter extends TiBasePresenter<DetailFragmentView> {

	private final PurifierManagerImpl mPurifierManager;
	private final FirmwareManager mFirmwareManager;

	/**
	 * Assigned only in manageConnectionState, after the view and purifier checks. Until a state
	 * passes those checks it stays DISCONNECTED.
	 */
	private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
	/**
	 * Starts at OKAY and manageFilterState ignores repeats, so a first OKAY emission changes
	 * nothing on the view.
	 */
	private FilterState mFilterState = FilterState.OKAY;

	/**
	 * Decides whether the fan rotates and whether raiseSpeedLevel may run. It holds the last error
	 * passed to manageProductErrors.
	 */
	private ProductError mProductError = ProductError.OKAY;
	
	/**
	 * Set only when a PRODUCT_NAME attribute passes the gates in manageOPDeAttributes. Dialogs
	 * shown before that get the initial value.
	 */
	private String mPurifierName = "";
	
	/**
	 * Replaced by each list the firmware manager emits. After an update dialog is shown, both
	 * firmware lists are cleared.
	 */
	private List<Firmware> mAvailableBLEFirmwares = new ArrayList<>();
	
	private List<Firmware> mAvailableMainCPUFirmwares = new ArrayList<>();
	
	/**
	 * Last upload progress seen while a view was attached. While its state is active,
	 * manageConnectionState leaves the screen untouched.
	 */
	private UploadProgress mUploadProgress;
	
	private Purifier mPurifier;
	
	/**
	 * Takes the first main CPU image when the update dialog is shown. It stays null until then.
	 */
	private Firmware applFirmware;
	
	/**
	 * Takes the first BLE image when the update dialog is shown. It stays null until then.
	 */
	private Firmware bleFirmware;
	
	private CompositeSubscription mCompositeSubscription;
	// subscribe to attribute values
	private Subscription mSubscriptionOPDeAttribute;
	// subscribe to setting list
	private Subscription mSubscriptionSettingList;
	// subscribe to registration state
	private Subscription mSubscriptionRegistration;
	// subscribe to filter state
	private Subscription mSubscriptionFilterState;
	// subscribe to product error
	private Subscription mSubscriptionProductError;
	// subscribe to BT adapter state
	private Subscription mSubscriptionBTAdapterState;
	// BT adapter state
	private BluetoothAdapterState currentBluetoothState;
	// subscribe to permission
	private Subscription mSubscriptionPermission;
	// subscribe to upload progress
	private Subscription mSubscriptionTransfer;
	// subscribe to Main CPU information
	private Subscription mSubscriptionMainCPUUpdate;
	// subscribe to BLE information
	private Subscription mSubscriptionBLEUpdate;
	// subscribe to purifiers
	private Subscription mSubscribePurifiers;
	// subscribe to connection state
	private Subscription mSubscriptionConnectionState;

	/**
	 * Gates setting edits and firmware dialogs. It becomes OK only on a CONNECTED event while
	 * isSetOperatingMode is true, or through setCurrentPurifierStatus.
	 */
	private PurifierStatusEventBus.Status currentPurifierStatus;

	/**
	 * Both flags must be true, together with a CONNECTED state, before attribute values are drawn.
	 * A new setting list sets isSendSetting back to true. isSetOperatingMode changes only through
	 * its setter or a matching change event.
	 */
	private boolean isSetOperatingMode = true;
	private boolean isSendSetting = true;

	/**
	 * Never reassigned in this class, so every glow call passes 0.
	 */
	private int mLedBrightMaxTime = 0;

	DetailFragmentPresenter(PurifierManagerImpl purifierManager, FirmwareManagerImpl firmwareManager) {
		mPurifierManager = purifierManager;
		mFirmwareManager = firmwareManager;
	}

	/**
	 * Get the Purifier object
	 *
	 * @return Purifier object
	 */
	public Purifier getPurifier() {
		return mPurifier;
	}

	/**
	 * Get current Purifier Name
	 *
	 * @return name
	 */
	public String getPurifierName() {
		return mPurifierName;
	}

	/**
	 * Get the current BLE connection state
	 *
	 * @return BLE connection state
	 */
	public ConnectionState getConnectionState() {
		return mConnectionState;
	}

	@Override
	protected void onAttachView(DetailFragmentView view) {
		super.onAttachView(view);
		// Reset on each attach so the device counts as out of reach until a new CONNECTED event or
		// setCurrentPurifierStatus says otherwise.
		currentPurifierStatus = PurifierStatusEventBus.Status.DEVICE_OUT_OF_REACH;
		// get macAddress from view
		String macAddress = view.getMacAddress();
		// Without a mac address nothing is subscribed, the Bluetooth adapter state included.
		if (macAddress == null) {
			Timber.v("onAttachView() - macAddress object is null.");
			return;
		}

		// check if mPurifierManager is null
		if (mPurifierManager == null) {
			// If this is null, the Bluetooth adapter state is not subscribed either.
			Timber.v("onAttachView() - mPurifierManager object is null.");
			return;
		}

		// Must exist before the first add below. It is recreated here after a detach nulls it.
		createCompositeSubscription();

		/**
		 * Get Purifier and subscribe to the attribute value from SDK
		 */
		Subscription subscription = mSubscribePurifiers = mPurifierManager
				.getPurifiers()
				.flatMap(Observable::from)
				.filter(purifier -> purifier.getMacAddress().equals(macAddress))
				.subscribe(purifier -> {
						// getPurifiers may emit again. Each subscribeTo call skips a stream that
						// is still live, so a repeat emission only swaps mPurifier and tracks the
						// versions again. Live streams stay on the purifier object they were
						// created from.
						mPurifier = purifier;
						subscribeToAttributeChange();
						subscribeToSettingList();
						subscribeToConnectionState();
						subscribeToRegistration();
						subscribeToFilterState();
						subscribeToProductError();
						subscribeToUploadProgress();
						trackFirmwareVersion();
						trackBleVersion();
						trackHardwareVersion();
					},
					LoggingKt::printStacktrace);
		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);

		// Independent of the purifier match, so the adapter state is tracked even if no purifier
		// with this mac is emitted.
		subscribeToBTAdapterState();
	}

	@Override
	protected void onDetachView() {
		super.onDetachView();
		// Unsubscribing the composite triggers every doOnUnsubscribe. This nulls the single
		// subscription fields, so the next attach subscribes afresh.
		unsubscribeToCompositeSubscription();
	}

	/**
	 * Respond to 'No' button
	 */
	void onDialogAPPLUpdateAvailableNegativeButtonClicked() {
		// Drops the stored product information before closing the dialog.
		removeProductInformation();
		showMainCPUUpdateDialog(false);
	}

	/**
	 * Respond to 'Yes' button.
	 * Check if Bluetooth is available and enabled.
	 * Send a request to check the permission to update the firmware
	 */
	void onDialogAPPLUpdateAvailablePositiveButtonClicked() {

		DetailFragmentView detailFragmentView = getView();
		// Returns before the dialog is dismissed, so without a view the dialog stays up.
		if (detailFragmentView == null) {
			Timber.v("onDialogAPPLUpdateAvailablePositiveButtonClicked() - view object is null.");
			return;
		}

		// dismiss the dialog
		showMainCPUUpdateDialog(false);

		// check if bluetooth state is enabled
		if (manageBTAdapterState()) {
			// send a request to the purifier to check the permission
			sendRequestPermissionAccess();
			// The updating icon is shown only when the Bluetooth check passed and the permission
			// request went out.
			detailFragmentView.showPurifierIconWhileUpdatingFirmware(
					AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE)),
					AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR),
							mPurifier.getAttribute(OPDE.SERIAL_NUMBER)));
		}

		// post a sticky event to update ui
		EventBus.getDefault().postSticky(new PurifierUpdateEventBus(mPurifier.getMacAddress()));
	}

	/**
	 * Respond to 'No' button
	 */
	void onDialogBLEUpdateAvailableNegativeButtonClicked() {
		removeProductInformation();
		showBLEUpdateDialog(false);
	}

	/**
	 * Respond to 'Yes' button.
	 * Check if Bluetooth is available and enabled.
	 * Send a request to check the permission to update the firmware
	 */
	void onDialogBLEUpdateAvailablePositiveButtonClicked() {
		// dismiss the dialog
		showBLEUpdateDialog(false);
		// check if bluetooth state is enabled
		if (manageBTAdapterState()) {
			// send a request to the purifier to check the permission
			sendRequestPermissionAccess();
		}
	}

	/**
	 * Respond to 'No' button
	 */
	void onDialogUpdateFailedNegativeButtonClicked() {
		showDialogUpdateFailed(false);

		// post a sticky event to update ui
		EventBus.getDefault().postSticky(new PurifierUpdateEventBus(mPurifier.getMacAddress()));
	}

	/**
	 * Respond to 'Yes' button
	 */
	void onDialogUpdateFailedPositiveButtonClicked() {
		// dismiss the dialog
		showDialogUpdateFailed(false);
		// check if bluetooth state is enabled
		if (manageBTAdapterState()) {
			// reload product information
			mPurifier.reloadProductInformation();
		}

		// post a sticky event to update ui
		EventBus.getDefault().postSticky(new PurifierUpdateEventBus(mPurifier.getMacAddress()));
	}

	/**
	 * Setting the ui back to default
	 */
	void onDialogAPPLUpdateSuccessfulPositiveButtonClicked() {

		// Dismissed before the purifier check, so the dialog closes even when no purifier is
		// bound.
		showDialogAPPLUpdateSuccessful(false);
		
		if (mPurifier == null) {
			return;
		}

		// Clears the purifier's upload progress before the refresh event goes out.
		mPurifier.resetUploadProgress();

		// Sticky, so EventBus keeps this event and also delivers it to subscribers that register
		// later.
		EventBus.getDefault().postSticky(new PurifierUpdateEventBus(mPurifier.getMacAddress()));
	}

	/**
	 * Show the warranty view for the serial number
	 */
	void onRegistrationLinkClicked() {
		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("onRegistrationLinkClicked() - view object is null.");
			return;
		}

		// check if purifier is null
		if (mPurifier == null) {
			Timber.v("onRegistrationItemClicked() - mPurifier is null.");
			return;
		}

		// get serial number attribute object
		OpdeAttribute serialNumberOPDeAttribute = mPurifier.getAttribute(OPDE.SERIAL_NUMBER);
		if (serialNumberOPDeAttribute == null) {
			Timber.v("onRegistrationItemClicked() - serialNumberAttribute is null.");
			return;
		}

		// get serial number value
		String serialNumber = (String) serialNumberOPDeAttribute.getValue();
		// The value is cast to String, so a non-String value throws ClassCastException instead of
		// reaching this check.
		if (serialNumber == null) {
			Timber.v("onRegistrationItemClicked() - serialNumber is null.");
			return;
		}

		// show warranty view by view
		view.showWarrantyView(serialNumber);
	}

	/**
	 * Show setting configuration view
	 */
	void onSettingEditButtonClicked(String settingId) {
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("onSettingEditButtonClicked() - view object is null.");
			return;
		}

		// The settings screen opens only when Bluetooth, location and reach all pass. Otherwise
		// onPurifierStatusChecking has already shown the matching dialog.
		if (onPurifierStatusChecking()) {
			view.showSettingConfiguration(settingId);
		}
	}

	/**
	 * Returns true only when the adapter state passes manageBTAdapterState and the device is not
	 * marked out of reach. It returns false with no dialog when there is no view.
	 */
	boolean onPurifierStatusChecking() {
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("onSettingEditButtonClicked() - view object is null.");
			return false;
		}

		if (manageBTAdapterState()) {
			// if Device out of reach then show dialog
			if (currentPurifierStatus == PurifierStatusEventBus.Status.DEVICE_OUT_OF_REACH) {
				view.showDeviceOutOfReach(true);
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Respond to press on the fan
	 */
	void raiseSpeedLevel() {
		// if mPurifier is null, then return with an error
		if (mPurifier == null) {
			Timber.v("raiseSpeedLevel() - mPurifier is null.");
			return;
		}

		// check product error
		if (checkProductError()) {
			// The product error check comes first, so the blocked or over-temperature dialog
			// appears even when Bluetooth is off.
			if (onPurifierStatusChecking()) {
				// raise fan speed level
				mPurifier.raiseFanSpeedLevel();
			}
		}
	}

	/**
	 * Idempotent. It only creates a composite when none exists, for example after onDetachView
	 * nulled it.
	 */
	private void createCompositeSubscription() {
		// check if mCompositeSubscription is null or not
		if (mCompositeSubscription == null) {
			// create a new instance
			mCompositeSubscription = new CompositeSubscription();
		}
	}

	/**
	 * A list is handled only while the fragment is visible to the user and the device is in reach.
	 * Otherwise it is discarded without being stored. Only the first image is offered.
	 */
	private void manageBLEFirmwareList(List<Firmware> firmwareList) {

		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageMainCPUFirmwareList() - view object is null.");
			return;
		}

		if (!view.getUserVisibleHintForPresenter()) {
			return;
		}

		// if device out of reach, then stop processing
		if (isDeviceOutReach()) {
			return;
		}

		mAvailableBLEFirmwares = firmwareList;

		if (mAvailableBLEFirmwares.size() >= 1) {
			bleFirmware = mAvailableBLEFirmwares.get(0);
			showBLEUpdateDialog(true);

			// clear list for next update
			mAvailableBLEFirmwares.clear();
			// The main CPU list is cleared too, so one update dialog is shown per round.
			mAvailableMainCPUFirmwares.clear();

		}
	}

	/**
	 * Stores the new state before the attribute checks, so the state is kept even when drawing is
	 * skipped for a missing attribute. Car mode is applied before those checks for the same
	 * reason.
	 */
	private void manageConnectionState(ConnectionState connectionState) {

		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageConnectionState() - view object is null.");
			return;
		}

		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("manageConnectionState() - mPurifier object is null.");
			return;
		}

		mConnectionState = connectionState;

		// get product name attribute object
		OpdeAttribute productNameAttribute = mPurifier.getAttribute(OPDE.PRODUCT_NAME);

		// get purifier color attribute object
		OpdeAttribute purifierColorAttribute = mPurifier.getAttribute(OPDE.PURIFIER_COLOR);

		// get fan speed level attribute object
		OpdeAttribute fanSpeedLevelAttribute = mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL);

		// get serial number attribute
		OpdeAttribute serialNumberAttribute = mPurifier.getAttribute(OPDE.SERIAL_NUMBER);

		// operating mode
		OpdeAttribute operatingModeAttribute = mPurifier.getAttribute(OPDE.OPERATING_MODE);

		// set car mode on view
		view.setCarMode(AppUtils.isCarMode(operatingModeAttribute));

		// check purifierColorAttribute object
		if (purifierColorAttribute == null) {
			Timber.v("manageConnectionState() - attribute object is null. OPDe " + OPDE.PURIFIER_COLOR);
			return;
		}

		// check fanSpeedLevelAttribute object
		if (fanSpeedLevelAttribute == null) {
			Timber.v("manageConnectionState() - attribute object is null. OPDe " + OPDE.FAN_SPEED_LEVEL);
			return;
		}

		// check productNameAttribute object
		if (productNameAttribute == null) {
			Timber.v("manageConnectionState() - attribute object is null. OPDe " + OPDE.PRODUCT_NAME);
			return;
		}

		// check serialNumberAttribute object
		if (serialNumberAttribute == null) {
			Timber.v("manageConnectionState() - attribute object is null. OPDe " + OPDE.SERIAL_NUMBER);
			return;
		}

		// get product name value
		String productName = (String) productNameAttribute.getValue();

		// get purifier color
		int purifierColor = AppUtils.getPurifierColor(purifierColorAttribute, serialNumberAttribute);

		// get fan speed level
		int fanSpeedLevel = (Integer) fanSpeedLevelAttribute.getValue();

		// get operating mode
		int operatingMode = AppUtils.OPERATING_MODE_DESK;
		// With no operating mode attribute the mode defaults to 1.
		if (operatingModeAttribute != null) {
			operatingMode = (Integer) operatingModeAttribute.getValue();
		}

		// if upload progress != (not started or failed or finished), then do not continue to progress due to firmware updating
		// make sure no conflict behavior from others caused by this
		if (mUploadProgress != null &&
				mUploadProgress.getState() != UploadState.NOT_STARTED &&
				mUploadProgress.getState() != UploadState.FAILED &&
				mUploadProgress.getState() != UploadState.FINISHED) {
			// The update screen stays as it is during an active upload. mConnectionState is
			// already updated, so later refresh calls from manageUploadProgress use the new state.
			return;
		}

		// CONNECTING disables the actions and then falls through into the disconnected branch.
		// That branch shows the connecting text for CONNECTING and DISCONNECTING.
		switch (connectionState) {
			case CONNECTING:
				// disable scan, clean air, temperature, humidity, setting
				view.disableActionConfiguration();
			case DISCONNECTING:
			case DISCONNECTED:
				// set device name
				view.setDeviceName(productName);
				// set notification text and visibility
				if (connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.DISCONNECTING) {
					// connecting
					view.setNotificationConnecting();
				} else {
					// disconnected
					view.setNotificationDisconnected();

					Log.e("LOG>>> manageConnectionState(), view.getMacAddress(): " + view.getMacAddress() +
							" - view.getCurrentAtem(): " + view.getCurrentAtem());
					// Compared ignoring case, while the purifier filter in onAttachView compares
					// case-sensitively.
					if (view.getMacAddress().equalsIgnoreCase(view.getCurrentAtem())) {
						view.setRe_MoveAtemPosition(true);
						// device out of reach is current atem
						App.getInstance().setCurrentAtemWasDeviceOutOfReach(true);
					}

					// remove macAddress from atem
					view.removeMacAddressNotConnected(view.getMacAddress());
				}

				// set purifier icon color
				view.setPurifierIconColor(purifierColor, false, operatingMode);
				// set fan speed level
				view.setFanSpeedLevel(fanSpeedLevel);
				// set fan speed level rotation
				view.setFanSpeedLevelRotation(null, null, fanSpeedLevel, false);
				// set purifier glow
				view.setPurifierGlow(null, mFilterState, fanSpeedLevel, 0, false, operatingMode, purifierColor);

				// Every state other than CONNECTED marks the device out of reach. This blocks
				// firmware dialogs and setting edits.
				currentPurifierStatus = PurifierStatusEventBus.Status.DEVICE_OUT_OF_REACH;
				break;
			case CONNECTED:
				Log.i("LOG>>> manageConnectionState(), mac address: " + view.getMacAddress() + " - connectionState: " + connectionState + " - isSetOperatingMode: " + isSetOperatingMode);
				// While isSetOperatingMode is false, a connection leaves the status unchanged.
				// Only setCurrentPurifierStatus or a later CONNECTED event can mark it OK.
				if (isSetOperatingMode) {
					currentPurifierStatus = PurifierStatusEventBus.Status.OK;
				}
				// Draws the stored attribute values only if both flags are true. mConnectionState
				// is already CONNECTED at this point.
				showAfterIsSetOperatingModeAndIsSendSetting();

				view.enableActionConfiguration();

				// add macAddress
				view.addMacAddressConnected(view.getMacAddress());
				break;
		}

		Log.i("LOG>>> manageConnectionState(), isHadAtemConnected: " + App.getInstance().isHadAtemConnected() +
				" - isCurrentAtemWasDeviceOutOfReach: " + App.getInstance().isCurrentAtemWasDeviceOutOfReach());
		// This method only reads the app-wide flag. Once it is set, every later state change here
		// calls re_MoveToAtemConnected.
		if (App.getInstance().isCurrentAtemWasDeviceOutOfReach()) {
			view.re_MoveToAtemConnected();
		}

	}

	/**
	 * Handles each filter state only once in a row. The state is stored before the attribute
	 * check, so a missing FILTER_STATUS attribute means the warning is not shown until the state
	 * changes again.
	 */
	private void manageFilterState(FilterState filterState) {
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageFilterState() - view object is null.");
			return;
		}

		// if filter state still contain then return
		if (mFilterState == filterState) {
			return;
		}

		// assign filter state value
		mFilterState = filterState;

		OpdeAttribute filterStateOPDeAttribute = mPurifier.getAttribute(OPDE.FILTER_STATUS);
		// check filterStatePercentAttribute object
		if (filterStateOPDeAttribute == null) {
			Timber.v("manageFilterState() - attribute object is null. OPDe " + OPDE.FILTER_STATUS);
			return;
		}

		// Default percentage of filter
		int filterPercent = 0;
		// Get percentage of filter
		try {
			// Unboxing a null value throws NullPointerException and a non-Integer value throws
			// ClassCastException. Both keep the 0.
			filterPercent = (Integer) filterStateOPDeAttribute.getValue();
		} catch (Exception e) {
			// keep the default percentage
		}

		// Only WARNING and ERROR reach the view. Other states leave any earlier warning as it was.
		switch (mFilterState) {
			case WARNING:
				view.showWarningFanIsFull(true, filterPercent);
				break;
			case ERROR:
				view.showErrorFanIsFull(true);
				break;
		}
	}

	/**
	 * A list is handled only while the fragment is visible to the user and the device is in reach.
	 * Otherwise it is discarded without being stored. Only the first image is offered.
	 */
	private void manageMainCPUFirmwareList(List<Firmware> firmwareList) {

		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageMainCPUFirmwareList() - view object is null.");
			return;
		}

		if (!view.getUserVisibleHintForPresenter()) {
			return;
		}

		// if device out of reach, then stop processing
		if (isDeviceOutReach()) {
			return;
		}

		mAvailableMainCPUFirmwares = firmwareList;

		if (mAvailableMainCPUFirmwares.size() >= 1) {
			applFirmware = mAvailableMainCPUFirmwares.get(0);
			showMainCPUUpdateDialog(true);

			// clear list for next update
			mAvailableMainCPUFirmwares.clear();
			// The BLE list is cleared too, so one update dialog is shown per round.
			mAvailableBLEFirmwares.clear();
		}
	}

	/**
	 * Asks the firmware manager whether an application image exists for the purifier's main CPU
	 * product information.
	 */
	public boolean isMainCPUFirmwareAvailable() {
		return mFirmwareManager.isMainCPUFirmwareAvailable(mPurifier.getMainCPUProductInformation());
	}

	/**
	 * Draws one attribute. The checks run in order: view, attribute, isSetOperatingMode,
	 * isSendSetting, CONNECTED. Values that fail any check are dropped, not queued.
	 * setDefaultValues replays them once all checks pass.
	 */
	private void manageOPDeAttributes(OpdeAttribute opdeAttribute) {

		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageOPDeAttributes() - view object is null.");
			return;
		}

		if (opdeAttribute == null) {
			Timber.v("manageOPDeAttributes() - opdeAttribute is null.");
			return;
		}

		// if detail view contain or after user click setting then stop processing
		if (!isSetOperatingMode) {
			return;
		}

		// stop processing if user click on the setting
		if (!isSendSetting) {
			return;
		}

		// stop processing when device is out of reach
		if (mConnectionState != ConnectionState.CONNECTED) {
			return;
		}

		Object opdeAttributeValue;

		switch (opdeAttribute.getOpde()) {
			case PRODUCT_NAME:
				// get product name
				mPurifierName = (String) opdeAttribute.getValue();
				// set device name
				view.setDeviceName(mPurifierName);
				break;
			case PURIFIER_COLOR:
				// get serial number attribute
				OpdeAttribute serialNumberAttribute = mPurifier.getAttribute(OPDE.SERIAL_NUMBER);
				int purifierColor = AppUtils.getPurifierColor(opdeAttribute, serialNumberAttribute);
				// set purifier icon color
				view.setPurifierIconColor(purifierColor, true, AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE)));

				// The glow is redrawn only while the product error attribute reports OK.
				if (AppUtils.isProductErrorOK(mPurifier.getAttribute(OPDE.PRODUCT_ERROR))) {
					// set purifier glow
					int purifierLevel = (Integer) mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL).getValue();
					int operatingMode = AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE));
					view.setPurifierGlow(null, mFilterState, purifierLevel, mLedBrightMaxTime, true, operatingMode, AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR), mPurifier.getAttribute(OPDE.SERIAL_NUMBER)));
				}
				break;
			case PRODUCT_ERROR:
				// Only entries 0 to 5 are read. Each set entry from 2, 1, 3, 4, 5 calls
				// manageProductErrors in that order, so the last one wins mProductError. For
				// example, with entries 1 and 5 set, FAN_BLOCKED and then UNDER_VOLTAGE are
				// handled, and mProductError ends as UNDER_VOLTAGE.
				boolean[] bitList = Utils.getBit((Integer) opdeAttribute.getValue());

				// clear product information tab in purifier info view
				view.clearInfoViewProductError();

				// if all bit value = false then change to OKAY
				boolean isAllBitValueFalse = true;

				if (bitList[2]) {
					manageProductErrors(ProductError.NO_FILTER_DETECTED);
					isAllBitValueFalse = false;
				}

				// Entry 0 only prevents the OKAY reset. It shows no error of its own.
				if (bitList[0]) {
					isAllBitValueFalse = false;
				}

				if (bitList[1]) {
					manageProductErrors(ProductError.FAN_BLOCKED);
					isAllBitValueFalse = false;
				}
				if (bitList[3]) {
					manageProductErrors(ProductError.FAN_STOPPED_OUT_OF_PROXIMITY);
					isAllBitValueFalse = false;
				}
				if (bitList[4]) {
					manageProductErrors(ProductError.FAN_STOPPED_NO_MOVEMENT);
					isAllBitValueFalse = false;
				}
				if (bitList[5]) {
					manageProductErrors(ProductError.UNDER_VOLTAGE);
					isAllBitValueFalse = false;
				}

				if (isAllBitValueFalse) {
					// Redraws the fan speed to restart the animation. That path goes through
					// FAN_SPEED_LEVEL, which does not recurse.
					manageProductErrors(ProductError.OKAY);
					// restart animation fan
					manageOPDeAttributes(mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL));
				}
				break;
			case FILTER_STATUS:
				opdeAttributeValue = opdeAttribute.getValue();
				// A null filter value is shown as 0.
				view.setFilter((opdeAttributeValue != null) ? (Integer) opdeAttributeValue : 0,
						opdeAttribute.getUnit());
				break;
			case AMBIENT_TEMPERATURE:
				view.setTemperature((Double) opdeAttribute.getValue(), opdeAttribute.getUnit());
				break;
			case AMBIENT_HUMIDITY:
				view.setHumidity((Double) opdeAttribute.getValue(), opdeAttribute.getUnit());
				break;
			case FAN_SPEED_LEVEL:
				// The fan rotates unless the last error is one of the four fan stop, block or
				// temperature states. NO_FILTER_DETECTED and UNDER_VOLTAGE still rotate.
				if (mProductError != ProductError.FAN_STOPPED_OUT_OF_PROXIMITY &&
						mProductError != ProductError.FAN_STOPPED_NO_MOVEMENT &&
						mProductError != ProductError.FAN_BLOCKED &&
						mProductError != ProductError.FAN_OVER_TEMPERATURE) {
					// show fan rotation
					startFanSpeed();
				}
				break;
			case OPERATING_MODE:
				// detect car mode
				if (AppUtils.isCarMode(opdeAttribute)) {
					// Tracked on every operating mode value that gets through, including replays
					// from setDefaultValues.
					Analytics.trackEvent(ModeEvents.CarMode);
				} else {
					Analytics.trackEvent(ModeEvents.DesktopMode);
				}
				// set device control glow
				view.showDeviceControlGlow((Integer) opdeAttribute.getValue());
				// set purifier icon color
				view.setPurifierIconColor(AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR),
						mPurifier.getAttribute(OPDE.SERIAL_NUMBER)), true, (Integer) opdeAttribute.getValue());
				// set purifier glow
				if (AppUtils.isProductErrorOK(mPurifier.getAttribute(OPDE.PRODUCT_ERROR))) {
					// set purifier glow
					int purifierLevel = (Integer) mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL).getValue();
					view.setPurifierGlow(null, mFilterState, purifierLevel, mLedBrightMaxTime, true,
							(Integer) opdeAttribute.getValue(), AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR), mPurifier.getAttribute(OPDE.SERIAL_NUMBER)));
				}
				break;
			case LOCK_CAR:
				// LOCK_CAR is only logged.
				Log.i("LOG>>> manageOPDeAttributes(), lock car: " + opdeAttribute.getValue());
				break;
		}
	}

	/**
	 * PERMITTED starts the upload and DENIED reports the refusal to the purifier. UNIDENTIFIED and
	 * other states only log.
	 */
	private void managePermissionAccess(PermissionAccess accessState) {
		// check processing
		switch (accessState) {
			case UNIDENTIFIED:
				Timber.v("managePermissionAccess() - access DOES_NOT_EXIST");
				break;
			case PERMITTED:
				Timber.v("managePermissionAccess() - access PERMITTED");
				// process
				startFirmwareTransfer();
				break;
			case DENIED:
				Timber.v("managePermissionAccess() - access DENIED");
				// process
				deniedFirmwareConnection();
				break;
			default:
				Timber.v("managePermissionAccess() - access state: " + accessState);
				break;
		}
	}

	/**
	 * The view is updated on every call. Tracking and the dismissal of the blocked and no-filter
	 * dialogs happen only when the error differs from the last one. Called from both the product
	 * error stream and the PRODUCT_ERROR attribute.
	 */
	private void manageProductErrors(ProductError productError) {

		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageProductErrors() - view object is null.");
			return;
		}

		// set product error on view
		view.setProductError(productError);

		// Computed for every error, OKAY included, because the switch below needs both values.
		int purifierColor = AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR),
				mPurifier.getAttribute(OPDE.SERIAL_NUMBER));
		int operatingMode = AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE));

		switch (productError) {
			case FAN_BLOCKED:
			case FAN_OVER_TEMPERATURE:
				view.showFanBlocked(purifierColor, operatingMode);
				break;
			case FAN_STOPPED_NO_MOVEMENT:
			case FAN_STOPPED_OUT_OF_PROXIMITY:
				view.showFanStopped(purifierColor, operatingMode);
				break;
			case NO_FILTER_DETECTED:
				view.showNoFilter(purifierColor, operatingMode);
				break;
			default:
				break;
		}
		// if productError is unchanged then stop processing
		if (mProductError == productError) {
			// Repeats stop here, so analytics counts each change once.
			return;
		}

		// assign productError
		mProductError = productError;

		// track the changed product error
		switch (mProductError) {
			case UNDER_VOLTAGE:
				view.trackUnderVoltage();
				break;
			case FAN_STOPPED_NO_MOVEMENT:
				view.trackFanStoppedNoMovement();
				break;
			case FAN_STOPPED_OUT_OF_PROXIMITY:
				view.trackFanStoppedOutOfProximity();
				break;
			// OKAY closes the blocked and no-filter dialogs that checkProductError or the view
			// opened.
			case OKAY:
				view.showDialogFanBlocked(false);
				view.showDialogNoFilterDetected(false);
				break;
		}
	}

	private void manageRegistration(Registration registration) {
		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageRegistration() - view object is null.");
			return;
		}

		// show the registration state
		view.showRegistration(registration);
	}

	/**
	 * Keeps only the settings that have their own value for the current car mode. It passes them
	 * on as an unmodifiable list and turns attribute drawing back on.
	 */
	private void manageSettingList(List<Setting> settingList) {

		Log.i("LOG>>> manageSettingList(), processing...");

		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageSettingList() - view object is null.");
			return;
		}

		// check if setting list is null. Stop processing if yes
		if (settingList == null) {
			Timber.v("manageSettingList() - settingList object is null.");
			return;
		}

		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("manageSettingList() - mPurifier object is null.");
			return;
		}

		List<Setting> settings = new ArrayList<>();
		// have own setting
		for (Setting setting : settingList) {
			Log.i("LOG>>> manageSettingList(), setting: " + setting.toJson());

			// Car mode is read at the time the list arrives. A later mode change does not filter
			// again until the next list.
			if (setting.haveOwnSetting(AppUtils.isCarMode(mPurifier.getAttribute(OPDE.OPERATING_MODE)))) {
				settings.add(setting);
			}
		}

		// set immutable list
		settingList = Collections.unmodifiableList(settings);
		view.updateSettingList(settingList);

		// A setting list re-enables drawing that setIsSendSetting(false) stopped. The call below
		// then replays the current values.
		isSendSetting = true;
		showAfterIsSetOperatingModeAndIsSendSetting();
	}

	/**
	 * The state is read before the view check, so emissions must not be null. Without a view the
	 * progress is not stored either.
	 */
	private void manageUploadProgress(UploadProgress uploadProgress) {

		Timber.d("Upload state: " + uploadProgress.getState());

		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			return;
		}

		mUploadProgress = uploadProgress;

		switch (uploadProgress.getState()) {
			// START tracks the update and then falls through into IN_PROGRESS.
			case START:
				view.trackUpdateStart();
			case IN_PROGRESS:
				view.showProgressBar(true);
				view.setNotificationTextUpdate();
				view.setProgressTransferring();
				view.setProgressMax(uploadProgress.getMaxPackages());
				view.setProgress(uploadProgress.getLoadedPackages());

				// disable view purifier icon click due to firmware uploading
				view.showPurifierIconWhileUpdatingFirmware(
						AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE)),
						AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR),
								mPurifier.getAttribute(OPDE.SERIAL_NUMBER)));
				break;
			case IN_RESTART:
				view.showProgressBar(true);
				// set notification text and show progress bar

				view.setNotificationTextRestarting();
				view.setProgressRestarting();
				view.setProgressMax(uploadProgress.getMaxPackages());
				view.setProgress(uploadProgress.getLoadedPackages());

				// disable view purifier icon click due to firmware uploading
				view.showPurifierIconWhileUpdatingFirmware(
						AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE)),
						AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR),
								mPurifier.getAttribute(OPDE.SERIAL_NUMBER)));

				// The silent-update flag is cleared only during a BLE update.
				if (new AppPreferences(App.getInstance()).isBleUpdate()) {
					new AppPreferences(App.getInstance()).setBleUpdatedInSilent(false);
				}
				// Update flag 1 is finished here on restart. Flag 0 is finished in FINISHED.
				if (view.getUpdateFlag() == DetailFragment.UPDATE_BLE) {
					showDialogBLEUUpdateSuccessful(true);
					// show profile icon
					view.showProfileList(true);
					// show purifier information
					view.showDetailValues(true);

					// set default values
					manageConnectionState(mConnectionState);

					// unpair and remove the device
					unpairDevice();
					// Unpairing looks the Bluetooth device up through the manager by mac. Removal
					// then drops the purifier and posts PurifierRemoveEventBus.
					removeDevice();
				}
				break;
			// The firmware streams are first subscribed here. Update checks only start once an
			// upload reports NOT_STARTED.
			case NOT_STARTED:
				// show purifier information
				view.showDetailValues(true);
				view.showProfileList(true);
				subscribeToMainCPUInformation();
				subscribeToBLEInformation();
				manageConnectionState(mConnectionState);
				break;
			// Both states leave the screen unchanged.
			case SUCCESSFUL:
			case END:
				break;
			case FINISHED:
				if (view.getUpdateFlag() == DetailFragment.UPDATE_APPL) {
					showDialogAPPLUpdateSuccessful(true);
					// show profile icon
					view.showProfileList(true);
					// show purifier information
					view.showDetailValues(true);

					// set default values
					manageConnectionState(mConnectionState);
				}
				break;
			// The failed update is reported to the purifier before the failure dialog and the
			// restored screen are shown.
			case FAILED:
				// deny firmware connection after updating firmware fail
				deniedFirmwareConnection();
				// show dialog that update is failed
				showDialogUpdateFailed(true);

				// show profile icon
				view.showProfileList(true);
				// show purifier information
				view.showDetailValues(true);

				// set default values
				manageConnectionState(mConnectionState);
				break;
			default:
				// show profile icon
				view.showProfileList(true);
				// show purifier information
				view.showDetailValues(true);

				// set default values
				manageConnectionState(mConnectionState);
				break;
		}
	}

	private void removeProductInformation() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("removeProductInformation() - mPurifier object is null.");
			return;
		}

		mPurifier.removeProductInformation();

	}

	private void sendRequestPermissionAccess() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("sendRequestPermissionAccess() - mPurifier object is null");
			return;
		}

		// subscribe to permission state
		subscribeToPermissionAccess();

		// send a request to check the permission to update the firmware
		mPurifier.sendRequestPermissionAccess();
	}

	/**
	 * Replays the current attribute values through manageOPDeAttributes, so each one passes the
	 * same gates. PRODUCT_ERROR comes before FAN_SPEED_LEVEL, so the rotation check sees the
	 * current error. Missing attributes are null and dropped.
	 */
	private void setDefaultValues() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("setDefaultValues() - mPurifier object is null.");
			return;
		}

		// set default values
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.PRODUCT_NAME));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.PURIFIER_COLOR));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.PRODUCT_ERROR));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.FILTER_STATUS));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.AMBIENT_TEMPERATURE));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.AMBIENT_HUMIDITY));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.OPERATING_MODE));
		manageOPDeAttributes(mPurifier.getAttribute(OPDE.LOCK_CAR));
	}

	private void showBLEUpdateDialog(boolean show) {
		// get view object from presenter
		DetailFragmentView view = getView();

		// check if view object is null
		if (view == null) {
			Timber.v("showBLEUpdateDialog() - view object is null.");
			return;
		}

		view.showBLEUpdateAvailable(show, mPurifierName);
	}
	
	private void showDialogUpdateFailed(boolean show) {
		// get view object from presenter
		DetailFragmentView view = getView();

		// check if view object is null
		if (view == null) {
			Timber.v("showDialogUpdateFailed() - view object is null.");
			return;
		}

		view.showDialogUpdateFailed(show, mPurifierName);
	}

	private void showDialogAPPLUpdateSuccessful(boolean show) {

		// get view object from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			return;
		}

		view.showDialogAPPLUpdateSuccessful(show, mPurifierName);
	}

	private void showDialogBLEUUpdateSuccessful(boolean show) {

		// get view object from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			return;
		}

		view.showDialogBLEUpdateSuccessful(show, mPurifierName);
	}

	private void showMainCPUUpdateDialog(boolean show) {
		// get view object from presenter
		DetailFragmentView view = getView();

		// check if view object is null
		if (view == null) {
			Timber.v("showMainCPUUpdateDialog() - view object is null.");
			return;
		}

		view.showAPPLUpdateAvailable(show, mPurifierName);
	}

	private void deniedFirmwareConnection() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("deniedFirmwareConnection() - mPurifier object is null.");
			return;
		}

		mPurifier.deniedFirmwareConnection();
	}

	/**
	 * The AppPreferences flag picks which image is uploaded. That image is whichever the list
	 * handlers stored last and stays null if its dialog was never shown.
	 */
	private void startFirmwareTransfer() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("startFirmwareTransfer() - mPurifier object is null.");
			return;
		}

		// decide which one is installed
		if (new AppPreferences(App.getInstance()).isApplUpdate()) {
			// start APPL update
			mPurifier.startUpload(applFirmware);
		} else {
			// start BLE update
			mPurifier.startUpload(bleFirmware);
		}
	}

	/**
	 * The same pattern applies to every subscribeTo method. A still-live subscription is kept.
	 * doOnUnsubscribe clears the field when the stream ends, errors or is unsubscribed, so a later
	 * call can subscribe again. Errors only read the message and end the stream. Here, changes
	 * that arrive faster than the main thread takes them are dropped.
	 */
	private void subscribeToAttributeChange() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToAttributeChange() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionOPDeAttribute != null && !mSubscriptionOPDeAttribute.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionOPDeAttribute is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the attribute changes
		 */
		Subscription subscription = mSubscriptionOPDeAttribute = mPurifier
				.getOPDeAttributeChange()
				.doOnUnsubscribe(() -> mSubscriptionOPDeAttribute = null)
				.onBackpressureDrop()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageOPDeAttributes,
						LoggingKt::printStacktrace);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	/**
	 * observeOn comes before flatMap, so getBluetoothImages is called on the main thread.
	 */
	private void subscribeToBLEInformation() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToBlProductInformation() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionBLEUpdate != null && !mSubscriptionBLEUpdate.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionBLEUpdate is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Retrieve the BLE information and the available bluetooth images
		 * doOnUnsubscribe: Returns an Observable that emits the same
		 * values as the source observable with the exception of an
		 * unsubscribe event which will cause the emitted function to be executed.
		 */
		Subscription subscription = mSubscriptionBLEUpdate = mPurifier
				.getBLEInformation()
				.doOnUnsubscribe(() -> mSubscriptionBLEUpdate = null)
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(mFirmwareManager::getBluetoothImages)
				.subscribe(this::manageBLEFirmwareList,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	/**
	 * The connection stream is subscribed on the io scheduler and handled on the main thread.
	 */
	private void subscribeToConnectionState() {

		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToConnectionState() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionConnectionState != null && !mSubscriptionConnectionState.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionConnectionState is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the connection state
		 */
		Subscription subscription = mSubscriptionConnectionState = mPurifier
				.getConnectionState()
				.doOnUnsubscribe(() -> mSubscriptionConnectionState = null)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageConnectionState,
						LoggingKt::printStacktrace);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	/**
	 * observeOn comes before flatMap, so getApplicationImages is called on the main thread.
	 */
	private void subscribeToMainCPUInformation() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToBlProductInformation() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionMainCPUUpdate != null && !mSubscriptionMainCPUUpdate.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionMainCPUUpdate is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Retrieve the main CPU information and the available application images
		 * doOnUnsubscribe: Returns an Observable that emits the same
		 * values as the source observable with the exception of an
		 * unsubscribe event which will cause the emitted function to be executed.
		 */
		Subscription subscription = mSubscriptionMainCPUUpdate = mPurifier
				.getMainCPUInformation()
				.doOnUnsubscribe(() -> mSubscriptionMainCPUUpdate = null)
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(mFirmwareManager::getApplicationImages)
				.subscribe(this::manageMainCPUFirmwareList,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	/**
	 * Subscribed on the first permission request and kept live, so later requests reuse this
	 * subscription.
	 */
	private void subscribeToPermissionAccess() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToPermissionAccess() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionPermission != null && !mSubscriptionPermission.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionRegistration is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the permission access
		 */
		Subscription subscription = mSubscriptionPermission = mPurifier
				.getPermissionAccess()
				.doOnUnsubscribe(() -> mSubscriptionPermission = null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::managePermissionAccess,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	private void subscribeToProductError() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToProductError() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionProductError != null && !mSubscriptionProductError.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionProductError is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the product error
		 */
		Subscription subscription = mSubscriptionProductError = mPurifier
				.getProductError()
				.doOnUnsubscribe(() -> mSubscriptionProductError = null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageProductErrors,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	private void subscribeToFilterState() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToFilterState() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionFilterState != null && !mSubscriptionFilterState.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionFilterState is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the filter state
		 */
		Subscription subscription = mSubscriptionFilterState = mPurifier
				.getFilterState()
				.doOnUnsubscribe(() -> mSubscriptionFilterState = null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageFilterState,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	private void subscribeToRegistration() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToSettingList() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionRegistration != null && !mSubscriptionRegistration.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionRegistration is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the registration state
		 */
		Subscription subscription = mSubscriptionRegistration = mPurifier
				.getRegistration()
				.doOnUnsubscribe(() -> mSubscriptionRegistration = null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageRegistration,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	private void subscribeToSettingList() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("subscribeToSettingList() - mPurifier object is null.");
			return;
		}

		// checking if subscription object is null/unsubscribed
		if (mSubscriptionSettingList != null && !mSubscriptionSettingList.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionSettingList is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Retrieve the setting list and subscribe to the change
		 */
		Subscription subscription = mSubscriptionSettingList = mPurifier
				.getSettingList()
				// doOnUnsubscribe: Returns an Observable that emits the same
				// values as the source observable with the exception of an
				// unsubscribe event which will cause the emitted function to be executed.
				.doOnUnsubscribe(() -> mSubscriptionSettingList = null)
				// observeOn: Asynchronously notifies Subscribers on the specified Scheduler
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageSettingList,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	private void subscribeToUploadProgress() {
		// check if mPurifier is null
		if (mPurifier == null) {
			Timber.v("startFirmwareTransfer() - mPurifier object is null");
			return;
		}

		// check if subscription object is null/unsubscribed
		if (mSubscriptionTransfer != null && !mSubscriptionTransfer.isUnsubscribed()) {
			// log purifier object
			Timber.v("mSubscriptionTransfer is not null and unsubscribed for purifier "
					+ mPurifier.getName() + " " + mPurifier.getMacAddress());

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the upload progress
		 */
		Subscription subscription = mSubscriptionTransfer = mPurifier
				.getUploadProgress()
				.doOnUnsubscribe(() -> mSubscriptionTransfer = null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::manageUploadProgress,
						Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	/**
	 * An unsubscribed CompositeSubscription unsubscribes anything added to it later. It is nulled
	 * so createCompositeSubscription builds a new one.
	 */
	private void unsubscribeToCompositeSubscription() {
		// check if mCompositeSubscription is null or not
		if (mCompositeSubscription != null) {
			// unsubscribe
			mCompositeSubscription.unsubscribe();

			// assign null to mCompositeSubscription
			mCompositeSubscription = null;
		}
	}

	public void setCurrentPurifierStatus(PurifierStatusEventBus.Status currentPurifierStatus) {
		this.currentPurifierStatus = currentPurifierStatus;
	}

	/**
	 * The state is stored before the UI update, so manageBTAdapterState sees the latest value.
	 */
	private void subscribeToBTAdapterState() {
		// checking if subscription object is null/unsubscribed
		if (mSubscriptionBTAdapterState != null && !mSubscriptionBTAdapterState.isUnsubscribed()) {
			Timber.v("subscribeToBTAdapterState() - mSubscriptionBTAdapterState is not null and unsubscribed.");

			// stop processing
			return;
		}

		// create composite subscription
		createCompositeSubscription();

		/**
		 * Subscribe to the bluetooth adapter state
		 */
		Subscription subscription = mSubscriptionBTAdapterState = mPurifierManager
				.getBluetoothAdapterState()
				// doOnUnsubscribe: Returns an Observable that emits the same
				// values as the source observable with the exception of an
				// unsubscribe event which will cause the emitted function to be executed.
				.doOnUnsubscribe(() -> mSubscriptionBTAdapterState = null)
				// observeOn: Asynchronously notifies Subscribers on the specified Scheduler
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(state -> {
						this.currentBluetoothState = state;
						manageBTForUI(state);
					},
					Throwable::getLocalizedMessage);

		// add subscription to composite subscription
		mCompositeSubscription.add(subscription);
	}

	/**
	 * Must not run before the first adapter state arrives, because switching on a null enum throws
	 * NullPointerException. Only NOT_ENABLED and the two location states return false.
	 * NOT_AVAILABLE takes the default and returns true.
	 */
	private boolean manageBTAdapterState() {
		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageBTAdapterState() - view object is null.");
			return false;
		}

		Timber.d("Bluetooth state: " + currentBluetoothState);
		// check processing
		switch (currentBluetoothState) {
			case NOT_ENABLED:
				view.showBluetoothDialog(true);
				view.showLocationPermissionDialog(false);
				view.showLocationServiceDialog(false);
				return false;
			case LOCATION_PERMISSION_NOT_GRANTED:
				view.showBluetoothDialog(false);
				view.showLocationPermissionDialog(true);
				view.showLocationServiceDialog(false);
				return false;
			case LOCATION_SERVICES_NOT_ENABLED:
				view.showBluetoothDialog(false);
				view.showLocationPermissionDialog(false);
				view.showLocationServiceDialog(true);
				return false;
			default:
				view.showBluetoothDialog(false);
				view.showLocationPermissionDialog(false);
				view.showLocationServiceDialog(false);
				return true;
		}
	}

	/**
	 * Only the default case hides the three dialogs. The other states change the status text and
	 * leave open dialogs as they are.
	 */
	private void manageBTForUI(BluetoothAdapterState state) {
		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("manageBTAdapterState() - view object is null.");
			return;
		}

		Timber.d("Bluetooth state: " + currentBluetoothState);
		// check processing
		switch (state) {
			case NOT_AVAILABLE:
			case NOT_ENABLED:
				view.setBluetoothDisconnected();
				break;
			case LOCATION_PERMISSION_NOT_GRANTED:
				view.setNoLocationPermission();
				break;
			case LOCATION_SERVICES_NOT_ENABLED:
				view.setNoLocationService();
				break;
			default:
				view.showBluetoothDialog(false);
				view.showLocationPermissionDialog(false);
				view.showLocationServiceDialog(false);
				break;
		}
	}

	public void setIsSetOperatingMode(boolean setOperatingMode) {
		Log.i("LOG>>> device out of reach - setIsSetOperatingMode(), setOperatingMode: " + setOperatingMode);
		isSetOperatingMode = setOperatingMode;
	}

	public void setIsSendSetting(boolean sendSetting) {
		Log.i("LOG>>> device out of reach - setIsSetOperatingMode(), sendSetting: " + sendSetting);
		isSendSetting = sendSetting;
	}

	/**
	 * The mac comparison ignores case. Only isSetOperatingMode changes, and currentPurifierStatus
	 * stays as it was.
	 */
	public void onPurifierChangeEventBus(PurifierChangeEventBus bus) {
		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("onPurifierChangeEventBus() - view object is null.");
			return;
		}

		// check if macAddress is matched with current purifier connect
		if (bus != null && bus.getMacAddress() != null &&
				bus.getMacAddress().equalsIgnoreCase(getView().getMacAddress())) {
			isSetOperatingMode = bus.isSetOperatingMode();

			Log.i("LOG>>> onPurifierChangeEventBus(), mac address: " + view.getMacAddress() + " - connectionState: " + mConnectionState + " - isSetOperatingMode: " + isSetOperatingMode);
			showAfterIsSetOperatingModeAndIsSendSetting();
		}
	}

	// show the dialog on the view by responding to click on the remove device button
	void onRemoveDeviceButtonClicked() {
		showDialogRemoveDevice(true);
	}

	private void showDialogRemoveDevice(boolean show) {
		// get view from presenter
		DetailFragmentView view = getView();

		// check if view is null or not null
		if (view == null) {
			Timber.v("showDialogRemoveDevice() - view object is null.");
			return;
		}

		view.showDialogRemoveDevice(show);
	}

	// Respond to 'Yes' button of the remove device dialog
	void onDialogRemoveDevicePositiveButtonClicked() {
		// dismiss the dialog
		showDialogRemoveDevice(false);

		// remove device
		removeDevice();
	}

	/**
	 * Needs a view for the mac address. The remove event is posted non-sticky, so only subscribers
	 * registered now receive it.
	 */
	private void removeDevice() {
		// remove device
		DetailFragmentView detailFragmentView = getView();
		if (detailFragmentView == null) {
			return;
		}

		if (mPurifier == null) {
			return;
		}

		mPurifierManager.removePurifier(mPurifier);

		// remove macAddress
		detailFragmentView.removeMacAddressNotConnected(detailFragmentView.getMacAddress());

		EventBus.getDefault().post(new PurifierRemoveEventBus(detailFragmentView.getMacAddress()));
	}

	private void unpairDevice() {
		// get view from presenter
		DetailFragmentView view = getView();

		// check if view is null or not null
		if (view == null) {
			return;
		}

		if (mPurifier == null) {
			return;
		}

		Util.unpairDevice(mPurifierManager.getBluetoothDevice(mPurifier.getMacAddress()));
	}

	private boolean isDeviceOutReach() {
		return currentPurifierStatus == PurifierStatusEventBus.Status.DEVICE_OUT_OF_REACH;
	}

	private boolean showAfterIsSetOperatingModeAndIsSendSetting() {
		// get view from presenter
		DetailFragmentView view = getView();

		// check if view is null/not null
		if (view == null) {
			Timber.v("showAfterIsSetOperatingModeAndIsSendSetting() - view object is null.");
			return false;
		}

		if (isSetOperatingMode && isSendSetting && mConnectionState == ConnectionState.CONNECTED) {
			// set default values
			view.showDetailValues(true);
			setDefaultValues();

			return true;
		}

		return false;
	}

	/**
	 * Returns true when there is no view, so raiseSpeedLevel moves on to onPurifierStatusChecking,
	 * which then returns false.
	 */
	private boolean checkProductError() {
		// get view from presenter
		DetailFragmentView view = getView();
		if (view == null) {
			Timber.v("checkProductError() - view object is null.");
			return true;
		}

		// check product error
		switch (mProductError) {
			case FAN_OVER_TEMPERATURE:
				// skip the raising fan speed rotation
				view.showDialogFanOverTemperature(true);
				return false;
			case FAN_BLOCKED:
				// skip the raising fan speed rotation
				view.showDialogFanBlocked(true);
				return false;
		}

		return true;
	}

	/**
	 * The glow is also drawn with NO_FILTER_DETECTED, not only when the product error attribute
	 * reports OK.
	 */
	public void startFanSpeed() {
		// get the view object
		DetailFragmentView view = getView();

		if (view == null) {
			Timber.v("startFanSpeed() - view object is null.");
			return;
		}

		if (mPurifier == null) {
			Timber.v("startFanSpeed() - mPurifier object is null.");
			return;
		}

		// update the value of fan speed level
		view.setFanSpeedLevel((Integer) mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL).getValue());

		// set fan speed level rotation
		view.setFanSpeedLevelRotation(mProductError, mFilterState, (Integer) mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL).getValue(), true);

		// set purifier glow
		if (AppUtils.isProductErrorOK(mPurifier.getAttribute(OPDE.PRODUCT_ERROR)) ||
				mProductError == ProductError.NO_FILTER_DETECTED) {
			view.setPurifierGlow(mProductError, mFilterState, (Integer) mPurifier.getAttribute(OPDE.FAN_SPEED_LEVEL).getValue(), mLedBrightMaxTime, true, AppUtils.getOperatingMode(mPurifier.getAttribute(OPDE.OPERATING_MODE)), AppUtils.getPurifierColor(mPurifier.getAttribute(OPDE.PURIFIER_COLOR), mPurifier.getAttribute(OPDE.SERIAL_NUMBER)));
		}
	}

	/**
	 * Runs on every matching purifier emission. The value is cast to Double, so a non-Double
	 * throws ClassCastException and a null value is sent as the text "null".
	 */
	private void trackFirmwareVersion() {
		if (mPurifier == null) {
			return;
		}

		OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.APPLICATION_FIRMWARE_VERSION);
		if (opdeAttribute == null) {
			return;
		}

		Analytics.trackEvent(InfoEvents.getFirmwareVersion(String.valueOf((Double) opdeAttribute.getValue())));
	}

	private void trackBleVersion() {
		if (mPurifier == null) {
			return;
		}

		OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.BLUETOOTH_FIRMWARE_VERSION);
		if (opdeAttribute == null) {
			return;
		}

		Analytics.trackEvent(InfoEvents.getBleVersion(String.valueOf((Double) opdeAttribute.getValue())));
	}

	private void trackHardwareVersion() {
		if (mPurifier == null) {
			return;
		}

		OpdeAttribute opdeAttribute = mPurifier.getAttribute(OPDE.HARDWARE_VERSION);
		if (opdeAttribute == null) {
			return;
		}

		Analytics.trackEvent(InfoEvents.getHardwareVersion(String.valueOf((Double) opdeAttribute.getValue())));
	}
}
