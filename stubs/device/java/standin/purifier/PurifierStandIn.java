/*
 * Stand-in for the air purifier, a Bluetooth LE device we do not have, played over Robolectric's shadows.
 */
package standin.purifier;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.grandcentrix.iqairatem.protocol.Encryption;
import net.grandcentrix.iqairatem.protocol.Protocol;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.OpdeAttribute;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.PhaseID;
import net.grandcentrix.iqairatem.purifier.enums.ProtocolTyp;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the air purifier itself: a Bluetooth LE device that advertises under its name and
 * MAC address, serves the GATT service with the RX (notify) and TX (write) characteristics that
 * PurifierImpl uses, and answers the app's requests in the app's frame format (Protocol): CONN,
 * DISC, PINF for both subsystems (with a new challenge each time), PERM (the digest checked and
 * answered with Encryption, as the app computes it), DPDR for each data point, DPW (stored, then
 * reported back with DPR), FWU and VISW (firmware upload, install and restart); it accepts
 * pairing (createBond). It plays the radio through Robolectric's Bluetooth shadows, so the app's
 * PurifierManagerImpl, RxAndroidBle and PurifierImpl run unchanged. Call Phone.prepare first.
 * <pre>
 *   PurifierStandIn purifier = new PurifierStandIn("Living room", "C0:FF:EE:00:00:01");
 *   purifier.setInRange(true);                       // advertises; the app finds and connects it
 *   purifier.setAttribute(OPDE.FAN_SPEED_LEVEL, 3);  // the purifier reports a new value
 *   purifier.getAttribute(OPDE.SPEAK_VOLUME);        // what the app wrote (Integer, Boolean, ..)
 *   purifier.setProductError(1 << 2);                // product error bits (see ProductError)
 *   purifier.setFirmwareVersion(Subsystem.MAIN_CPU, 6.0);
 *   purifier.setRefuseFirmwarePackages(true);        // each VISW package is refused
 *   purifier.setInRange(false);                      // link dropped, no longer advertised
 * </pre>
 * Firmware versions start at those of the images shipped with the app, so none is offered. An
 * uploaded image that starts with "FW", the subsystem code and the version in hundredths (2 bytes)
 * is installed under that version on UPDATE_FW_AND_RESTART; the purifier then restarts: the link
 * drops and it advertises again RESTART_MILLIS later.
 */
public class PurifierStandIn {

    public static final UUID UUID_SERIAL_RX_DATA = UUID.fromString("6F5E9F58-ED60-47A2-BBE4-EC93545B94B6");
    public static final UUID UUID_SERIAL_TX_DATA = UUID.fromString("55340670-4E1C-471A-BD05-1891775A1F64");
    private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final long RESTART_MILLIS = 2000;
    /**
     * 20 bytes is the notification payload of an LE link at the default MTU. send always uses this
     * size and never follows onMtuChanged, which Android would allow to raise the payload.
     */
    private static final int NOTIFICATION_SIZE = 20;
    private static final byte OK = 0;
    private static final byte REFUSED = 1;

    /** A data point: its definition and value bytes. */
    private static class DataPoint {
        final int dataType;
        final int typeLength;
        final String unit;
        final int minimum;
        final int maximum;
        byte[] value;

        DataPoint(int dataType, int typeLength, String unit, int minimum, int maximum) {
            this.dataType = dataType;
            this.typeLength = typeLength;
            this.unit = unit;
            this.minimum = minimum;
            this.maximum = maximum;
        }

        Object decode() {
            return new OpdeAttribute(null, dataType, typeLength, unit, minimum, maximum, value).getValue();
        }
    }

    private final String name;
    private final String macAddress;
    private final BluetoothDevice device;
    private final byte[] productKey;
    private final Map<OPDE, DataPoint> dataPoints = new EnumMap<>(OPDE.class);
    private final Map<Subsystem, Integer> firmwareHundredths = new EnumMap<>(Subsystem.class);
    private final Map<Subsystem, byte[]> uploads = new HashMap<>();
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic rx;
    private final BluetoothGattCharacteristic tx;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "purifier stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private ScanResult advertisement;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean inRange;
    private boolean sessionOpen;
    private boolean refuseFirmwarePackages;
    private int rssi = -50;
    private byte[] challenge = new byte[10];
    private byte[] frame;
    private int framePosition;

    public PurifierStandIn(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
        this.productKey = Arrays.copyOf(sha256(macAddress.getBytes(StandardCharsets.UTF_8)), 8);

        service = new BluetoothGattService(PurifierManagerImpl.UUID_SERIAL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(UUID_SERIAL_RX_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(UUID_CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(UUID_SERIAL_TX_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);

        firmwareHundredths.put(Subsystem.MAIN_CPU, 630);
        firmwareHundredths.put(Subsystem.BLUETOOTH, 320);
        define();

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    private void define() {
        int s = OpdeAttribute.TYPE_STRING, i = OpdeAttribute.TYPE_INTEGER, b = OpdeAttribute.TYPE_BOOLEAN, d = OpdeAttribute.TYPE_DECIMAL;
        point(OPDE.PRODUCT_NAME, s, 20, "", 0, 0, name);
        point(OPDE.SERIAL_NUMBER, s, 16, "", 0, 0, "SN-2024-0001");
        point(OPDE.HARDWARE_VERSION, d, 2, "", 0, 10000, 1.0);
        point(OPDE.APPLICATION_FIRMWARE_VERSION, d, 2, "", 0, 10000, firmwareHundredths.get(Subsystem.MAIN_CPU) / 100.0);
        point(OPDE.BLUETOOTH_FIRMWARE_VERSION, d, 2, "", 0, 10000, firmwareHundredths.get(Subsystem.BLUETOOTH) / 100.0);
        point(OPDE.PURIFIER_COLOR, i, 4, "", 0, 0xFFFFFF, 0xFFFFFF);
        point(OPDE.OPERATING_MODE, i, 1, "", 1, 2, 1);
        point(OPDE.OPERATING_MODE_OVERRIDE, i, 1, "", 0, 2, 2);
        point(OPDE.PRODUCT_ERROR, i, 1, "", 0, 255, 0);
        point(OPDE.FILTER_STATUS, i, 1, "%", 0, 100, 80);
        point(OPDE.AMBIENT_TEMPERATURE, d, 2, "°C", -40, 85, 21.5);
        point(OPDE.AMBIENT_HUMIDITY, d, 2, "%", 0, 100, 45.0);
        point(OPDE.BLE_TX_POWER, i, 1, "dBm", -127, 20, -59);
        point(OPDE.FAN_SPEED_LEVEL, i, 1, "", 0, 3, 2);
        for (OPDE[] levels : new OPDE[][]{{OPDE.FAN_SPEED_LOW, OPDE.FAN_SPEED_MEDIUM, OPDE.FAN_SPEED_HIGH},
                {OPDE.FAN_SPEED_LOW_CAR, OPDE.FAN_SPEED_MEDIUM_CAR, OPDE.FAN_SPEED_HIGH_CAR}}) {
            point(levels[0], i, 1, "%", 0, 100, 30);
            point(levels[1], i, 1, "%", 0, 100, 60);
            point(levels[2], i, 1, "%", 0, 100, 100);
        }
        for (OPDE opde : new OPDE[]{OPDE.LED_BRIGHTNESS_MIN, OPDE.LED_BRIGHTNESS_MIN_CAR}) {
            point(opde, i, 1, "%", 0, 100, 10);
        }
        for (OPDE opde : new OPDE[]{OPDE.LED_BRIGHTNESS_MAX, OPDE.LED_BRIGHTNESS_MAX_CAR}) {
            point(opde, i, 1, "%", 0, 100, 80);
        }
        point(OPDE.SPEAK_VOLUME, i, 1, "%", 0, 100, 50);
        point(OPDE.SPEAK_VOLUME_CAR, i, 1, "%", 0, 100, 50);
        point(OPDE.PROXIMITY_SENS_EN, b, 1, "", 0, 1, false);
        point(OPDE.PROXIMITY_OUT_OF_RANGE, b, 1, "", 0, 1, false);
        point(OPDE.SHUTDOWN_TIME_PROXIMITY, i, 2, "s", 10, 600, 60);
        point(OPDE.SHUTDOWN_TIME_NO_MOV, i, 2, "s", 0, 3600, 0);
        point(OPDE.LOCK_CAR, i, 1, "", 0, 255, 0);
    }

    private void point(OPDE opde, int dataType, int typeLength, String unit, int minimum, int maximum, Object value) {
        DataPoint point = new DataPoint(dataType, typeLength, unit, minimum, maximum);
        point.value = encode(point, value);
        dataPoints.put(opde, point);
    }

    // ---- what a test or the start command does with the purifier ----

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * In range the purifier advertises and accepts connections; out of range the link drops.
     */
    public synchronized void setInRange(boolean inRange) {
        this.inRange = inRange;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        withdraw(shadowScanner);
        if (inRange) {
            advertisement = new ScanResult(device, advertisingData(), rssi, SystemClock.elapsedRealtimeNanos());
            shadowScanner.addScanResult(advertisement);
            // Robolectric hands earlier results only to scans started later; running scans hear
            // the advertisement here.
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), advertisement)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                }
            }
        } else {
            dropLink();
        }
    }

    private void withdraw(ShadowBluetoothLeScanner shadowScanner) {
        if (advertisement != null) {
            Set<ScanResult> results = ReflectionHelpers.getField(shadowScanner, "scanResults");
            results.remove(advertisement);
            advertisement = null;
        }
    }

    public synchronized boolean isInRange() {
        return inRange;
    }

    /**
     * True while the app holds a GATT link to the purifier.
     */
    public synchronized boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /**
     * True between the app's CONN and DISC requests.
     */
    public synchronized boolean isSessionOpen() {
        return sessionOpen;
    }

    /**
     * The value as the app reads it: Integer, Boolean, String or Double.
     */
    public synchronized Object getAttribute(OPDE opde) {
        return dataPoints.get(opde).decode();
    }

    /**
     * Stores the value and, during a session, reports it to the app.
     */
    public synchronized void setAttribute(OPDE opde, Object value) {
        DataPoint point = dataPoints.get(opde);
        point.value = encode(point, value);
        if (sessionOpen) {
            send(new Protocol(ProtocolTyp.DPR_RESPONSE).add(OK).add(opde).add(point.value));
        }
    }

    public void setSerialNumber(String serialNumber) {
        setAttribute(OPDE.SERIAL_NUMBER, serialNumber);
    }

    /**
     * Bits as PurifierImpl reads them: 0 over temperature, 1 blocked, 2 no filter, 3 out of
     * proximity, 4 no movement, 5 under voltage.
     */
    public void setProductError(int bits) {
        setAttribute(OPDE.PRODUCT_ERROR, bits);
    }

    public synchronized double getFirmwareVersion(Subsystem subsystem) {
        return firmwareHundredths.get(subsystem) / 100.0;
    }

    public synchronized void setFirmwareVersion(Subsystem subsystem, double version) {
        int hundredths = (int) Math.round(version * 100);
        firmwareHundredths.put(subsystem, hundredths);
        dataPoints.get(subsystem == Subsystem.MAIN_CPU ? OPDE.APPLICATION_FIRMWARE_VERSION : OPDE.BLUETOOTH_FIRMWARE_VERSION)
                .value = ProtocolHelper.convertIntegerToByte(hundredths, 2);
    }

    public synchronized void setRefuseFirmwarePackages(boolean refuse) {
        refuseFirmwarePackages = refuse;
    }

    // ---- the radio ----

    private ScanRecord advertisingData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(2);
        data.write(0x01);
        data.write(0x06);
        ByteBuffer uuid = ByteBuffer.allocate(16);
        uuid.putLong(PurifierManagerImpl.UUID_SERIAL_SERVICE.getMostSignificantBits());
        uuid.putLong(PurifierManagerImpl.UUID_SERIAL_SERVICE.getLeastSignificantBits());
        byte[] uuidBytes = uuid.array();
        data.write(17);
        data.write(0x07);
        for (int index = 15; index >= 0; index--) {
            data.write(uuidBytes[index]);
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        data.write(nameBytes.length + 1);
        data.write(0x09);
        data.write(nameBytes, 0, nameBytes.length);
        return ScanRecord.parseFromBytes(data.toByteArray());
    }

    private static boolean matches(java.util.List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * RxAndroidBle called connectGatt: the GATT object is served by this purifier, which answers
     * the connection while in range.
     */
    private synchronized void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        gatt = newGatt;
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay(newGatt, appCallback));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(rx);
        shadowGatt.setRssi(rssi);
        shadowOf(device).setCreatedBond(true);
        sessionOpen = false;
        frame = null;
        if (inRange) {
            radio.execute(() -> {
                synchronized (this) {
                    if (gatt == newGatt && inRange) {
                        shadowGatt.notifyConnection(macAddress);
                    }
                }
            });
        }
    }

    private synchronized void dropLink() {
        sessionOpen = false;
        frame = null;
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(macAddress);
        }
    }

    /**
     * Passes every GATT event on to the app's callback and takes the app's writes to TX.
     */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGatt relayGatt;
        private final BluetoothGattCallback app;

        Relay(BluetoothGatt relayGatt, BluetoothGattCallback app) {
            this.relayGatt = relayGatt;
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(UUID_SERIAL_TX_DATA)) {
                byte[] chunk = characteristic.getValue().clone();
                radio.execute(() -> receive(relayGatt, chunk));
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int readRssi, int status) {
            app.onReadRemoteRssi(g, readRssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }
    }

    // ---- the purifier's side of the protocol ----

    /**
     * Collects the TX chunks of one request frame (size in bytes 1 and 2, low byte first).
     */
    private synchronized void receive(BluetoothGatt from, byte[] chunk) {
        if (from != gatt) {
            return;
        }
        if (frame == null) {
            if (chunk.length < Protocol.HEADER_SIZE) {
                return;
            }
            frame = new byte[((chunk[1] & 0xFF) | (chunk[2] & 0xFF) << 8) + Protocol.HEADER_SIZE];
            framePosition = 0;
        }
        if (chunk.length > frame.length - framePosition) {
            frame = null;
            return;
        }
        System.arraycopy(chunk, 0, frame, framePosition, chunk.length);
        framePosition += chunk.length;
        if (framePosition == frame.length) {
            Protocol request = new Protocol(frame);
            frame = null;
            if (request.isValid()) {
                answer(request);
            }
        }
    }

    private void answer(Protocol request) {
        switch (request.getTyp()) {
            case CONN_REQUEST:
                sessionOpen = true;
                send(new Protocol(ProtocolTyp.CONN_RESPONSE).add(OK));
                break;
            case DISC_REQUEST:
                sessionOpen = false;
                send(new Protocol(ProtocolTyp.DISC_RESPONSE).add((byte) ProtocolHelper.convertByteToInteger(request.getItem(0))));
                break;
            case PINF_REQUEST:
                answerProductInformation(ProtocolHelper.convertByteToSubsystem(request.getItem(0)));
                break;
            case PERM_REQUEST:
                answerPermission(request.getItem(1));
                break;
            case DPDR_REQUEST:
                answerDefinition(OPDE.fromIndex(ProtocolHelper.convertByteToInteger(request.getItem(0))));
                break;
            case DPW_REQUEST:
                answerWrite(OPDE.fromIndex(ProtocolHelper.convertByteToInteger(request.getItem(0))), request.getItem(1));
                break;
            case FWU_REQUEST:
                answerFirmwareUpdate(ProtocolHelper.convertByteToSubsystem(request.getItem(0)),
                        ProtocolHelper.convertByteToPhaseID(request.getItem(1)));
                break;
            case VISW_REQUEST:
                answerPackage(ProtocolHelper.convertByteToSubsystem(request.getItem(0)),
                        ProtocolHelper.convertByteToInteger(request.getItem(1)), request.getItem(2));
                break;
            default:
                break;
        }
    }

    /**
     * Product information: firmware and hardware version in hundredths, the 8-byte product key;
     * then a fresh 10-byte challenge, the one a MAIN_CPU answer gives being kept for PERM.
     */
    private void answerProductInformation(Subsystem subsystem) {
        if (subsystem == Subsystem.UNIDENTIFIED) {
            return;
        }
        byte[] information = new byte[12];
        System.arraycopy(ProtocolHelper.convertIntegerToByte(firmwareHundredths.get(subsystem), 2), 0, information, 0, 2);
        System.arraycopy(dataPoints.get(OPDE.HARDWARE_VERSION).value, 0, information, 2, 2);
        System.arraycopy(productKey, 0, information, 4, 8);
        byte[] newChallenge = new byte[10];
        new SecureRandom().nextBytes(newChallenge);
        if (subsystem == Subsystem.MAIN_CPU) {
            challenge = newChallenge;
        }
        send(new Protocol(ProtocolTyp.PINF_RESPONSE).add(OK).add(subsystem).add(information).add(newChallenge));
    }

    /**
     * The app's digest is its plain text encrypted with the product key; the plain text must
     * start with the challenge and hold the key at bytes 14 to 21. The answer is SHA-256 of the
     * plain text, encrypted with the key, first 32 bytes.
     */
    private void answerPermission(byte[] digest) {
        byte[] plain = decrypt(Arrays.copyOf(digest, 32));
        boolean valid = Arrays.equals(Arrays.copyOf(plain, 10), challenge)
                && Arrays.equals(Arrays.copyOfRange(plain, 14, 22), productKey);
        Encryption encryption = Encryption.getInstance();
        byte[] answer = Arrays.copyOf(encryption.getEncryption(encryption.getSHA256(plain), productKey), 32);
        if (!valid) {
            answer = new byte[32];
        }
        send(new Protocol(ProtocolTyp.PERM_RESPONSE).add(valid ? OK : REFUSED).add(answer));
    }

    private void answerDefinition(OPDE opde) {
        // The mode setting data point exists from application firmware 6.0 on.
        if (opde == null || (opde == OPDE.OPERATING_MODE_OVERRIDE && firmwareHundredths.get(Subsystem.MAIN_CPU) < 600)) {
            return;
        }
        DataPoint point = dataPoints.get(opde);
        send(new Protocol(ProtocolTyp.DPDR_RESPONSE).add(OK).add(opde)
                .add((byte) point.dataType).add((byte) point.typeLength).add(point.unit)
                .add(point.minimum).add(point.maximum).add(point.value));
    }

    private void answerWrite(OPDE opde, byte[] value) {
        DataPoint point = opde != null ? dataPoints.get(opde) : null;
        if (point == null) {
            send(new Protocol(ProtocolTyp.DPW_RESPONSE).add(REFUSED).add(ProtocolHelper.convertIntegerToByte(0, 2)));
            return;
        }
        // A written value is cut or zero-padded to the point's byte length and stored without any
        // check against its minimum and maximum.
        point.value = Arrays.copyOf(value, point.typeLength);
        send(new Protocol(ProtocolTyp.DPW_RESPONSE).add(OK).add(opde));
        send(new Protocol(ProtocolTyp.DPR_RESPONSE).add(OK).add(opde).add(point.value));
    }

    private void answerFirmwareUpdate(Subsystem subsystem, PhaseID phase) {
        if (phase == null || subsystem == Subsystem.UNIDENTIFIED) {
            return;
        }
        if (phase == PhaseID.START_UPLOAD) {
            uploads.put(subsystem, new byte[0]);
        }
        byte state = phase != PhaseID.START_UPLOAD && !uploads.containsKey(subsystem) ? REFUSED : OK;
        send(new Protocol(ProtocolTyp.FWU_RESPONSE).add(state).add(subsystem).add(phase));
        if (phase == PhaseID.UPDATE_FW_AND_RESTART && state == OK) {
            install(subsystem, uploads.remove(subsystem));
            radio.schedule(this::dropLink, 200, TimeUnit.MILLISECONDS);
            radio.schedule(() -> {
                if (isInRange()) {
                    setInRange(true);
                }
            }, RESTART_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private void answerPackage(Subsystem subsystem, int offset, byte[] data) {
        byte[] image = uploads.get(subsystem);
        if (image == null || refuseFirmwarePackages) {
            send(new Protocol(ProtocolTyp.VISW_RESPONSE).add(REFUSED));
            return;
        }
        image = Arrays.copyOf(image, Math.max(image.length, offset + data.length));
        System.arraycopy(data, 0, image, offset, data.length);
        uploads.put(subsystem, image);
        send(new Protocol(ProtocolTyp.VISW_RESPONSE).add(OK));
    }

    private void install(Subsystem subsystem, byte[] image) {
        if (image.length >= 5 && image[0] == 'F' && image[1] == 'W' && image[2] == subsystem.getCode()) {
            setFirmwareVersion(subsystem, ProtocolHelper.convertByteToInteger(new byte[]{image[3], image[4]}) / 100.0);
        }
    }

    /**
     * Notifies the frame on RX in chunks of 20 bytes, from the radio thread.
     */
    private void send(Protocol response) {
        byte[] bytes = response.create();
        BluetoothGatt target = gatt;
        BluetoothGattCallback callback = appCallback;
        radio.execute(() -> {
            synchronized (this) {
                if (target != gatt || !shadowOf(target).isConnected()) {
                    return;
                }
            }
            for (int offset = 0; offset < bytes.length; offset += NOTIFICATION_SIZE) {
                byte[] chunk = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + NOTIFICATION_SIZE));
                rx.setValue(chunk);
                // As the system does: this form hands on to the older one by default.
                callback.onCharacteristicChanged(target, rx, chunk);
            }
        });
    }

    private static byte[] encode(DataPoint point, Object value) {
        switch (point.dataType) {
            case OpdeAttribute.TYPE_STRING:
                return Arrays.copyOf(((String) value).getBytes(StandardCharsets.UTF_8), point.typeLength);
            case OpdeAttribute.TYPE_BOOLEAN:
                return ProtocolHelper.convertIntegerToByte((Boolean) value ? 1 : 0, point.typeLength);
            case OpdeAttribute.TYPE_DECIMAL:
                return ProtocolHelper.convertIntegerToByte((int) Math.round(((Number) value).doubleValue() * 100), point.typeLength);
            default:
                return ProtocolHelper.convertIntegerToByte(((Number) value).intValue(), point.typeLength);
        }
    }

    private byte[] decrypt(byte[] digest) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(productKey, "DES"));
            return cipher.doFinal(digest);
        } catch (Exception e) {
            return new byte[32];
        }
    }

    private static byte[] sha256(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
