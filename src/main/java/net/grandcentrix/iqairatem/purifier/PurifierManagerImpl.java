package net.grandcentrix.iqairatem.purifier;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import io.reactivex.BackpressureStrategy;
import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.purifier.enums.BluetoothAdapterState;
import net.grandcentrix.iqairatem.util.Util;
import net.grandcentrix.iqairatem.view.discovery.adapter.DiscoveryItem;
import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import timber.log.Timber;

/**
 * The one manager of all purifiers, over the RxAndroidBle client. A scan finds the purifiers by
 * the service they advertise; each one gets a PurifierImpl, which is connected whenever it is
 * seen while not connected. The purifier list and the discovery items that the purifiers publish
 * are emitted on the main thread.
 */
public class PurifierManagerImpl implements PurifierManager {

    /**
     * The service a purifier advertises; it holds the RX and TX characteristics PurifierImpl uses.
     */
    public static final UUID UUID_SERIAL_SERVICE = UUID.fromString("A8C1E5C0-2B3D-4F6E-9A10-7B2C3D4E5F60");

    private static PurifierManagerImpl sInstance;

    private final Context mContext;
    private final RxBleClient mRxBleClient;
    private final Map<String, Purifier> mPurifiers = new LinkedHashMap<>();
    private final BehaviorSubject<List<Purifier>> mPurifierList = BehaviorSubject.create(new ArrayList<>());
    private final Map<String, DiscoveryItem> mDiscoveryItems = new LinkedHashMap<>();
    private final BehaviorSubject<List<DiscoveryItem>> mDiscoveryItemList = BehaviorSubject.create(new ArrayList<>());
    private final BehaviorSubject<BluetoothAdapterState> mBluetoothAdapterState;
    private Subscription mScanSubscription;
    private Subscription mAdapterStateSubscription;
    private boolean mScanRequested = false;
    private boolean mInBackground = false;

    private PurifierManagerImpl(Context context) {
        mContext = context;
        mRxBleClient = RxBleClient.create(context);
        mBluetoothAdapterState = BehaviorSubject.create(toAdapterState(mRxBleClient.getState()));

        PurifierImpl.getDiscoveryItem()
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::manageDiscoveryItem, Throwable::printStackTrace);
    }

    /**
     * One shared instance; the tag names the caller in the log. A null context stands
     * for the app.
     */
    public static synchronized PurifierManagerImpl getInstance(Context context, String tag) {
        Context application = context != null ? context.getApplicationContext() : App.getInstance();
        if (sInstance == null) {
            sInstance = new PurifierManagerImpl(application);
        }
        Timber.v("PurifierManagerImpl used by " + tag);
        return sInstance;
    }

    @Override
    public synchronized void scanSystemForPurifiers() {
        mScanRequested = true;
        if (mScanSubscription != null && !mScanSubscription.isUnsubscribed()) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(UUID_SERIAL_SERVICE))
                .build();
        // A scan that fails (Bluetooth off, no permission) ends here; it is started again when
        // the adapter state becomes READY.
        mScanSubscription = RxJavaInterop
                .toV1Observable(mRxBleClient.scanBleDevices(settings, filter), BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::manageScanResult,
                        throwable -> Timber.v("scan ended: " + throwable.getMessage()));
    }

    @Override
    public synchronized void stopDiscovering() {
        mScanRequested = false;
        if (mScanSubscription != null) {
            mScanSubscription.unsubscribe();
            mScanSubscription = null;
        }
    }

    @Override
    public synchronized void observeBluetoothAdapterState() {
        if (mAdapterStateSubscription != null && !mAdapterStateSubscription.isUnsubscribed()) {
            return;
        }
        mAdapterStateSubscription = RxJavaInterop
                .toV1Observable(mRxBleClient.observeStateChanges().startWith(mRxBleClient.getState()), BackpressureStrategy.LATEST)
                .map(PurifierManagerImpl::toAdapterState)
                .subscribe(this::manageAdapterState, Throwable::printStackTrace);
    }

    @Override
    public synchronized void unsubscribeToServices() {
        if (mAdapterStateSubscription != null) {
            mAdapterStateSubscription.unsubscribe();
            mAdapterStateSubscription = null;
        }
    }

    @Override
    public synchronized void setInBackground(boolean inBackground) {
        mInBackground = inBackground;
        if (!inBackground) {
            return;
        }
        // An upload or proximity mode keeps its connection.
        for (Purifier purifier : mPurifiers.values()) {
            if (purifier.isAbleToStop()) {
                purifier.cleanConnection();
            }
        }
    }

    /**
     * The purifiers found so far; emits the whole list again on every change.
     */
    public Observable<List<Purifier>> getPurifiers() {
        return mPurifierList.asObservable();
    }

    /**
     * The latest discovery item of each purifier found, in the order they were found; a removed
     * purifier's item is dropped.
     */
    public Observable<List<DiscoveryItem>> getDiscoveryItems() {
        return mDiscoveryItemList.asObservable();
    }

    /**
     * The current state first, then each change while observeBluetoothAdapterState runs.
     */
    public Observable<BluetoothAdapterState> getBluetoothAdapterState() {
        return mBluetoothAdapterState.asObservable();
    }

    public BluetoothDevice getBluetoothDevice(String macAddress) {
        if (macAddress == null) {
            return null;
        }
        return mRxBleClient.getBleDevice(macAddress).getBluetoothDevice();
    }

    /**
     * The name the purifier advertises, "" when it has none.
     */
    public String getBluetoothName(String macAddress) {
        if (macAddress == null) {
            return "";
        }
        String name = mRxBleClient.getBleDevice(macAddress).getName();
        return name != null ? name : "";
    }

    /**
     * Bonds with the purifier: emits true once it is bonded (at once when it already is), false
     * when the bond is refused.
     */
    public Observable<Boolean> pairPurifier(String macAddress) {
        BluetoothDevice device = getBluetoothDevice(macAddress);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return Observable.just(true);
        }
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    if (changed != null && macAddress.equals(changed.getAddress()) && state != BluetoothDevice.BOND_BONDING) {
                        emitBondResult(emitter, state);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(receiver, filter);
            }
            emitter.setCancellation(() -> mContext.unregisterReceiver(receiver));
            // Some stacks bond at once and send no broadcast.
            if (!device.createBond() || device.getBondState() != BluetoothDevice.BOND_BONDING) {
                emitBondResult(emitter, device.getBondState());
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Forgets the purifier: its connection is closed, its bond removed, and it leaves the list
     * until a scan finds it again.
     */
    public synchronized void removePurifier(Purifier purifier) {
        if (purifier == null) {
            return;
        }
        purifier.remove(true);
        Util.unpairDevice(getBluetoothDevice(purifier.getMacAddress()));
        if (mPurifiers.remove(purifier.getMacAddress()) != null) {
            mPurifierList.onNext(new ArrayList<>(mPurifiers.values()));
        }
    }

    private static void emitBondResult(Emitter<Boolean> emitter, int bondState) {
        emitter.onNext(bondState == BluetoothDevice.BOND_BONDED);
        emitter.onCompleted();
    }

    private synchronized void manageScanResult(ScanResult scanResult) {
        RxBleDevice device = scanResult.getBleDevice();
        Purifier purifier = mPurifiers.get(device.getMacAddress());
        if (purifier == null) {
            Timber.v("purifier found: " + device.getMacAddress());
            purifier = new PurifierImpl(device.getMacAddress());
            mPurifiers.put(device.getMacAddress(), purifier);
            mPurifierList.onNext(new ArrayList<>(mPurifiers.values()));
        }
        // Ignored while a connection exists or is being made.
        purifier.startConnection(device);
    }

    private synchronized void manageAdapterState(BluetoothAdapterState state) {
        Timber.v("Bluetooth adapter state: " + state);
        mBluetoothAdapterState.onNext(state);
        if (state == BluetoothAdapterState.READY && mScanRequested && !mInBackground) {
            scanSystemForPurifiers();
        }
    }

    private synchronized void manageDiscoveryItem(DiscoveryItem item) {
        // Items of purifiers this manager does not hold (any more) are dropped.
        if (item.getRemove() || !mPurifiers.containsKey(item.getMacAddress())) {
            if (mDiscoveryItems.remove(item.getMacAddress()) == null) {
                return;
            }
        } else {
            mDiscoveryItems.put(item.getMacAddress(), item);
        }
        mDiscoveryItemList.onNext(new ArrayList<>(mDiscoveryItems.values()));
    }

    private static BluetoothAdapterState toAdapterState(RxBleClient.State state) {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return BluetoothAdapterState.NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return BluetoothAdapterState.LOCATION_PERMISSION_NOT_GRANTED;
            case BLUETOOTH_NOT_ENABLED:
                return BluetoothAdapterState.NOT_ENABLED;
            case LOCATION_SERVICES_NOT_ENABLED:
                return BluetoothAdapterState.LOCATION_SERVICES_NOT_ENABLED;
            default:
                return BluetoothAdapterState.READY;
        }
    }
}
