/*
 * Drives one BLE air purifier from connection to firmware update. startConnection loads stored
 * attributes, registration and settings from the database, then watches the link state and opens
 * the GATT connection. Once the link is CONNECTED and the device is bonded, a timed handshake
 * registers for RX notifications, sends the connection and product-information requests and
 * applies the stored setting. Requests built with Protocol are written to the TX characteristic in
 * 20-byte batches. Replies arrive as notification chunks, are joined into frames by
 * setToRxByteBuffer and dispatched by controlRsp, which updates the attribute list, the permission
 * check and the upload state machine. Results are published to listeners through BehaviorSubjects
 * and a discovery subject shared by all instances, and cleanConnection tears down the composite
 * and link subscriptions.
 */
package net.grandcentrix.iqairatem.purifier;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.ControlEvents;
import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.eventbus.PurifierChangeEventBus;
import net.grandcentrix.iqairatem.eventbus.PurifierStatusEventBus;
import net.grandcentrix.iqairatem.eventbus.ResponseReasonEventBus;
import net.grandcentrix.iqairatem.eventbus.UploadEventBus;
import net.grandcentrix.iqairatem.firmware.Firmware;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.protocol.Encryption;
import net.grandcentrix.iqairatem.protocol.Protocol;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.enums.ConnectionState;
import net.grandcentrix.iqairatem.purifier.enums.FilterState;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.PermissionAccess;
import net.grandcentrix.iqairatem.purifier.enums.PhaseID;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;
import net.grandcentrix.iqairatem.purifier.enums.ProtocolTyp;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;
import net.grandcentrix.iqairatem.purifier.enums.UploadState;
import net.grandcentrix.iqairatem.purifier.helper.OPDEHelper;
import net.grandcentrix.iqairatem.registration.RegistrationManagerImpl;
import net.grandcentrix.iqairatem.service.BackgroundService;
import net.grandcentrix.iqairatem.util.AppUtils;
import net.grandcentrix.iqairatem.util.Log;
import net.grandcentrix.iqairatem.util.LoggingKt;
import net.grandcentrix.iqairatem.util.Utils;
import net.grandcentrix.iqairatem.view.discovery.adapter.DiscoveryItem;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.MissingBackpressureException;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * A MacAddress is unique and is used to identify the bluetooth low energy device.
 */
public class PurifierImpl implements Purifier {

    /**
     * Plain 24-bit RGB values whose top (alpha) byte is zero.
     */
    public static final int COLOR_BLACK = 0x00000000;
    public static final int COLOR_WHITE = 0x00FFFFFF;
    /**
     * One second between the steps of the startSDCPConnection handshake; the restart ticker runs
     * at a fifth of it, 200 ms.
     */
    private static final long DELAY_TIME = 1000;
    /**
     * Gap of 50 ms between consecutive attribute writes in setSetting, so each DPW_REQUEST goes
     * out as its own long write.
     */
    private static final long DELAY_WRITE_TIME = 50;
    /**
     * The plaintext is built from 10 challenge bytes, 4 time bytes, 8 product bytes and 10 random
     * bytes: 10 + 4 + 8 + 10 = 32.
     */
    private static final int DIGIST_PLAIN_TEXT_SIZE = 32;
    /**
     * Every frame starts with three header bytes; bytes 1 and 2 hold the payload length, so a
     * frame is that length plus 3.
     */
    private static final int HEADER_SIZE = 3;

    /**
     * Firmware is sent in 128-byte packages, and package n starts at offset n * 128, for example
     * package 3 at byte 384.
     */
    private static final int MAXIMAL_UPLOAD_SIZE = 128;
    /**
     * Batch size handed to the long-write builder, so a 45-byte request goes out as writes of 20,
     * 20 and 5 bytes.
     */
    private static final int MAX_SENDING_SIZE = 20;
    /**
     * Placeholder device name that the discovery item carries until a PRODUCT_NAME attribute
     * replaces it.
     */
    private static final String SERIALNUMBER_PREFIX = "IQAir ";
    /**
     * Seconds to wait for a VISW_RESPONSE before startTimeOutCheck resends the current package or
     * gives up.
     */
    private static final long TIMEOUT_TIME = 15;
    /**
     * Characteristic the purifier notifies on; registerToSerialRxNotification feeds its values
     * into setToRxByteBuffer.
     */
    private static final UUID UUID_SERIAL_RX_DATA = UUID.fromString("6F5E9F58-ED60-47A2-BBE4-EC93545B94B6");

    /**
     * Characteristic that write() sends every request to.
     */
    private static final UUID UUID_SERIAL_TX_DATA = UUID.fromString("55340670-4E1C-471A-BD05-1891775A1F64");
    /**
     * Static, so every PurifierImpl publishes into the same subject; listeners see copies of each
     * purifier's discovery item interleaved and tell them apart by MAC address.
     */
    private static final BehaviorSubject<DiscoveryItem> mListItem = BehaviorSubject.create();
    /**
     * Fraction of the proximity shutdown time used as the RSSI polling period; its inverse is the
     * number of weak readings tolerated. With 0.2 and a 60 s shutdown time, the RSSI is polled
     * every 12 s and the sixth weak reading in a row marks the device out of range.
     */
    private double TRIGGER_SIZE = 0.2;
    /**
     * Id of the checked setting picked in manageAttributesByDatabase or manageSettingList; the
     * last handshake step passes it to setSetting.
     */
    private String checkSettingID = "";
    /**
     * Set while the applied setting has proximity enabled. It makes isAbleToStop return false and
     * makes disconnected() hide the proximity notification.
     */
    private boolean isInProximityMode = false;
    /**
     * Guard flag for setSetting's chain; see the comment inside setSetting for who sets and clears
     * it.
     */
    private boolean isInSettingProcess = false;
    /**
     * An item is used to trigger blProductInformation.See getBlProductInformation()
     */
    private final BehaviorSubject<ProductInformation> mBlProductInformation = BehaviorSubject.create();
    /**
     * Last BLE_TX_POWER attribute value; manageTimerTrigger only logs it next to the measured
     * RSSI.
     */
    private int mBleTxPowerRssi = 0;
    /**
     * The constructor sets it to true. manageConnectionState starts the SDCP handshake on
     * CONNECTED only while it is true.
     */
    private boolean mBondedState = false;
    /*
     * Item is used to declare the state of the purifier, in order to prioritize the information.
     */
    private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
    /**
     * An item is used to trigger ConnectionState.See getConnectionState()
     */
    private final BehaviorSubject<ConnectionState> mConnectionStateItem = BehaviorSubject.create(ConnectionState.DISCONNECTED);
    /**
     * An item is used to trigger mCpuProductInformation.See getMainCPUInformation()
     */
    private final BehaviorSubject<ProductInformation> mCpuProductInformation = BehaviorSubject.create();
    /**
     * Identity of the purifier: equals, hashCode, database queries and the discovery item all key
     * on it.
     */
    private final String mMacAddress;
    /**
     * Last published filter state, kept so setFilterState can skip emitting a state that has not
     * changed.
     */
    private FilterState mFilterState = FilterState.OKAY;
    /**
     * An item is used to trigger FilterState.See getFilterState()
     */
    private final BehaviorSubject<FilterState> mFilterStateItem = BehaviorSubject.create(FilterState.OKAY);
    /**
     * True when no stored setting exists for this purifier in its current mode. Once the attribute
     * count is complete it makes manageAttributesByDatabase insert the default settings, and it
     * blocks picking checkSettingID.
     */
    private boolean mFirstConnection = false;
    /**
     * An item is used to define the number of Purifier Attribute.
     */
    private int mNumberOfAttributes = -1;

    /**
     * Supplies the list of attribute ids to request and the expected and total attribute counts,
     * and maps a DPR index back to an OPDE.
     */
    private final OPDEHelper mOPDEHelper = new OPDEHelper();
    /**
     * Replaced wholesale by each database emission in manageAttributesByDatabase; getAttribute and
     * every setValue overload look attributes up here.
     */
    private List<OpdeAttribute> mOPDeAttributeList = new ArrayList<>();
    /**
     * An item is used when a purifier attribute changes i.e. Fan speed, mode, etc.
     */
    private final BehaviorSubject<OpdeAttribute> mOPDeItem = BehaviorSubject.create();
    /**
     * An item is used to change the state of permission access.
     */
    private final BehaviorSubject<PermissionAccess> mPermissionAccess = BehaviorSubject.create(PermissionAccess.UNIDENTIFIED);
    /**
     * An item is used for defining the position of the RX Byte buffer.
     */
    private int mPositionByteBuffer = 0;
    /**
     * Only the first device passed to startConnection is kept; later calls reuse it.
     */
    private RxBleDevice mRxBleDevice;
    /**
     * Errors found in the most recent PRODUCT_ERROR evaluation, in the order they were checked; it
     * is cleared before each evaluation.
     */
    private List<ProductError> mProductError = new ArrayList<>();
    /**
     * An item is used to define the state of ProductError.
     */
    private final BehaviorSubject<ProductError> mProductErrorItem = BehaviorSubject.create(ProductError.OKAY);
    /**
     * Counts DPDR responses other than OPERATING_MODE_OVERRIDE. manageAttributesByDatabase
     * compares it with mNumberOfAttributes and puts it back to -1 once they match.
     */
    private int mReadNumberOfAttributes = -1;
    /**
     * Has no initial value, so subscribers receive nothing until loadRegistration or
     * setRegistration supplies one.
     */
    private final BehaviorSubject<Registration> mRegistrationItem = BehaviorSubject.create();

    /**
     * State of the serial protocol session, separate from the BLE link. CONN_RESPONSE sets it, and
     * DISC_RESPONSE and disconnected() clear it. It keeps sendConnectionRequest from repeating and
     * sendDisconnectionRequest from running without a session.
     */
    private ConnectionState mSDCPConnectionState = ConnectionState.DISCONNECTED;
    /**
     * Latest settings for this MAC, ordered by name by the loadSettings query; setSetting and
     * manageAttributesByDatabase scan it.
     */
    private List<Setting> mSettingList = new ArrayList<>();
    /**
     * An item is used to trigger mSettingList.See getSettingList()
     */
    private final BehaviorSubject<List<Setting>> mSettingListItem = BehaviorSubject.create();

    /**
     * Consecutive package timeouts during an upload; any VISW_RESPONSE puts it back to 0.
     */
    private int timeOutCounter = 0;
    /**
     * With a maximum of 2, the first and second timeouts resend the package and the third marks
     * the upload FAILED.
     */
    private int timeOutMaximumSize = 2;

    /**
     * RxJava 1 error handler used by nearly every write; it hands the error to
     * manageThrowableInstance.
     */
    private Action1<Throwable> mThrowableAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            LoggingKt.printStacktrace(this);
            manageThrowableInstance(throwable);
        }
    };
    /**
     * RxJava 2 counterpart for the RxAndroidBle streams (connection and notifications), with the
     * same handling.
     */
    private Consumer<Throwable> mThrowableActionConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            LoggingKt.printStacktrace(this);
            manageThrowableInstance(throwable);
        }
    };
    /**
     * Number of RSSI readings in a row below -90; any stronger reading puts it back to 0.
     */
    private int mTriggerCount = 0;
    /**
     * Threshold compared with mTriggerCount, set to 1 / TRIGGER_SIZE (5) by
     * startProximityTimerTrigger.
     */
    private double mTriggerNumber = 0;
    /**
     * An item is used to trigger UploadProgress.See getUploadProgress()
     */
    private BehaviorSubject<UploadProgress> mItemUploadProgress = BehaviorSubject.create(mUploadProgress = new UploadProgress());
    /**
     * Mutable progress shared by the upload steps; subscribers receive copy() snapshots so later
     * changes do not reach values already emitted.
     */
    private UploadProgress mUploadProgress;
    /**
     * Shared store for attributes, settings and registrations; every load and insert in this class
     * goes through it.
     */
    private final Database mDatabase;
    /**
     * Parses DPDR_RESPONSE payloads into OpdeAttribute objects.
     */
    private final OpdeAttributeHelper mAttributeHelper = new OpdeAttributeHelper();
    /**
     * Set when establishConnection emits. write() and the RSSI polling both depend on it.
     */
    private RxBleConnection mConnection;
    /**
     * Mutable state shown in the device list; sendDiscoveryItem publishes a copy after each
     * change.
     */
    private DiscoveryItem mDiscoveryItem;
    /**
     * RxAndroidBle streams are RxJava 2 Disposables and the rest are RxJava 1 Subscriptions. Each
     * clears its own field on dispose or unsubscribe, so the "not null and still active" guards
     * let a stream be started again after it ends.
     */
    private Disposable mSubscriptionConnection;
    private Subscription mSubscriptionAttributesDb;
    private Disposable mSubscriptionConnectionState;
    /**
     * Holds the database queries, the OPDE listener, the handshake, the definition reads and the
     * upload timeout; unsubscribeToSubscriptionComposite ends them all together.
     */
    private CompositeSubscription mSubscriptionComposite;
    private Subscription mSubscriptionOPDeChanges;
    private Subscription mSubscriptionRegistration;
    private Subscription mSubscriptionRestart;
    private Subscription mSubscriptionSDCPConnection;
    private Subscription mSubscriptionSetting;
    private Subscription mSubscriptionTimeOut;
    private Subscription mSubscriptionTimerTrigger;
    private Disposable mSubscriptionToSerialRxNotification;
    /**
     * Challenge taken from the main CPU product information; its first 10 bytes open the access
     * digest plaintext.
     */
    private byte[] mAccessChallenge;
    /**
     * Eight bytes (indices 4 to 11) of the main CPU product information. They act as the
     * encryption key and fill plaintext bytes 14 to 21.
     */
    private byte[] mProductInformationBytes;
    /**
     * Frame being assembled from notification chunks; mPositionByteBuffer counts how much of it is
     * filled.
     */
    private byte[] mRxByteBuffer;
    /**
     * Kept from createAccessDigest so PERM_RESPONSE can recompute the digest the purifier should
     * return.
     */
    private byte[] digestPlainText;
    /**
     * Last product information per subsystem, re-emitted by reloadProductInformation and
     * reloadCPUProductInformation.
     */
    private ProductInformation mBLEProductInformation;
    private ProductInformation mMainCPUProductInformation;

    /**
     * Starts at AppUtils.MODE_SETTING_AUTO and follows each OPERATING_MODE_OVERRIDE value read
     * with DPDR.
     */
    private final BehaviorSubject<Integer> modeSettingObservable = BehaviorSubject.create(AppUtils.MODE_SETTING_AUTO);

    /**
     * Created package-private, one instance per MAC address.
     */
    PurifierImpl(String macAddress) {
        mMacAddress = macAddress;
        mDatabase = Database.getInstance(null);

        // The discovery item starts with the placeholder name until PRODUCT_NAME arrives.
        mDiscoveryItem = new DiscoveryItem(SERIALNUMBER_PREFIX, macAddress);

        // Marking the device bonded lets a later CONNECTED state start the handshake, and
        // publishes the first discovery item for this MAC.
        setBonded(true);

        // Each load returns early while its query is still live, so the repeat calls in
        // startConnection only restart queries that ended with cleanConnection.
        loadAttributesByDatabase();
        loadRegistration();
        loadSettings();
    }

    /**
     * Package-private access to the shared discovery stream that all instances publish into.
     */
    static Observable<DiscoveryItem> getDiscoveryItem() {
        return mListItem;
    }

    @Override
    public void checkRegistrationState(String serialNumber) {
        // Looks up the registration for the serial number and stores the first result in the
        // database through manageRegistration; the error handler only reads the message, so
        // failures are dropped.
        RegistrationManagerImpl
                .instance
                .getRegistrationState(serialNumber)
                .toSingle()
                .subscribe(this::manageRegistration, Throwable::getLocalizedMessage);
    }

    @Override
    public
    void cleanConnection() {
        // Ends the composite and the BLE streams and publishes DISCONNECTED and out of reach; the
        // SDCP state is left as it is.
        unsubscribeToSubscriptionComposite();
    }

    @Override
    public void endUpload(Subsystem subsystem) {
        // Closes the upload phase; the FWU_RESPONSE for END_UPLOAD moves the progress to
        // SUCCESSFUL in controlRsp.
        Protocol protocol = new Protocol(ProtocolTyp.FWU_REQUEST);
        protocol.add(subsystem);
        protocol.add(PhaseID.END_UPLOAD);

        // The write observable only reports the GATT write. The purifier's answer arrives as an RX
        // notification handled in controlRsp, so the success callback is empty, here and in the
        // other senders.
        write(protocol.create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal exactly when their MAC addresses are equal, which matches
        // hashCode.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PurifierImpl purifier = (PurifierImpl) o;
        return Objects.equals(mMacAddress, purifier.mMacAddress);
    }

    @Override
    public OpdeAttribute getAttribute(OPDE opde) {
        // Linear search that returns the first attribute with a matching OPDE, or null when it is
        // missing or no list is loaded.
        if (mOPDeAttributeList == null) {
            Timber.v("getAttribute() - mOPDeAttributeList object is null.");
            return null;
        }
        for (OpdeAttribute opdeAttribute : mOPDeAttributeList) {
            if (opdeAttribute.getOpde() == opde) {
                return opdeAttribute;
            }
        }
        return null;
    }

    @Override
    public Observable<ProductInformation> getBLEInformation() {
        // These getters expose the BehaviorSubjects read-only; each new subscriber first gets the
        // latest value (or the initial one) and then every change.
        return mBlProductInformation.asObservable();
    }

    @Override
    public Observable<ConnectionState> getConnectionState() {
        return mConnectionStateItem.asObservable();
    }

    @Override
    public Observable<FilterState> getFilterState() {
        return mFilterStateItem.asObservable();
    }

    @Override
    public String getMacAddress() {
        return mMacAddress;
    }

    @Override
    public Observable<ProductInformation> getMainCPUInformation() {
        return mCpuProductInformation.asObservable();
    }

    @Override
    public String getName() {
        // Before startConnection supplies a device the name is an empty string.
        if (mRxBleDevice == null) {
            return "";
        }

        //noinspection ConstantConditions
        return mRxBleDevice.getName();
    }

    @Override
    public Observable<OpdeAttribute> getOPDeAttributeChange() {
        return mOPDeItem.asObservable();
    }

    @Override
    public Observable<PermissionAccess> getPermissionAccess() {
        return mPermissionAccess.asObservable();
    }

    @Override
    public Observable<ProductError> getProductError() {
        return mProductErrorItem.asObservable();
    }

    @Override
    public Observable<Registration> getRegistration() {
        return mRegistrationItem.asObservable();
    }

    @Override
    public Observable<List<Setting>> getSettingList() {
        return mSettingListItem.asObservable();
    }

    @Override
    public Observable<UploadProgress> getUploadProgress() {
        return mItemUploadProgress.asObservable();
    }

    @Override
    public int hashCode() {
        // Hashes only the MAC address, matching equals; a null address hashes to 0.
        return mMacAddress != null ? mMacAddress.hashCode() : 0;
    }

    @Override
    public boolean isAbleToStop() {
        // Stopping is allowed only when no upload has started and proximity mode is off.
        if (mUploadProgress.getState() == UploadState.NOT_STARTED && !isInProximityMode) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBonded() {
        return mBondedState;
    }

    @Override
    public void loadSettings() {
        if (mSubscriptionSetting != null && !mSubscriptionSetting.isUnsubscribed()) {
            Timber.v("loadSettings() - mSubscriptionSetting is not null and unsubscribed.");
            return;
        }
        if (mDatabase == null) {
            Timber.v("loadSettings() - mDatabase object is null.");
            return;
        }

        createSubscriptionComposite();

        // Emits this MAC's settings ordered by name; each emission goes to manageSettingList.
        mSubscriptionSetting = mDatabase
                .querySettingItem("SELECT * FROM purifierSettingsList WHERE macAddress = ? ORDER BY name ASC", mMacAddress)
                .doOnUnsubscribe(() -> mSubscriptionSetting = null)
                .subscribe(this::manageSettingList, Throwable::getLocalizedMessage);

        mSubscriptionComposite.add(mSubscriptionSetting);
    }

    @Override
    public void raiseFanSpeedLevel() {
        // Without a known fan speed attribute there is nothing to step, so nothing is written.
        OpdeAttribute fanSpeedAttribute = getAttribute(OPDE.FAN_SPEED_LEVEL);

        if (fanSpeedAttribute == null) {
            return;
        }

        final int actualValue = (int) fanSpeedAttribute.getValue();
        final int maximumValue = fanSpeedAttribute.getMaximumValue();
        final int minimumValue = fanSpeedAttribute.getMinimumValue();

        int newValue;
        // Steps the level up by one and wraps to the minimum past the maximum: with min 0 and max
        // 5, value 3 becomes 4 and value 5 becomes 0.
        if (actualValue >= maximumValue) {
            newValue = minimumValue;
        } else {
            newValue = actualValue + 1;
        }

        // Reaching level 0 turns the fan off, and an analytics event records it.
        if (newValue == 0) {
            Analytics.trackEvent(ControlEvents.ClickTurnOffAtem);
        }

        setValue(OPDE.FAN_SPEED_LEVEL, newValue);
    }

    @Override
    public void readAllDataPointDefinitions() {
        // The expected count is stored first so manageAttributesByDatabase can tell when every
        // definition has come back.
        mNumberOfAttributes = mOPDEHelper.getNumberOfAttributes();

        Log.i("LOG>>> readAllDataPointDefinitions(), mNumberOfAttributes: " + mNumberOfAttributes);

        createSubscriptionComposite();

        mSubscriptionComposite.add(mOPDEHelper
                .getAttributeList()
                .flatMap(Observable::from)
                .zipWith(Observable.interval(100, TimeUnit.MILLISECONDS), // slowing down the rate.
                        (attributePair, along) -> attributePair)
                .flatMap(attributePair -> {

                    // The pair's second element is the numeric attribute id sent in the request;
                    // the first is only logged.
                    Integer attribute = attributePair.component2();
                    Timber.v("DPDR_REQUEST - " + attributePair.getFirst());

                    // Each DPDR_REQUEST is answered by a DPDR_RESPONSE that controlRsp parses and
                    // stores.
                    return write(new Protocol(ProtocolTyp.DPDR_REQUEST).add(attribute).create());
                })
                .subscribe(responseBytes -> {
                }, mThrowableAction));
    }

    @Override
    public void readModeSettingDataPointDefinitions() {
        createSubscriptionComposite();

        mSubscriptionComposite.add(mOPDEHelper
                .getFirmwareV6AttributeList()
                .flatMap(Observable::from)
                .zipWith(Observable.interval(100, TimeUnit.MILLISECONDS), // slowing down the rate.
                        (attributePair, along) -> attributePair)
                .flatMap(attributePair -> {

                    Integer attribute = attributePair.component2();
                    Timber.v("DPDR_REQUEST - " + attributePair.getFirst());

                    return write(new Protocol(ProtocolTyp.DPDR_REQUEST).add(attribute).create());
                })
                .subscribe(responseBytes -> {
                }, mThrowableAction));
    }

    @Override
    public Observable<Integer> getModeSetting() {
        // Mode setting taken from the OPERATING_MODE_OVERRIDE attribute, starting at the auto
        // mode.
        return modeSettingObservable.asObservable();
    }

    @Override
    public void reloadProductInformation() {
        // Re-emits the cached values, which are null until a PINF_RESPONSE has arrived.
        mBlProductInformation.onNext(mBLEProductInformation);
        mCpuProductInformation.onNext(mMainCPUProductInformation);
    }

    @Override
    public void reloadCPUProductInformation() {
        // Same as reloadProductInformation, limited to the main CPU.
        mCpuProductInformation.onNext(mMainCPUProductInformation);
    }

    @Override
    public ProductInformation getMainCPUProductInformation() {
        return mMainCPUProductInformation;
    }

    @Override
    public void remove(boolean reached) {
        // Marks the item for removal in the device list. When reached is true it also tears down
        // the connection and stops the restart ticker.
        mDiscoveryItem.setRemove(reached);
        sendDiscoveryItem();

        if (reached) {
            cleanConnection();

            if (mSubscriptionRestart != null) {
                mSubscriptionRestart.unsubscribe();
            }
        }
    }

    @Override
    public void removeProductInformation() {
        // Emits null to both product information streams; sendUploadProgress does this when an
        // upload starts.
        mBlProductInformation.onNext(null);
        mCpuProductInformation.onNext(null);
    }

    @Override
    public void resetUploadProgress() {
        // Stops the package timeout and returns progress to NOT_STARTED with default counters,
        // then publishes a copy.
        stopTimeOutCheck();
        mUploadProgress.setState(UploadState.NOT_STARTED);
        mUploadProgress.setMaxPackages(UploadProgress.DEFAULT_PACKAGE_NUMBER);
        mUploadProgress.setLoadedPackages(UploadProgress.DEFAULT_PACKAGE_NUMBER);
        mUploadProgress.setSubsystem(Subsystem.UNIDENTIFIED);

        mItemUploadProgress.onNext(mUploadProgress.copy());
    }

    @Override
    public void sendRequestPermissionAccess() {
        // An empty digest comes back when the challenge or product bytes are missing, so the
        // length check also covers a session where no PINF_RESPONSE has come yet.
        byte[] digest = createAccessDigest();

        if (digest.length != 32) {
            Timber.v("sendRequestPermissionAccess() - digest length is not 32 - digest.length = " + digest.length);
            return;
        }
        // The request holds the value 1 followed by the 32-byte digest; the PERM_RESPONSE is
        // checked in controlRsp.
        Protocol request = new Protocol(ProtocolTyp.PERM_REQUEST)
                .add(1)
                .add(digest);

        write(request.create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    @Override
    public void setBonded(boolean bondedState) {
        mBondedState = bondedState;
        mDiscoveryItem.setBonded(mBondedState);
        sendDiscoveryItem();
    }

    @Override
    public void setInReach(boolean reached) {
        // Reachability is part of the discovery item; manageConnectionState and the teardown code
        // call this on every link change.
        mDiscoveryItem.setReached(reached);
        sendDiscoveryItem();
    }

    @Override
    public void setRegistration(Registration registration) {
        // Updates both the discovery item and the registration stream.
        mDiscoveryItem.setRegistration(registration);
        sendDiscoveryItem();

        mRegistrationItem.onNext(registration);
    }

    @Override
    public void setSetting(String settingID) {
        // Applies the first setting that matches the current mode, one attribute write at a time
        // with pauses between them, so the purifier is not flooded.
        Log.i("LOG>>> setSetting(), processing...");
        Log.i("LOG>>> setSetting(), settingID: " + settingID);
        // One run at a time. The flag is set in the first step and cleared after the last or on
        // an error, and disconnected() clears it as well.
        if (isInSettingProcess) {
            return;
        }

        // Writes need a live link, so nothing happens unless the BLE state is CONNECTED.
        if (mConnectionState != ConnectionState.CONNECTED) {
            return;
        }
        // Re-publishes the current list to subscribers before the chain starts.
        setSettingList(mSettingList);

        boolean isCarMode = AppUtils.isCarMode(getAttribute(OPDE.OPERATING_MODE));
        Log.i("LOG>>> setSetting(), isCarMode: " + isCarMode);

        // When PRODUCT_ERROR is not known, seven false bits stand in for it, so productError below
        // ends up true.
        boolean productErrorAttributeBitList[] = (getAttribute(OPDE.PRODUCT_ERROR) != null) ? Utils.getBit((int) getAttribute(OPDE.PRODUCT_ERROR).getValue()) : new boolean[7];
        // True when bit 4 is clear. manageOPDeAttributeChange maps bit 4 to
        // FAN_STOPPED_NO_MOVEMENT, and the flag decides whether the fan level is written again.
        boolean productError = !productErrorAttributeBitList[4];
        Log.i("LOG>>> setSetting(), productError, isNoProductError: " + productError);

        // The current values are captured before the chain so every delayed step uses the same
        // snapshot; -1 means the attribute was not known.
        int fanSpeedLevel = -1;
        if (getAttribute(OPDE.FAN_SPEED_LEVEL) != null) {
            fanSpeedLevel = (int) getAttribute(OPDE.FAN_SPEED_LEVEL).getValue();
        }
        Log.i("LOG>>> setSetting(), fanSpeedLevel: " + fanSpeedLevel);

        int lockCar = -1;
        if (getAttribute(OPDE.LOCK_CAR) != null) {
            lockCar = (int) getAttribute(OPDE.LOCK_CAR).getValue();
        }
        Log.i("LOG>>> setSetting(), lockCar: " + lockCar);

        int shutDownTimeNoMov = 0;
        if (getAttribute(OPDE.SHUTDOWN_TIME_NO_MOV) != null) {
            shutDownTimeNoMov = (int) getAttribute(OPDE.SHUTDOWN_TIME_NO_MOV).getValue();
        }
        Log.i("LOG>>> setSetting(), shutDownTimeNoMov: " + shutDownTimeNoMov);

        final int finalFanSpeedLevel = fanSpeedLevel;
        final int finalLockCar = lockCar;
        final boolean finalIsCarMode = isCarMode;
        final boolean finalProductError = productError;
        final int finalShutDownTime = shutDownTimeNoMov;

        // Each map runs after the previous delay, on RxJava's computation scheduler. When no
        // setting matches, null flows into the next step, and the first call on it ends in the
        // error handler, which clears the flag.
        Single.just(mSettingList)
                .map(settingList -> {
                    // Any proximity polling still running is stopped before the new setting
                    // decides whether to start it again.
                    stopProximityTimerTrigger();
                    isInSettingProcess = true;
                    Log.i("LOG>>> setSetting(), settingList: " + settingList);
                    Log.i("LOG>>> setSetting(), isCarMode: " + finalIsCarMode);
                    Log.i("LOG>>> setSetting(), settingID: " + settingID);
                    for (Setting setting : settingList) {
                        if (setting.haveOwnSetting(finalIsCarMode)) {
                            Log.i("LOG>>> setSetting(), setting: " + setting.toJson());
                            return setting;
                        }
                    }
                    Log.e("LOG>>> setSetting(), setting is null");
                    isInSettingProcess = false;
                    return null;
                })
                .delay(500, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // Proximity is written first because the next steps and
                    // startProximityTimerTrigger depend on it.
                    setValue(OPDE.PROXIMITY_SENS_EN, setting.isProximity());

                    // With proximity on, polling starts from the stored SHUTDOWN_TIME_PROXIMITY
                    // and the notification is shown.
                    if (setting.isProximity()) {
                        isInProximityMode = true;
                        startProximityTimerTrigger();
                        BackgroundService.getInstance().showNotificationProximity(true);
                    } else {
                        isInProximityMode = false;
                        stopProximityTimerTrigger();
                    }

                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // Clears the out-of-range flag only when proximity is in use.
                    if (setting.isProximity()) {
                        setValue(OPDE.PROXIMITY_OUT_OF_RANGE, false);
                    }
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // Writes the proximity shutdown delay from the setting.
                    setValue(OPDE.SHUTDOWN_TIME_PROXIMITY, setting.getDelayTime());
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // The fan level read before the chain is written back only when bit 4 was
                    // clear and the level was known.
                    if (!finalProductError && finalFanSpeedLevel != -1) {
                        setValue(OPDE.FAN_SPEED_LEVEL, finalFanSpeedLevel);
                    }
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // Car mode writes the _CAR variants of each fan, LED and volume attribute, and
                    // desktop mode the plain ones.
                    setValue(finalIsCarMode ? OPDE.FAN_SPEED_LOW_CAR : OPDE.FAN_SPEED_LOW, setting.getFanSpeedLevelLow());
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    setValue(finalIsCarMode ? OPDE.FAN_SPEED_MEDIUM_CAR : OPDE.FAN_SPEED_MEDIUM, setting.getFanSpeedLevelMedium());
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    setValue(finalIsCarMode ? OPDE.FAN_SPEED_HIGH_CAR : OPDE.FAN_SPEED_HIGH, setting.getFanSpeedLevelHigh());
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    Log.i("LOG>>> setSetting(), setting.isLightning(): " + setting.isLightning());
                    // Lighting off is written as 0 for both brightness bounds.
                    if (setting.isLightning()) {
                        setValue(finalIsCarMode ? OPDE.LED_BRIGHTNESS_MIN_CAR : OPDE.LED_BRIGHTNESS_MIN, setting.getDimmingMinimum());
                        setValue(finalIsCarMode ? OPDE.LED_BRIGHTNESS_MAX_CAR : OPDE.LED_BRIGHTNESS_MAX, setting.getDimmingMaximum());
                    } else {
                        setValue(finalIsCarMode ? OPDE.LED_BRIGHTNESS_MIN_CAR : OPDE.LED_BRIGHTNESS_MIN, 0);
                        setValue(finalIsCarMode ? OPDE.LED_BRIGHTNESS_MAX_CAR : OPDE.LED_BRIGHTNESS_MAX, 0);
                    }
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // Audio off is written as volume 0.
                    if (setting.isAudio()) {
                        setValue(finalIsCarMode ? OPDE.SPEAK_VOLUME_CAR : OPDE.SPEAK_VOLUME, setting.getAudioVolume());
                    } else {
                        setValue(finalIsCarMode ? OPDE.SPEAK_VOLUME_CAR : OPDE.SPEAK_VOLUME, 0);
                    }
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // Nothing is written when the stored lock value already matches the setting or
                    // was unknown; otherwise it is written only in car mode.
                    if ((setting.isCarLock() && finalLockCar == 129)
                            || (!setting.isCarLock() && finalLockCar == 0) || finalLockCar == -1) {
                        // lock state already matches the setting or is unknown
                    } else if (finalIsCarMode) {
                        if (setting.isCarLock()) {
                            setValue(OPDE.LOCK_CAR, 129);
                        } else {
                            setValue(OPDE.LOCK_CAR, 0);
                        }
                    }
                    return setting;
                })
                .delay(DELAY_WRITE_TIME, TimeUnit.MILLISECONDS)
                .map(setting -> {
                    // In car mode a non-zero no-movement shutdown time that differs from the
                    // default car setting is reset to that default.
                    if (finalIsCarMode) {
                        int defaultShutDownTimeNoMov = App.getInstance().getDefaultCarSetting().getShutDownTimeNoMov();
                        Log.i("LOG>>> setSetting(), defaultShutDownTimeNoMov: " + defaultShutDownTimeNoMov);
                        if (defaultShutDownTimeNoMov != finalShutDownTime && finalShutDownTime != 0) {
                            Log.i("LOG>>> setSetting(), setting.getShutDownTimeNoMov() had set.");
                            setValue(OPDE.SHUTDOWN_TIME_NO_MOV, defaultShutDownTimeNoMov);
                        }
                    }
                    return setting;
                })
                .subscribe(setting -> {
                    isInSettingProcess = false;
                }, throwable -> isInSettingProcess = false);
    }

    @Override
    public void setValue(OPDE opde, int value) {
        // Writes only when the attribute is known with a positive type length; that length decides
        // how many bytes the value takes in the DPW_REQUEST.
        if (checkAttribute(opde)) {
            int typeLength = getAttribute(opde).getTypeLength();
            write(new Protocol(ProtocolTyp.DPW_REQUEST, typeLength)
                    .add(opde)
                    .add(value)
                    .create())
                    .subscribe(responseBytes -> {
                    }, mThrowableAction);
        }
    }

    @Override
    public void setValue(OPDE opde, String value) {
        // No attribute check here; the field length is the string's byte count in the platform
        // charset, which is UTF-8 on Android.
        Log.e("setValue of String, value.getBytes().length: " + value.getBytes().length);
        write(new Protocol(ProtocolTyp.DPW_REQUEST, value.getBytes().length)
                .add(opde)
                .add(value)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    @Override
    public void setValue(OPDE opde, byte[] value) {
        // Like the int variant, the width comes from the stored attribute's type length.
        if (checkAttribute(opde)) {
            int typeLength = getAttribute(opde).getTypeLength();
            write(new Protocol(ProtocolTyp.DPW_REQUEST, typeLength)
                    .add(opde)
                    .add(value)
                    .create())
                    .subscribe(responseBytes -> {
                    }, mThrowableAction);
        }
    }

    @Override
    public void setValue(OPDE opde, long value) {
        // Like the int variant, the width comes from the stored attribute's type length.
        if (checkAttribute(opde)) {
            int typeLength = getAttribute(opde).getTypeLength();

            write(new Protocol(ProtocolTyp.DPW_REQUEST, typeLength).add(opde).add(value).create())
                    .subscribe(responseBytes -> {
                    }, mThrowableAction);
        }
    }

    @Override
    public void setValue(OPDE opde, boolean value) {
        // Booleans always use a one-byte field and skip the attribute check.
        write(new Protocol(ProtocolTyp.DPW_REQUEST, 1)
                .add(opde)
                .add(value)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    @Override
    public void startConnection(RxBleDevice rxBleDevice) {
        // The first device is kept even if a later call passes a different one.
        if (mRxBleDevice == null) {
            mRxBleDevice = rxBleDevice;
        }
        // Any state other than DISCONNECTED means a connection is already being set up or running,
        // so a second start is ignored.
        if (mConnectionState != ConnectionState.DISCONNECTED) {
            Timber.v("start connection is in progress " + getMacAddress());
            return;
        }

        Timber.v("start connection to purifier - MacAddress is " + getMacAddress());

        // Restarts the database queries that cleanConnection ended; the ones still live return at
        // once.
        loadAttributesByDatabase();
        loadRegistration();
        loadSettings();

        createSubscriptionComposite();
        // The state listener is subscribed before the connection is opened, so the transitions
        // caused by establishConnection reach manageConnectionState.
        subscribeToConnectionState();
        subscribeToConnection();
        subscribeToOPDeAttributeChange();
    }

    @Override
    public void startSDCPConnection() {
        Log.i("LOG>>> startSDCPConnection(), processing...");
        // One handshake at a time: a running one is left to finish.
        if (mSubscriptionSDCPConnection != null && !mSubscriptionSDCPConnection.isUnsubscribed()) {
            Timber.v("mSubscriptionSDCPConnection is not unsubscribed");
            return;
        }

        createSubscriptionComposite();

        // Five steps, one second apart: register for notifications, connect, request Bluetooth and
        // main CPU product information, apply the setting, about 5 s in all. Notifications come
        // first so replies to the later requests are received.
        mSubscriptionSDCPConnection = Observable
                .just(null)
                .delay(DELAY_TIME, TimeUnit.MILLISECONDS)
                .map(integer -> {
                    registerToSerialRxNotification();
                    return null;
                })
                .delay(DELAY_TIME, TimeUnit.MILLISECONDS)
                .map(integer -> {
                    // Fixed connection parameters; the request is skipped when the SDCP session is
                    // already connected.
                    sendConnectionRequest(1, 8192, 0);
                    return null;
                })
                .delay(DELAY_TIME, TimeUnit.MILLISECONDS)
                .map(integer -> {
                    // Each PINF_RESPONSE is sorted by subsystem in controlRsp.
                    sendRequestBlProductInformation();
                    return null;
                })
                .delay(DELAY_TIME, TimeUnit.MILLISECONDS)
                .map(integer -> {
                    // The main CPU reply supplies the challenge and key bytes needed before
                    // sendRequestPermissionAccess can build a digest.
                    sendRequestCpuProductInformation();
                    return null;
                })
                .delay(DELAY_TIME, TimeUnit.MILLISECONDS)
                .map(integer -> {
                    Log.i("LOG>>> setSetting() called by onSettingItemClicked()");
                    // Applies the chosen setting once the session is up, subject to the guards in
                    // setSetting.
                    setSetting(checkSettingID);
                    return null;
                })
                .subscribe(integer -> {

                }, Throwable::getLocalizedMessage);

        mSubscriptionComposite.add(mSubscriptionSDCPConnection);
    }

    @Override
    public void startUpload(Firmware firmware) {
        // The firmware is stored first because the START_UPLOAD response computes the package
        // count from its bytes.
        mUploadProgress.setFirmware(firmware);

        Subsystem subsystem = firmware.getSubsystem();

        // Starts the upload; the FWU_RESPONSE with START_UPLOAD makes sendUploadProgress send
        // package 0.
        write(new Protocol(ProtocolTyp.FWU_REQUEST)
                .add(subsystem)
                .add(PhaseID.START_UPLOAD)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    @Override
    public void stopConnection() {
        // Reason 0 is sent for a normal disconnect; nothing is sent when the session is already
        // disconnected.
        sendDisconnectionRequest(0);
    }

    @Override
    public void deniedFirmwareConnection() {
        // Reason 10 is sent here; a DISC_RESPONSE for which isValidReason(10) holds posts a
        // ResponseReasonEventBus.
        sendDisconnectionRequest(10);
    }

    @Override
    public void updateFirmwareAndRestart(Subsystem subsystem) {
        // Asks the purifier to install the uploaded image and restart; its FWU_RESPONSE moves the
        // progress to IN_RESTART.
        write(new Protocol(ProtocolTyp.FWU_REQUEST)
                .add(subsystem)
                .add(PhaseID.UPDATE_FW_AND_RESTART)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    @Override
    public void uploadFirmwarePackage(Subsystem subsystem, int offset, byte[] bytes) {
        // Sends one package with its subsystem and byte offset; the VISW_RESPONSE moves the upload
        // forward in controlRsp.
        write(new Protocol(ProtocolTyp.VISW_REQUEST)
                .add(subsystem)
                .add(offset)
                .add(bytes)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    private boolean checkAttribute(OPDE opde) {
        // A missing attribute or a non-positive type length means the value could not be encoded,
        // so the write is refused.
        OpdeAttribute attribute = getAttribute(opde);

        if (attribute == null) {
            Timber.v("checkAttribute() - attribute object is null. OPDE: " + opde);
            return false;
        }
        int typeLength = attribute.getTypeLength();

        if (typeLength <= 0) {
            Timber.v("checkAttribute() - TypLength is incorrect. TypLength: " + typeLength);
            return false;
        }
        return true;
    }

    /**
     * Runs on an io thread inside the synchronized setToRxByteBuffer, once for each complete and
     * valid frame.
     */
    private void controlRsp(Protocol response) {
        Log.i("LOG>>> controlRsp(), start>>> protocol.getTyp(): " + response.getTyp());
        switch (response.getTyp()) {
            case CONN_RESPONSE:
                // Once the session is up, all attribute definitions are requested.
                mSDCPConnectionState = ConnectionState.CONNECTED;
                readAllDataPointDefinitions();

                Timber.v("CONN_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case DISC_RESPONSE:
                mSDCPConnectionState = ConnectionState.DISCONNECTED;
                Timber.v("DISC_RESPONSE - " + Arrays.toString(response.getData()));

                // Only a disconnect for which isValidReason(10) holds is reported on the event
                // bus; every DISC_RESPONSE ends the connection.
                if (response.isValidReason((byte) 10)) {
                    EventBus.getDefault().post(new ResponseReasonEventBus(response.getReason(), getMacAddress()));
                }
                cleanConnection();

                break;
            case PINF_RESPONSE:
                Timber.v("PINF_RESPONSE - " + Arrays.toString(response.getData()));

                ProductInformation productInformation = new ProductInformation(response.getData());

                // Bluetooth information is only stored and emitted; main CPU information also
                // supplies the challenge and key bytes.
                switch (productInformation.getSubsystem()) {
                    case MAIN_CPU:
                        mAccessChallenge = productInformation.getChallenge();
                        byte[] productInformationBytes = productInformation.getProductInformationBytes();

                        final int productBegin = 4;
                        final int productEnd = productBegin + 8;
                        // Keeps bytes 4 to 11; copyOfRange pads with zeros when the source is
                        // shorter than 12 bytes.
                        mProductInformationBytes = Arrays.copyOfRange(productInformationBytes, productBegin, productEnd);

                        mMainCPUProductInformation = productInformation;
                        mCpuProductInformation.onNext(productInformation);
                        break;
                    case BLUETOOTH:

                        mBLEProductInformation = productInformation;
                        mBlProductInformation.onNext(productInformation);
                        break;
                }
                break;
            case PERM_RESPONSE:
                // The purifier's digest is 32 bytes starting at offset 4, so the response needs at
                // least 36 data bytes or the copy throws.
                final int DIGEST_OFFSET = 0x04;
                final int DIGEST_SIZE = 32;
                byte[] receivedDigest = new byte[DIGEST_SIZE];
                Encryption enc = Encryption.getInstance();
                System.arraycopy(response.getData(), DIGEST_OFFSET, receivedDigest, 0, DIGEST_SIZE);

                // Expected digest: SHA-256 of the plaintext saved by createAccessDigest, encrypted
                // with the product bytes and cut to 32 bytes. It needs sendRequestPermissionAccess
                // to have run in this session.
                byte[] sha256 = enc.getSHA256(digestPlainText);
                byte[] digestRet = enc.getEncryption(sha256, mProductInformationBytes);
                byte[] expectedDigest = new byte[DIGEST_SIZE];
                System.arraycopy(digestRet, 0, expectedDigest, 0, DIGEST_SIZE);

                Log.i("LOG >> PERM_RESPONSE >> expectedDigest >> " + expectedDigest);
                Log.i("LOG >> PERM_RESPONSE >> data >> " + receivedDigest);
                Log.i("LOG >> PERM_RESPONSE >> compare digest & data >> " + Arrays.equals(expectedDigest, receivedDigest));


                // An exact byte-for-byte match gives PERMITTED; anything else gives DENIED.
                if (Arrays.equals(expectedDigest, receivedDigest)) {
                    mPermissionAccess.onNext(PermissionAccess.PERMITTED);
                } else {
                    mPermissionAccess.onNext(PermissionAccess.DENIED);
                }
                break;
            case DPDR_RESPONSE:
                // Every definition is stored in the database; the database query then re-emits the
                // list to manageAttributesByDatabase.
                OpdeAttribute attribute = mAttributeHelper.readAttribute(response.getData());
                Timber.v("DPDR_RESPONSE - " + attribute.getOpde());


                Log.e("DPDR_RESPONSE - " + attribute.getOpde() + " - value: " + attribute.getValue());

                // The override attribute is stored and feeds the mode-setting stream, but is not
                // counted and not announced on mOPDeItem.
                if (attribute.getOpde() == OPDE.OPERATING_MODE_OVERRIDE) {
                    mDatabase.insertAttributeItem(mMacAddress, attribute);
                    if (attribute.getValue() != null) {
                        modeSettingObservable.onNext((int) attribute.getValue());
                    }
                } else {
                    // The counter tells manageAttributesByDatabase when all requested definitions
                    // have arrived.
                    mReadNumberOfAttributes++;
                    mDatabase.insertAttributeItem(mMacAddress, attribute);
                    mOPDeItem.onNext(attribute);
                }

                // A new operating mode posts a change event and a sticky OK status for listeners
                // on the event bus.
                if (attribute.getOpde() == OPDE.OPERATING_MODE) {
                    int operatingMode = (int) attribute.getValue();
                    Log.i("LOG>>> controlRsp(), operatingMode: " + operatingMode);

                    EventBus.getDefault().post(new PurifierChangeEventBus(true, mMacAddress));
                    EventBus.getDefault().postSticky(new PurifierStatusEventBus(PurifierStatusEventBus.Status.OK));
                }
                break;
            case DPDRA_RESPONSE:
                Timber.v("DPDRA_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case DPR_RESPONSE:
                Timber.v("DPR_RESPONSE - " + Arrays.toString(response.getData()));

                // Item 1 is the attribute index and item 2 its new value bytes; indices that map
                // to no stored attribute are ignored.
                int index = ProtocolHelper.convertByteToInteger(response.getItem(1));
                OpdeAttribute opdeAttribute = getAttribute(mOPDEHelper.getOPDE(index));
                if (opdeAttribute != null) {
                    opdeAttribute.setValueBytes(response.getItem(2));
                    mDatabase.insertAttributeItem(mMacAddress, opdeAttribute);
                    mOPDeItem.onNext(opdeAttribute);
                }
                break;
            case DPRL_RESPONSE:
                Timber.v("DPRL_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case DPW_RESPONSE:
                Timber.v("DPW_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case DPRA_RESPONSE:
                Timber.v("DPRA_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case RST_RESPONSE:
                Timber.v("RST_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case FWU_RESPONSE:
                Timber.v("FWU_RESPONSE - " + Arrays.toString(response.getData()));

                // A zero state means the phase was accepted; item 1 names the subsystem and item 2
                // the phase.
                int state = ProtocolHelper.convertByteToInteger(response.getItem(0));
                if (state == 0) {
                    mUploadProgress.setSubsystem(ProtocolHelper.convertByteToSubsystem(response.getItem(1)));
                    PhaseID phaseID = ProtocolHelper.convertByteToPhaseID(response.getItem(2));

                    switch (phaseID) {
                        case START_UPLOAD:

                            // Integer division, so 1000 bytes gives 7. Sending stops only once
                            // loaded exceeds max, so packages 0 to 7 go out (8 in all), and the
                            // last is read up to byte 1024 with zero padding.
                            int numberOfPackages = Math.round(mUploadProgress.getFirmware().getFileBytes().length / MAXIMAL_UPLOAD_SIZE);

                            // Firmware shorter than one 128-byte package gives 0 packages and
                            // fails right away.
                            if (numberOfPackages == 0) {
                                mUploadProgress.setState(UploadState.FAILED);
                            } else {
                                mUploadProgress.setLoadedPackages(0);
                                mUploadProgress.setMaxPackages(numberOfPackages);
                                mUploadProgress.setState(UploadState.START);
                            }
                            break;
                        case END_UPLOAD:
                            mUploadProgress.setState(UploadState.SUCCESSFUL);
                            break;
                        case UPDATE_FW_AND_RESTART:
                            mUploadProgress.setState(UploadState.IN_RESTART);
                            break;
                    }

                } else {
                    // Any non-zero state fails the upload, whatever the phase.
                    Timber.v("FWU_RESPONSE - state: " + state);
                    mUploadProgress.setState(UploadState.FAILED);
                }
                // sendUploadProgress turns the new state into the next action.
                sendUploadProgress(mUploadProgress);
                break;
            case DFLT_RESPONSE:
                Timber.v("DFLT_RESPONSE - " + Arrays.toString(response.getData()));
                break;
            case VISW_RESPONSE:
                Timber.v("VISW_RESPONSE - " + Arrays.toString(response.getData()));

                int currentState = ProtocolHelper.convertByteToInteger(response.getItem(0));
                // A reply arrived, so the pending timeout for this package is cancelled.
                stopTimeOutCheck();
                // A rejected package fails the upload and resets the counters.
                if (currentState != 0) {
                    timeOutCounter = 0;
                    mUploadProgress.setState(UploadState.FAILED);
                    mUploadProgress.setLoadedPackages(UploadProgress.DEFAULT_PACKAGE_NUMBER);
                    mUploadProgress.setMaxPackages(UploadProgress.DEFAULT_PACKAGE_NUMBER);
                } else {
                    timeOutCounter = 0;
                    mUploadProgress.setLoadedPackages(mUploadProgress.getLoadedPackages() + 1);

                    // Once loaded passes max, every package is sent and END closes the upload;
                    // otherwise IN_PROGRESS sends the package at the new offset.
                    if (mUploadProgress.getMaxPackages() < mUploadProgress.getLoadedPackages()) {
                        mUploadProgress.setState(UploadState.END);
                    } else {
                        mUploadProgress.setState(UploadState.IN_PROGRESS);
                    }
                }
                sendUploadProgress(mUploadProgress);
                break;
            default:
                Timber.v("DEFAULT_RSP" + Arrays.toString(response.getData()));
                break;
        }
    }

    private byte[] createAccessDigest() {
        // An empty array tells sendRequestPermissionAccess to send nothing.
        if (mAccessChallenge == null) {
            Timber.v("createAccessDigest() - mAccessChallenge object is null.");
            return new byte[]{};
        }

        if (mProductInformationBytes == null) {
            Timber.v("createAccessDigest() - mProductInformationBytes object is null.");
            return new byte[]{};
        }

        // Current Unix time in seconds, packed into 4 bytes.
        byte[] time = ProtocolHelper.convertLongToByte(System.currentTimeMillis() / 1000, 4);
        byte[] random = new byte[18];

        // Only the first 10 of the 18 random bytes enter the plaintext.
        new SecureRandom().nextBytes(random);

        // The plaintext is stored in a field because PERM_RESPONSE needs the same bytes to verify
        // the reply.
        digestPlainText = new byte[DIGIST_PLAIN_TEXT_SIZE];
        System.arraycopy(mAccessChallenge, 0, digestPlainText, 0, 10);
        System.arraycopy(time, 0, digestPlainText, 10, 4);
        System.arraycopy(mProductInformationBytes, 0, digestPlainText, 14, 8);
        System.arraycopy(random, 0, digestPlainText, 22, 10);

        byte[] WAC = new Encryption().getEncryption(digestPlainText, mProductInformationBytes);
        // Only 32 bytes are sent; copyOfRange pads with zeros if the encryption result is shorter.
        return Arrays.copyOfRange(WAC, 0, 32);
    }

    private void createDefaultSetting() {
        Log.i("LOG>>> createDefaultSetting(), processing...");
        // Reads the current attribute values; the proximity delay is clamped to the range allowed
        // by Setting.
        int delayTime = Setting.MINIMUM_PROXIMITY_DELAY_TIME;
        // default values
        boolean isCarMode = AppUtils.isCarMode(getAttribute(OPDE.OPERATING_MODE));
        OpdeAttribute proximitySensAttribute = getAttribute(OPDE.PROXIMITY_SENS_EN);
        boolean isProximity;
        if (proximitySensAttribute != null) {
            isProximity = (boolean) proximitySensAttribute.getValue();
        }
        OpdeAttribute shutDownTimeAttribute = getAttribute(OPDE.SHUTDOWN_TIME_PROXIMITY);
        if (shutDownTimeAttribute != null) {
            delayTime = (int) shutDownTimeAttribute.getValue();
            // A stored delay above the maximum becomes the maximum, and one below the minimum
            // becomes the minimum.
            if (delayTime > Setting.MAXIMUM_PROXIMITY_DELAY_TIME) {
                delayTime = Setting.MAXIMUM_PROXIMITY_DELAY_TIME;
            }
            if (delayTime < Setting.MINIMUM_PROXIMITY_DELAY_TIME) {
                delayTime = Setting.MINIMUM_PROXIMITY_DELAY_TIME;
            }
        }
        OpdeAttribute fanSpeedLowAttribute = getAttribute(isCarMode ? OPDE.FAN_SPEED_LOW_CAR : OPDE.FAN_SPEED_LOW);
        int fanLow;
        if (fanSpeedLowAttribute != null) {
            fanLow = (int) fanSpeedLowAttribute.getValue();
        }
        OpdeAttribute fanSpeedMediumAttribute = getAttribute(isCarMode ? OPDE.FAN_SPEED_MEDIUM_CAR : OPDE.FAN_SPEED_MEDIUM);
        int fanMedium;
        if (fanSpeedMediumAttribute != null) {
            fanMedium = (int) fanSpeedMediumAttribute.getValue();
        }
        OpdeAttribute fanSpeedHighAttribute = getAttribute(isCarMode ? OPDE.FAN_SPEED_HIGH_CAR : OPDE.FAN_SPEED_HIGH);
        int fanHigh;
        if (fanSpeedHighAttribute != null) {
            fanHigh = (int) fanSpeedHighAttribute.getValue();
        }
        OpdeAttribute dimmingMinimumAttribute = getAttribute(isCarMode ? OPDE.LED_BRIGHTNESS_MIN_CAR : OPDE.LED_BRIGHTNESS_MIN);
        int dimmingMinimum;
        if (dimmingMinimumAttribute != null) {
            dimmingMinimum = (int) dimmingMinimumAttribute.getValue();
        }
        OpdeAttribute dimmingMaximumAttribute = getAttribute(isCarMode ? OPDE.LED_BRIGHTNESS_MAX_CAR : OPDE.LED_BRIGHTNESS_MAX);
        int dimmingMaximum;
        if (dimmingMaximumAttribute != null) {
            dimmingMaximum = (int) dimmingMaximumAttribute.getValue();
        }
        OpdeAttribute audioVolumeAttribute = getAttribute(isCarMode ? OPDE.SPEAK_VOLUME_CAR : OPDE.SPEAK_VOLUME);
        int audioVolume;
        if (audioVolumeAttribute != null) {
            audioVolume = (int) audioVolumeAttribute.getValue();
        }
        OpdeAttribute carLockAttribute = getAttribute(OPDE.LOCK_CAR);
        int carLock;
        if (carLockAttribute != null) {
            carLock = (int) carLockAttribute.getValue();
        }
        // car settings
        Setting defaultCarSetting = App.getInstance().getDefaultCarSetting();
        Log.i("LOG>>> createDefaultSetting(), defaultCarSetting, asset default: " + defaultCarSetting.toJson());
        // The app's car default is bound to this MAC with the database's default car profile name
        // and stored.
        defaultCarSetting.initDefault(mMacAddress, mDatabase.getDefaultCarProfileName(), true);
        mDatabase.insertSettingItem(defaultCarSetting);
        // desktop settings
        Setting defaultDesktopSetting = App.getInstance().getDefaultDesktopSetting();
        Log.i("LOG>>> createDefaultSetting(), defaultDesktopSetting, asset default: " + defaultDesktopSetting.toPrettyJson());
        // The desktop default gets the same treatment with the default profile name.
        defaultDesktopSetting.initDefault(mMacAddress, mDatabase.getDefaultProfileName(), true);
        mDatabase.insertSettingItem(defaultDesktopSetting);
    }

    private void createSubscriptionComposite() {
        // An unsubscribed CompositeSubscription unsubscribes anything added to it at once, so a
        // new one is made after each teardown.
        if (mSubscriptionComposite != null && !mSubscriptionComposite.isUnsubscribed()) {
            return;
        }
        mSubscriptionComposite = new CompositeSubscription();
    }

    private void loadAttributesByDatabase() {
        // Returns early while the attribute query is still live.
        if (mSubscriptionAttributesDb != null && !mSubscriptionAttributesDb.isUnsubscribed()) {
            Timber.v("loadAttributesByDatabase() - mSubscriptionAttributesDb is not null and unsubscribed.");
            return;
        }

        createSubscriptionComposite();

        // Every emission replaces the attribute list through manageAttributesByDatabase; the query
        // clears its field when it ends.
        mSubscriptionAttributesDb = mDatabase
                .queryAttributeItem("SELECT * FROM purifierAttributeList WHERE macAddress = ?", mMacAddress)
                .doOnUnsubscribe(() -> mSubscriptionAttributesDb = null)
                .subscribe(this::manageAttributesByDatabase, Throwable::getLocalizedMessage);

        mSubscriptionComposite.add(mSubscriptionAttributesDb);
    }

    private void loadRegistration() {
        // Returns early while the registration query is still live or there is no database.
        if (mSubscriptionRegistration != null && !mSubscriptionRegistration.isUnsubscribed()) {
            Timber.v("loadRegistration() - mSubscriptionRegistration is not null and unsubscribed.");
            return;
        }
        if (mDatabase == null) {
            Timber.v("loadRegistration() - mDatabase object is null.");
            return;
        }

        createSubscriptionComposite();

        // Each stored registration goes to setRegistration, which updates the discovery item and
        // the stream.
        mSubscriptionRegistration = mDatabase
                .queryRegistrationItem("SELECT * FROM registrationList WHERE macAddress = ?", mMacAddress)
                .doOnUnsubscribe(() -> mSubscriptionRegistration = null)
                .subscribe(this::setRegistration, Throwable::getLocalizedMessage);

        mSubscriptionComposite.add(mSubscriptionRegistration);
    }

    private void manageAttributesByDatabase(List<OpdeAttribute> opdeAttributeList) {
        // The list is replaced as a whole; the checks below use its size against the expected
        // count.
        mOPDeAttributeList = opdeAttributeList;
        Log.i("LOG>>> manageAttributesByDatabase(), mOPDeAttributeList.size(): " + mOPDeAttributeList.size() + " - mNumberOfAttributes: " + mNumberOfAttributes + " - mFirstConnection: " + mFirstConnection);
        // Only when the stored list holds exactly the expected number of attributes is the current
        // mode settled enough to judge the settings.
        if (mOPDeAttributeList.size() == mNumberOfAttributes) { // all attributes were read form Database successfully
            if (!mFirstConnection) {
                boolean isCarMode = AppUtils.isCarMode(getAttribute(OPDE.OPERATING_MODE));
                Log.i("LOG>>> manageAttributesByDatabase(), isCarMode: " + isCarMode);
                boolean haveSetting = false;
                for (Setting setting : mSettingList) {
                    // A stored setting for this MAC that matches the current car or desktop mode
                    // means the defaults are not needed.
                    if (setting.getMacAddress().equalsIgnoreCase(mMacAddress) && setting.haveOwnSetting(isCarMode)) {  // there was setting in the current mode
                        mFirstConnection = false;
                        haveSetting = true;
                    }
                }
                if (!haveSetting) { // there wasn't setting in the current mode
                    mFirstConnection = true;
                }
            }
            Log.i("LOG>>> manageAttributesByDatabase(), mFirstConnection: " + mFirstConnection);
            // A missing setting for the current mode leads to the two default settings being
            // inserted.
            if (mFirstConnection) {
                createDefaultSetting();
            }
        }

        // The product name is pushed to the discovery item on each database emission, so the list
        // shows it even before a live read.
        OpdeAttribute nameAttribute = getAttribute(OPDE.PRODUCT_NAME);
        if (nameAttribute != null) {
            manageOPDeAttributeChange(nameAttribute);
        }

        Log.i("LOG>>> manageAttributesByDatabase(), mNumberOfAttributes: " + mNumberOfAttributes + " - mReadNumberOfAttributes: " + mReadNumberOfAttributes + " - mFirstConnection: " + mFirstConnection);
        // Once every definition has come back over BLE and the defaults are settled, the checked
        // setting for the current mode becomes checkSettingID; if several match, the last one
        // wins.
        if (mNumberOfAttributes == mReadNumberOfAttributes && !mFirstConnection) {  // all attributes were read form BLE device successfully
            // Reset so this selection runs once per full read.
            mReadNumberOfAttributes = -1;
            boolean isCarMode = AppUtils.isCarMode(getAttribute(OPDE.OPERATING_MODE));
            Log.i("LOG>>> manageAttributesByDatabase(), mSettingList: " + mSettingList);
            for (Setting setting : mSettingList) {
                Log.i("LOG>>> manageAttributesByDatabase(), isCarMode: " + isCarMode);
                Log.i("LOG>>> manageAttributesByDatabase(), setting: " + setting.toJson());
                if (setting.isChecked() && setting.haveOwnSetting(isCarMode)) {
                    checkSettingID = setting.getSettingID();
                }
            }
        }
    }

    private void manageConnectionState(RxBleConnection.RxBleConnectionState connectionState) {
        switch (connectionState) {
            // On CONNECTED the handshake starts only for a bonded device.
            case CONNECTED:
                Timber.v("DEVICE IS CONNECTED");
                setInReach(true);
                setConnectionState(ConnectionState.CONNECTED);
                if (isBonded()) {
                    startSDCPConnection();
                }
                break;
            case CONNECTING:
                // CONNECTING first runs the disconnect cleanup, then replaces its DISCONNECTED
                // state with CONNECTING.
                disconnected();
                Timber.v("DEVICE IS CONNECTING");
                setInReach(false);
                setConnectionState(ConnectionState.CONNECTING);
                break;
            case DISCONNECTED:
                disconnected();
                break;
            case DISCONNECTING:
                Timber.v("DEVICE IS DISCONNECTING");
                setInReach(false);
                setConnectionState(ConnectionState.DISCONNECTING);
                break;
        }
    }

    private void disconnected() {
        // Cleanup for a lost link: publish the state, leave the setting and SDCP sessions, and
        // settle the upload.
        Timber.v("DEVICE IS DISCONNECTED");
        setInReach(false);
        setConnectionState(ConnectionState.DISCONNECTED);

        // Clears the setSetting guard so a later connection can apply settings again.
        isInSettingProcess = false;
        mSDCPConnectionState = ConnectionState.DISCONNECTED;

        // An upload that is running (for example IN_PROGRESS or END) fails here; IN_RESTART and
        // FINISHED are kept, since the purifier drops the link while restarting.
        if (mUploadProgress.getState() != UploadState.NOT_STARTED
                && mUploadProgress.getState() != UploadState.IN_RESTART
                && mUploadProgress.getState() != UploadState.FINISHED) {
            mUploadProgress.setState(UploadState.FAILED);
            sendUploadProgress(mUploadProgress);
        }

        // After a Bluetooth firmware restart the old bond is removed.
        if (mUploadProgress.getState() == UploadState.IN_RESTART &&
                mUploadProgress.getSubsystem() == Subsystem.BLUETOOTH) {
            removeBondKey();
        }

        if (isInProximityMode) {
            BackgroundService.getInstance().showNotificationProximity(false);
        }
    }

    private void manageOPDeAttributeChange(OpdeAttribute attribute) {
        switch (attribute.getOpde()) {
            // A serial number starts a registration lookup.
            case SERIAL_NUMBER:
                checkRegistrationState((String) attribute.getValue());
                break;
            case PRODUCT_NAME:
                mDiscoveryItem.setDeviceName((String) attribute.getValue());
                Log.e("manageOPDeAttributeChange(), product name: " + mDiscoveryItem.getDeviceName());
                sendDiscoveryItem();
                break;
            case PRODUCT_ERROR:
                Log.e("PRODUCT_ERROR: ... " + attribute.getValue());
                // Each set bit adds one error in the order checked below; the list is cleared
                // first so only current errors remain.
                final boolean[] productErrorAttributeBitList = Utils.getBit((int) attribute.getValue());
                mProductError.clear();

                boolean isProductOkay = true;

                if (productErrorAttributeBitList[2]) {
                    Log.e("PRODUCT_ERROR: NO_FILTER_DETECTED");
                    setProductError(ProductError.NO_FILTER_DETECTED);
                    isProductOkay = false;
                }

                if (productErrorAttributeBitList[0]) {
                    Log.e("PRODUCT_ERROR: FAN_OVER_TEMPERATURE");
                    setProductError(ProductError.FAN_OVER_TEMPERATURE);
                    isProductOkay = false;
                }

                if (productErrorAttributeBitList[1]) {
                    Log.e("PRODUCT_ERROR: FAN_BLOCKED");
                    setProductError(ProductError.FAN_BLOCKED);
                    isProductOkay = false;
                }

                if (productErrorAttributeBitList[3]) {
                    Log.e("PRODUCT_ERROR: FAN_STOPPED_OUT_OF_PROXIMITY");
                    setProductError(ProductError.FAN_STOPPED_OUT_OF_PROXIMITY);
                    isProductOkay = false;
                }

                if (productErrorAttributeBitList[4]) {
                    Log.e("PRODUCT_ERROR: FAN_STOPPED_NO_MOVEMENT");
                    setProductError(ProductError.FAN_STOPPED_NO_MOVEMENT);
                    isProductOkay = false;
                }

                if (productErrorAttributeBitList[5]) {
                    Log.e("PRODUCT_ERROR: UNDER_VOLTAGE");
                    setProductError(ProductError.UNDER_VOLTAGE);
                    isProductOkay = false;
                }

                // With no error bit set, OKAY is recorded instead, so the list is never empty
                // here.
                if (isProductOkay) {
                    Log.e("PRODUCT_ERROR: OKAY");
                    setProductError(ProductError.OKAY);
                }

                // The discovery item shows the first entry. With bits 2 and 0 both set, that is
                // NO_FILTER_DETECTED.
                mDiscoveryItem.setProductError(mProductError.get(0));
                sendDiscoveryItem();
                break;
            case FILTER_STATUS:
                // A null value counts as 0. Values 1 to 5 give WARNING, 0 gives ERROR and anything
                // else OKAY, so 3 is a warning and 40 is okay.
                int state = (attribute.getValue() != null) ? (int) attribute.getValue() : 0;

                mDiscoveryItem.setFilterState(state);
                mDiscoveryItem.setFilterStateUnit(attribute.getUnit());
                sendDiscoveryItem();

                if (state <= 5 && state > 0) {
                    setFilterState(FilterState.WARNING);
                } else if (state == 0) {
                    setFilterState(FilterState.ERROR);
                } else {
                    setFilterState(FilterState.OKAY);
                }
                break;
            case AMBIENT_TEMPERATURE:
                mDiscoveryItem.setTemperature((Double) attribute.getValue());
                mDiscoveryItem.setTemperatureUnit(attribute.getUnit());
                sendDiscoveryItem();
                break;
            case AMBIENT_HUMIDITY:
                mDiscoveryItem.setHumidity((Double) attribute.getValue());
                mDiscoveryItem.setHumidityUnit(attribute.getUnit());
                sendDiscoveryItem();
                break;
            case BLE_TX_POWER:
                // Only used for the proximity log line.
                mBleTxPowerRssi = (int) attribute.getValue();
                break;
            case FAN_SPEED_LEVEL:
                mDiscoveryItem.setFanSpeedLevel((int) attribute.getValue());
                sendDiscoveryItem();
                break;
            case OPERATING_MODE:
                mDiscoveryItem.setOperatingMode((int) attribute.getValue());
                sendDiscoveryItem();
                break;
            case LOCK_CAR:
                Log.i("LOG>>> manageConnectionState(), lock car: " + attribute.getValue());
                break;
            case SHUTDOWN_TIME_NO_MOV:
                Log.i("LOG>>> manageConnectionState(), SHUTDOWN_TIME_NO_MOV: " + attribute.getValue());
                break;
        }
    }

    private void manageRegistration(Registration registration) {
        // Without a MAC or database there is nowhere to store the result.
        if (mMacAddress == null) {
            Timber.v("manageRegistration - mMacAddress object is null.");
            return;
        }
        if (mDatabase == null) {
            Timber.v("manageRegistration() - mDatabase object is null.");
            return;
        }

        Log.i("LOG>>> manageRegistration(), registration: " + registration);

        // Stores the registration for this MAC with the flag false.
        mDatabase.insertRegisterItem(mMacAddress, registration, false);
    }

    /**
     * Runs every 200 ms after IN_RESTART. After SUCCESSFUL set max 100 and loaded 0, the tick that
     * takes loaded to 101 (about 20 s) gives FINISHED, as long as both counts exceed
     * DEFAULT_PACKAGE_NUMBER.
     */
    private void manageRestartProgress(Long timer) {
        mUploadProgress.setLoadedPackages(mUploadProgress.getLoadedPackages() + 1);

        if (mUploadProgress.getMaxPackages() < mUploadProgress.getLoadedPackages()
                && mUploadProgress.getMaxPackages() > UploadProgress.DEFAULT_PACKAGE_NUMBER) {

            if (mUploadProgress.getLoadedPackages() > UploadProgress.DEFAULT_PACKAGE_NUMBER) {
                mUploadProgress.setState(UploadState.FINISHED);
            }
        }
        // A copy is sent; for FINISHED, sendUploadProgress stops this ticker and resets the
        // progress.
        sendUploadProgress(mUploadProgress.copy());
    }

    private void manageSettingList(List<Setting> settingList) {

        // No stored settings at all means this is a first connection, so nothing is applied.
        if (settingList.isEmpty()) {
            mFirstConnection = true;
        } else {
            mFirstConnection = false;
            setSettingList(settingList);
            // The override attribute may raise the expected count before the completeness check.
            calculateNumberOfAttribute();
            Log.i("LOG>>> manageSettingList(), mOPDeAttributeList.size(): " + mOPDeAttributeList.size() + " - mNumberOfAttributes: " + mNumberOfAttributes + " - mFirstConnection: " + mFirstConnection);
            // Settings are acted on only once all expected attributes are stored.
            if (mOPDeAttributeList.size() == mNumberOfAttributes && !mFirstConnection) {
                boolean isCarMode = AppUtils.isCarMode(getAttribute(OPDE.OPERATING_MODE));
                Log.i("LOG>>> manageSettingList(), settingList: " + settingList);
                boolean nonAllSettings = true;
                for (Setting setting : settingList) {
                    if (setting.isChecked() && setting.haveOwnSetting(isCarMode)) {
                        // Looks for the setting id that the app recorded as having changed the
                        // purifier's settings, among the checked settings for the current mode.
                        if (((!TextUtils.isEmpty(App.getInstance().getSettingIDThatChangedPurifierSetting())
                                && App.getInstance().getSettingIDThatChangedPurifierSetting().equalsIgnoreCase(setting.getSettingID())))) {
                            nonAllSettings = false;
                            break;
                        }
                    }
                }
                for (Setting setting : settingList) {
                    Log.i("LOG>>> manageSettingList(), isCarMode: " + isCarMode);
                    Log.i("LOG>>> manageSettingList(), setting: " + setting.toJson());
                    if (setting.isChecked() && setting.haveOwnSetting(isCarMode)) {
                        if (nonAllSettings) {
                            Log.i("LOG>>> manageSettingList(), set setting: all");
                        } else {
                            Log.i("LOG>>> manageSettingList(), set setting: not all");
                            // A match is applied once and the app's record is cleared, so the next
                            // emission does not apply it again.
                            if (App.getInstance().getSettingIDThatChangedPurifierSetting().equalsIgnoreCase(setting.getSettingID())) {
                                checkSettingID = setting.getSettingID();
                                Log.i("LOG>>> manageSettingList(), set setting: setting id: " + checkSettingID);
                                setSetting(checkSettingID);
                                App.getInstance().setSettingIDThatChangedPurifierSetting("");
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void manageThrowableInstance(Throwable throwable) {
        // A missing characteristic ends proximity polling and marks the device disconnected and
        // out of reach.
        if (throwable instanceof BleCharacteristicNotFoundException) {
            Timber.v("device exception: [ device name: " + getMacAddress() + " exception: characteristic not found ]");

            stopProximityTimerTrigger();
            setConnectionState(ConnectionState.DISCONNECTED);
            setInReach(false);
        } else if (throwable instanceof MissingBackpressureException) {
            Timber.v("device exception: [ device name: " + getMacAddress() + " exception: missing back pressure ]");

            unsubscribeToSubscriptionComposite();
        }
    }

    private void manageTimerTrigger(int rssi) {
        // Polled RSSI is acted on only while connected; a disconnected device instead hides the
        // notification and is cleaned up.
        switch (mConnectionState) {
            case DISCONNECTED:
                BackgroundService.getInstance().showNotificationProximity(false);
                cleanConnection();
                break;
            case CONNECTED:
                Timber.v("proximity mode: trigger value [rssi: " + mBleTxPowerRssi + " " + rssi + "]");

                // Readings below -90 count toward the threshold. With the threshold 5 the sixth
                // weak reading in a row sets PROXIMITY_OUT_OF_RANGE, and any stronger reading
                // clears it.
                if (rssi < -90) {

                    mTriggerCount++;
                    if (mTriggerCount > mTriggerNumber) {
                        BackgroundService.getInstance().showNotificationProximity(false);
                        setValue(OPDE.PROXIMITY_OUT_OF_RANGE, true);
                    }

                } else {
                    mTriggerCount = 0;
                    setValue(OPDE.PROXIMITY_OUT_OF_RANGE, false);
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void registerToSerialRxNotification() {
        Log.i("LOG>>>> registerToSerialRxNotification(), processing....");
        // Notifications need an open connection; without one this handshake step does nothing.
        if (mConnection == null) {
            Timber.v("registerToSerialRxNotification: mConnection is null");
            return;
        }

        if (mSubscriptionToSerialRxNotification != null && !mSubscriptionToSerialRxNotification.isDisposed()) {
            Timber.v("mSubscriptionToSerialRxNotification is not unsubscribed");
            return;
        }

        createSubscriptionComposite();
        Log.i("LOG>>>> registerToSerialRxNotification(), requesting....");
        // setupNotification emits an inner observable of values, which flatMap unwraps; each chunk
        // goes to setToRxByteBuffer on an io thread. This stream is disposed directly in
        // unsubscribeToSubscriptionComposite, not through the composite.
        mSubscriptionToSerialRxNotification = mConnection
                .setupNotification(UUID_SERIAL_RX_DATA)
                .doOnDispose(() -> mSubscriptionToSerialRxNotification = null)
                .observeOn(Schedulers.io())
                .doOnNext(notificationObservable -> {
                })
                .flatMap(notificationObservable -> notificationObservable)
                .observeOn(Schedulers.io())
                .subscribe(this::setToRxByteBuffer, mThrowableActionConsumer);
    }

    /**
     * Removes the bond of the BLE device via reflection. Used after a BLE firmware update.
     */
    private void removeBondKey() {
        if (mRxBleDevice == null) {
            Timber.v("RemoveBondKey() - mRxBleDevice object is null.");
            return;
        }

        try {

            BluetoothDevice bluetoothDevice = mRxBleDevice.getBluetoothDevice();
            // removeBond is looked up and called by reflection; any failure is only logged.
            Method m = bluetoothDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(bluetoothDevice, (Object[]) null);

            Timber.v("BondingState" + bluetoothDevice.getBondState());
        } catch (Exception e) {
            Timber.v(e.getMessage());
        }

    }

    private void sendConnectionRequest(int speedMode, int maximumTxPowerRssi, int rangeMode) {
        Log.i("LOG>>> sendConnectionRequest(), mSDCPConnectionState: " + mSDCPConnectionState);
        // A connected session needs no second request.
        if (mSDCPConnectionState == ConnectionState.CONNECTED) {
            return;
        }

        // The request ends with the current Unix time in seconds.
        write(new Protocol(ProtocolTyp.CONN_REQUEST)
                .add(speedMode)
                .add(maximumTxPowerRssi)
                .add(rangeMode)
                .add(System.currentTimeMillis() / 1000)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    private void sendDisconnectionRequest(int reason) {
        // With no session there is nothing to close.
        if (mSDCPConnectionState == ConnectionState.DISCONNECTED) {
            return;
        }

        write(new Protocol(ProtocolTyp.DISC_REQUEST)
                .add(reason)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    private void sendDiscoveryItem() {
        // A copy is sent, so later changes to the shared mutable item do not change what listeners
        // already received.
        mListItem.onNext(mDiscoveryItem.copy());
    }

    private void sendRequestBlProductInformation() {
        write(new Protocol(ProtocolTyp.PINF_REQUEST)
                .add(Subsystem.BLUETOOTH)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    private void sendRequestCpuProductInformation() {
        write(new Protocol(ProtocolTyp.PINF_REQUEST)
                .add(Subsystem.MAIN_CPU)
                .create())
                .subscribe(responseBytes -> {
                }, mThrowableAction);
    }

    private void sendUploadProgress(UploadProgress uploadProgress) {


        UploadState uploadState = uploadProgress.getState();

        Timber.d("Upload state: " + uploadState);

        // Listeners get a copy before the state's action runs.
        mItemUploadProgress.onNext(uploadProgress.copy());

        switch (uploadState) {
            // START clears the product information and falls through to send package 0 like
            // IN_PROGRESS.
            case START:
                removeProductInformation();
                break;
            case IN_PROGRESS:
                break;
            case END:
                endUpload(uploadProgress.getFirmware().getSubsystem());
                return;
            case SUCCESSFUL:

                // reset the progress
                mUploadProgress.setMaxPackages(100);
                mUploadProgress.setLoadedPackages(0);

                updateFirmwareAndRestart(uploadProgress.getFirmware().getSubsystem());
                return;
            case IN_RESTART:
                // For a Bluetooth update, preferences and an event record that the restart has
                // begun.
                if (new AppPreferences(App.getInstance()).isBleUpdate()) {
                    new AppPreferences(App.getInstance()).setBleUpdatedInSilent(true);
                    EventBus.getDefault().post(new UploadEventBus(uploadState));
                }

                // No package replies are expected during the restart; a ticker moves the progress
                // forward instead.
                stopTimeOutCheck();
                startRestartProgress();

                mDiscoveryItem.setUploadState(uploadState);
                sendDiscoveryItem();
                return;
            case FAILED:
                // FAILED resets the progress at once; the discovery item still shows FAILED.
                resetUploadProgress();

                mDiscoveryItem.setUploadState(uploadState);
                sendDiscoveryItem();
                return;
            case FINISHED:
                stopRestartProgress();

                mDiscoveryItem.setUploadState(uploadState);
                sendDiscoveryItem();

                resetUploadProgress();
                return;
            default:
                mDiscoveryItem.setUploadState(uploadState);
                sendDiscoveryItem();
                return;
        }

        mDiscoveryItem.setUploadState(uploadState);
        sendDiscoveryItem();

        Subsystem subsystem = uploadProgress.getFirmware().getSubsystem();
        // The offset comes from the packages already loaded: loaded 3 sends bytes 384 to 511.
        int offset = uploadProgress.getLoadedPackages() * MAXIMAL_UPLOAD_SIZE;
        byte[] data = Arrays.copyOfRange(uploadProgress.getFirmware().getFileBytes(), offset, offset + MAXIMAL_UPLOAD_SIZE);

        // The timeout is armed before sending, so a lost reply leads to the same package being
        // sent again.
        startTimeOutCheck();
        uploadFirmwarePackage(subsystem, offset, data);
    }

    private void setConnectionState(ConnectionState connectionState) {
        mConnectionState = connectionState;
        mConnectionStateItem.onNext(connectionState);
    }

    private void setFilterState(FilterState filterState) {
        // Unchanged states are not emitted again.
        if (mFilterState == filterState) {
            return;
        }
        mFilterState = filterState;
        mFilterStateItem.onNext(filterState);
    }

    private void setProductError(ProductError productError) {
        // Each error is emitted only once per evaluation, since manageOPDeAttributeChange clears
        // the list first.
        if (mProductError.contains(productError)) {
            return;
        }
        mProductError.add(productError);
        mProductErrorItem.onNext(productError);
    }

    private void setSettingList(List<Setting> settingList) {
        // Stores and publishes the list together.
        mSettingList = settingList;
        mSettingListItem.onNext(settingList);
    }

    /**
     * Collects the received notification chunks until a complete protocol frame is available.
     */
    private synchronized void setToRxByteBuffer(byte[] value) {
        Log.i("LOG>>> registerToSerialRxNotification(), Success Register Rx Notification...");
        // Empty chunks carry nothing and are ignored.
        if (value == null || value.length == 0) {
            Timber.v("setToRxByteBuffer() - received notification is empty.");
            return;
        }
        // A buffer that is already full holds the last frame, so this chunk starts a new one.
        if (mRxByteBuffer != null && mRxByteBuffer.length == mPositionByteBuffer) {
            mRxByteBuffer = null;
            mPositionByteBuffer = 0;
        }

        // do importing to RxByteBuffer
        if (mRxByteBuffer == null) {
            // The byte at index 2 goes first and the byte at index 1 second. A length of 17 gives
            // a 20-byte frame, which fits in one notification.
            byte[] sizeBytes = new byte[2];
            final int SIZE_LOW_BYTE_INDEX = 1;
            final int SIZE_HIGH_BYTE_INDEX = 2;
            // A first chunk needs at least three bytes for the header.
            if (value.length <= SIZE_HIGH_BYTE_INDEX) {
                Timber.v("setToRxByteBuffer() - notification is too short for a frame header. length: " + value.length);
                return;
            }
            sizeBytes[1] = value[SIZE_LOW_BYTE_INDEX];
            sizeBytes[0] = value[SIZE_HIGH_BYTE_INDEX];

            int frameSize = ProtocolHelper.convertByteToInteger(sizeBytes) + HEADER_SIZE;
            // Only a negative converted length can fall below the header size; such a chunk is
            // dropped.
            if (frameSize < HEADER_SIZE) {
                Timber.v("setToRxByteBuffer() - frame size is incorrect. frameSize: " + frameSize);
                return;
            }
            mRxByteBuffer = new byte[frameSize];
        }
        // A chunk larger than the space left throws the partial frame away.
        if (value.length > mRxByteBuffer.length - mPositionByteBuffer) {
            Timber.v("setToRxByteBuffer() - notification exceeds the announced frame size. length: " + value.length);
            mRxByteBuffer = null;
            mPositionByteBuffer = 0;
            return;
        }
        System.arraycopy(value, 0, mRxByteBuffer, mPositionByteBuffer, value.length);
        mPositionByteBuffer += value.length;

        // full message was received, now we have to parse it
        if (mRxByteBuffer.length == mPositionByteBuffer) {
            Protocol protocol = new Protocol(mRxByteBuffer);

            if (protocol.isValid()) {
                controlRsp(protocol);
            }
        }
    }

    private void startProximityTimerTrigger() {
        OpdeAttribute attribute = getAttribute(OPDE.SHUTDOWN_TIME_PROXIMITY);

        if (attribute == null) {
            Timber.v("startProximityTimerTrigger() - attribute object is null.");
            return;
        }

        // A shutdown time of 0 means there is no period to poll, so polling is not started.
        int shutDownTimeProx = (int) attribute.getValue();

        if (shutDownTimeProx == 0) {
            Timber.v("startProximityTimerTrigger() - shutDownTimeProx object equal to 0.");
            return;
        }

        // Example: a 60 s shutdown time polls every 12 s with a threshold of 5.
        final int triggerSecond = (int) (shutDownTimeProx * TRIGGER_SIZE);
        mTriggerNumber = 1 / TRIGGER_SIZE;

        // The threshold is updated even when polling is already running; the running interval is
        // kept.
        if (mSubscriptionTimerTrigger != null && !mSubscriptionTimerTrigger.isUnsubscribed()) {
            Timber.v("mSubscriptionTimerTrigger is not unsubscribed");
            return;
        }

        mSubscriptionTimerTrigger = Observable
                .interval(triggerSecond, TimeUnit.SECONDS)
                .doOnUnsubscribe(() -> mSubscriptionTimerTrigger = null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(interval -> {
                    //noinspection ConstantConditions
                    if (mConnection != null) {
                        // RxAndroidBle returns an RxJava 2 Single, converted here into the RxJava
                        // 1 chain.
                        return RxJavaInterop
                                .toV1Single(mConnection.readRssi())
                                .toObservable();
                    } else {
                        // Without a connection the reading is taken as -100, so it counts as weak.
                        return Observable.just(-100);
                    }
                })
                .subscribe(this::manageTimerTrigger, Throwable::getLocalizedMessage);
    }

    private void startRestartProgress() {
        // Only one restart ticker runs at a time.
        if (mSubscriptionRestart != null && !mSubscriptionRestart.isUnsubscribed()) {
            Timber.v("mSubscriptionRestart is not unsubscribed");
            return;
        }
        // 200 ms ticks on the io scheduler; this stream is not in the composite, so only
        // stopRestartProgress or remove ends it.
        mSubscriptionRestart = Observable
                .interval(DELAY_TIME / 5, TimeUnit.MILLISECONDS, rx.schedulers.Schedulers.io())
                .doOnUnsubscribe(() -> mSubscriptionRestart = null)
                .map(l -> l)
                .subscribe(this::manageRestartProgress, Throwable::getLocalizedMessage);
    }

    private void startTimeOutCheck() {
        // Only one timeout is pending at a time.
        if (mSubscriptionTimeOut != null && !mSubscriptionTimeOut.isUnsubscribed()) {
            Timber.v("startTimeOutCheck() - mSubscriptionTimeOut is not null and unsubscribed.");
            return;
        }

        createSubscriptionComposite();

        // One-shot 15 s timer. The first and second firings resend the current package through
        // sendUploadProgress, and the third (counter 3 > 2) fails the upload.
        mSubscriptionTimeOut = Observable
                .just(null)
                .delay(TIMEOUT_TIME, TimeUnit.SECONDS)
                .subscribe(empty -> {
                    // The firing timeout is ended first, so the resend below starts a new one.
                    stopTimeOutCheck();
                    // The counter is incremented before the comparison, so it reads 1, 2 and then
                    // 3 on successive firings.
                    if (++timeOutCounter > timeOutMaximumSize) {
                        Timber.v("Update timeout: timeOutCounter (" + timeOutCounter + ") > timeOutMaximumSize (" + timeOutMaximumSize + ")");
                        mUploadProgress.setState(UploadState.FAILED);
                        mUploadProgress.setLoadedPackages(UploadProgress.DEFAULT_PACKAGE_NUMBER);
                        mUploadProgress.setMaxPackages(UploadProgress.DEFAULT_PACKAGE_NUMBER);
                        sendUploadProgress(mUploadProgress);
                    } else {
                        Timber.v("Update timeout: timeOutCounter = " + timeOutCounter);
                        sendUploadProgress(mUploadProgress);
                    }
                }, Throwable::printStackTrace);

        mSubscriptionComposite.add(mSubscriptionTimeOut);
    }

    private void stopProximityTimerTrigger() {
        if (mSubscriptionTimerTrigger != null) {
            mSubscriptionTimerTrigger.unsubscribe();
        }
    }

    private void stopRestartProgress() {
        if (mSubscriptionRestart != null) {
            mSubscriptionRestart.unsubscribe();
        }
    }

    /**
     * The field is cleared here as well, so startTimeOutCheck can arm a new timer at once.
     */
    private void stopTimeOutCheck() {
        if (mSubscriptionTimeOut != null) {
            mSubscriptionTimeOut.unsubscribe();
            mSubscriptionTimeOut = null;
        }
    }

    private void subscribeToConnection() {
        if (mSubscriptionConnection != null && !mSubscriptionConnection.isDisposed()) {
            Timber.v("mSubscriptionConnection is not unsubscribed");
            return;
        }

        createSubscriptionComposite();

        // establishConnection(false) connects directly instead of waiting for the device to
        // appear.
        mSubscriptionConnection = mRxBleDevice
                .establishConnection(false)
                .doOnDispose(() -> mSubscriptionConnection = null)
                .subscribe(rxBleConnection -> {
                    // The connection is stored when it opens; write() and the RSSI polling read
                    // it.
                    if (rxBleConnection != null) {
                        mConnection = rxBleConnection;
                    }
                }, mThrowableActionConsumer);
    }

    private void subscribeToConnectionState() {
        if (mSubscriptionConnectionState != null && !mSubscriptionConnectionState.isDisposed()) {
            Timber.v("mSubscriptionConnectionState is not unsubscribed");
            return;
        }

        createSubscriptionComposite();

        // Each BLE link change drives manageConnectionState.
        mSubscriptionConnectionState = mRxBleDevice
                .observeConnectionStateChanges()
                .doOnDispose(() -> mSubscriptionConnectionState = null)
                .subscribe(this::manageConnectionState, Throwable::getLocalizedMessage);
    }

    private void subscribeToOPDeAttributeChange() {
        // One listener at a time for attribute changes.
        if (mSubscriptionOPDeChanges != null && !mSubscriptionOPDeChanges.isUnsubscribed()) {
            return;
        }

        createSubscriptionComposite();

        // Every attribute read or change emitted on mOPDeItem updates the discovery item, errors
        // or filter state in manageOPDeAttributeChange.
        mSubscriptionOPDeChanges = getOPDeAttributeChange()
                .doOnUnsubscribe(() -> mSubscriptionOPDeChanges = null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::manageOPDeAttributeChange, (Throwable throwable) -> {
                    manageThrowableInstance(throwable);
                });

        mSubscriptionComposite.add(mSubscriptionOPDeChanges);
    }

    private void unsubscribeToSubscriptionComposite() {
        if (mSubscriptionComposite != null) {
            // Ends every stream held by the composite and drops the composite, so the next
            // createSubscriptionComposite call builds a new one.
            mSubscriptionComposite.unsubscribe();
            mSubscriptionComposite = null;
        }
        // The RxJava 2 streams are not in the composite and are disposed one by one.
        if (mSubscriptionToSerialRxNotification != null && !mSubscriptionToSerialRxNotification.isDisposed()) {
            mSubscriptionToSerialRxNotification.dispose();
        }
        if (mSubscriptionConnection != null && !mSubscriptionConnection.isDisposed()) {
            mSubscriptionConnection.dispose();
        }
        if (mSubscriptionConnectionState != null && !mSubscriptionConnectionState.isDisposed()) {
            mSubscriptionConnectionState.dispose();
        }

        // Finally stops polling and publishes the device as disconnected and out of reach.
        stopProximityTimerTrigger();
        setConnectionState(ConnectionState.DISCONNECTED);
        setInReach(false);
    }

    @SuppressWarnings("deprecation")
    private Observable<byte[]> write(byte[] bytes) {
        // Fragmented the byte to (MaxPackageSize = 20) because of the BLE connection.
        // Without a connection the write becomes an empty observable. The caller's subscriber
        // completes with no error and the request is lost.
        if (mConnection == null) {
            Timber.v("write() -  mConnection object is null.");
            return Observable.empty();
        }

        // The long write splits the bytes into 20-byte batches on the TX characteristic; the
        // RxJava 2 Flowable is turned into an RxJava 1 Observable with DROP backpressure.
        return RxJavaInterop.toV1Observable(mConnection
                .createNewLongWriteBuilder()
                .setCharacteristicUuid(UUID_SERIAL_TX_DATA)
                .setMaxBatchSize(MAX_SENDING_SIZE)
                .setBytes(bytes)
                .build(), BackpressureStrategy.DROP);
    }

    private void calculateNumberOfAttribute() {
        // Adds one to the expected count for the override attribute once it is stored, never going
        // above the helper's total.
        if (getAttribute(OPDE.OPERATING_MODE_OVERRIDE) != null && mNumberOfAttributes < mOPDEHelper.getTotalNumberOfAttributes()) {
            mNumberOfAttributes++;
        }
    }

}
