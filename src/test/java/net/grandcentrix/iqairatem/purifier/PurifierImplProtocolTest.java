/*
 * Tests PurifierImpl's BLE protocol handling: handshake, settings, proximity, firmware upload,
 * frame assembly, value decoding and access permission. setUp must install the scheduler hooks
 * before PurifierImpl is built, so that every delay and timer it creates runs on the test
 * scheduler and moves only when a test advances time. A test pushes response frames into
 * notifications, then reads back what the app wrote from writes, decoding each write with
 * Protocol. The static helpers encode definition and value frames in the layout the purifier
 * sends. fakeDevice and proxy stand in for the RxAndroidBle device and connection with dynamic
 * proxies.
 */
package net.grandcentrix.iqairatem.purifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.firmware.Firmware;
import net.grandcentrix.iqairatem.protocol.Encryption;
import net.grandcentrix.iqairatem.protocol.Protocol;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.enums.FilterState;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.PermissionAccess;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;
import net.grandcentrix.iqairatem.purifier.enums.ProtocolTyp;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;
import net.grandcentrix.iqairatem.purifier.enums.UploadState;
import net.grandcentrix.iqairatem.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * PurifierImpl over a scripted BLE link: the test plays the purifier frame by frame (with the
 * app's own Protocol class) and controls how frames are cut into notifications, while a test
 * scheduler runs the handshake's delays.
 */
@RunWith(RobolectricTestRunner.class)
public class PurifierImplProtocolTest {

    private static final String MAC = "AA:BB:CC:00:11:22";
    /**
     * The 12-byte product block of the PINF_RESPONSE in the access test. Its last eight bytes form
     * KEY.
     */
    private static final byte[] PRODUCT = {2, 88, 1, 0, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Eight bytes, the key length DES needs, used below to decrypt the permission request.
     */
    private static final byte[] KEY = Arrays.copyOfRange(PRODUCT, 4, 12);
    private static final byte[] CHALLENGE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * Carries all RxJava 1 computation and IO work, so the handshake's delays, the RSSI timer and
     * the upload timeouts run only during advanceTimeBy.
     */
    private final TestScheduler scheduler = new TestScheduler();
    /**
     * Each onNext is one BLE notification as the app receives it; a frame may be cut across
     * several.
     */
    private final PublishSubject<byte[]> notifications = PublishSubject.create();
    /**
     * A BehaviorSubject keeps the last state, so the app still sees CONNECTED if it subscribes
     * after the state was sent.
     */
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> linkState = BehaviorSubject.create();
    /**
     * Every byte array the app wrote, in order, recorded when the write is subscribed to.
     */
    private final List<byte[]> writes = new ArrayList<>();
    private PurifierImpl purifier;
    /**
     * Returned by every RSSI read; a test lowers it to simulate a purifier moving out of range.
     */
    private int rssi = -50;

    @Before
    public void setUp() {
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        RxJavaHooks.setOnIOScheduler(s -> scheduler);
        // RxJava 2 IO work runs at once on the calling thread, so notifications are handled before
        // onNext returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        // Builds the database singleton with a real context, so the later getInstance(null) call
        // in the proximity test gets this instance.
        Database.getInstance(RuntimeEnvironment.getApplication());

        purifier = new PurifierImpl(MAC);
        purifier.startConnection(fakeDevice());
        linkState.onNext(RxBleConnection.RxBleConnectionState.CONNECTED);
        // The handshake's first step registers the RX notifications.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // Resetting both hook sets keeps the test scheduler out of later test classes.
        purifier.cleanConnection();
        RxJavaHooks.reset();
        RxJavaPlugins.reset();
    }

    @Test
    public void handshakeReadsEveryDefinitionAndCreatesBothDefaultSettings() {
        // The next second of the handshake sends CONN_REQUEST as the first write.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(ProtocolTyp.CONN_REQUEST, new Protocol(writes.get(0)).getTyp());
        writes.clear();
        notifications.onNext(new Protocol(ProtocolTyp.CONN_RESPONSE).add((byte) 0).create());
        // Four more seconds let the handshake send a DPDR_REQUEST for each data point it reads.
        scheduler.advanceTimeBy(4, TimeUnit.SECONDS);

        List<Integer> requested = new ArrayList<>();
        // Iterates over a copy, because answering a request can make the app write more and change
        // writes during the loop.
        for (byte[] write : new ArrayList<>(writes)) {
            Protocol request = new Protocol(write);
            if (request.getTyp() == ProtocolTyp.DPDR_REQUEST) {
                // Item 0 of a definition request is the data point index, answered with that
                // point's definition.
                int index = ProtocolHelper.convertByteToInteger(request.getItem(0));
                requested.add(index);
                notifications.onNext(definitionOf(OPDE.fromIndex(index)));
            }
        }
        for (OPDE opde : OPDE.values()) {
            // OPERATING_MODE_OVERRIDE is the one data point the handshake neither asks for nor
            // stores.
            assertEquals(opde.name(), opde != OPDE.OPERATING_MODE_OVERRIDE, requested.contains(opde.getIndex()));
            assertEquals(opde != OPDE.OPERATING_MODE_OVERRIDE, purifier.getAttribute(opde) != null);
        }
        List<Setting> settings = purifier.getSettingList().toBlocking().first();
        assertEquals(2, settings.size());
        // The handshake creates one default setting per mode: exactly one of the two counts as the
        // car mode's own setting.
        assertTrue(settings.get(0).haveOwnSetting(true) != settings.get(1).haveOwnSetting(true));

        // The handshake's setting step found no setting yet; a later setting run still works.
        writes.clear();
        purifier.setSetting("");
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS);
        // The later run writes the desk default's low fan speed, matching the desk mode the
        // purifier is in.
        assertEquals(ownSetting(false).getFanSpeedLevelLow(), (int) writtenValues().get(OPDE.FAN_SPEED_LOW));
    }

    @Test
    public void settingSequenceWritesTheSettingOfTheCurrentMode() {
        // The handshake's last step applies the setting of the current (desk) mode.
        connectAndDefineAll();
        Setting desk = ownSetting(false);
        Map<OPDE, Integer> written = writtenValues();
        assertEquals(desk.getFanSpeedLevelLow(), (int) written.get(OPDE.FAN_SPEED_LOW));
        assertEquals(desk.getFanSpeedLevelMedium(), (int) written.get(OPDE.FAN_SPEED_MEDIUM));
        assertEquals(desk.getFanSpeedLevelHigh(), (int) written.get(OPDE.FAN_SPEED_HIGH));
        // With audio off, the volume written is 0, not the stored volume.
        assertEquals(desk.isAudio() ? desk.getAudioVolume() : 0, (int) written.get(OPDE.SPEAK_VOLUME));
        assertEquals(desk.getDelayTime(), (int) written.get(OPDE.SHUTDOWN_TIME_PROXIMITY));
        // In desk mode none of the car mode's data points are written.
        assertFalse(written.containsKey(OPDE.FAN_SPEED_LOW_CAR));

        // Reports the operating mode as car mode, so the next setting run writes the car data
        // points.
        notifications.onNext(valueReport(OPDE.OPERATING_MODE, AppUtils.OPERATING_MODE_CAR));
        Setting car = ownSetting(true);
        writes.clear();
        purifier.setSetting(car.getSettingID());
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS);
        written = writtenValues();
        assertEquals(car.getFanSpeedLevelLow(), (int) written.get(OPDE.FAN_SPEED_LOW_CAR));
        assertEquals(car.getFanSpeedLevelHigh(), (int) written.get(OPDE.FAN_SPEED_HIGH_CAR));
        assertEquals(car.isLightning() ? car.getDimmingMaximum() : 0, (int) written.get(OPDE.LED_BRIGHTNESS_MAX_CAR));
        assertEquals(car.isCarLock() ? 129 : 0, (int) written.get(OPDE.LOCK_CAR));
        assertFalse(written.containsKey(OPDE.FAN_SPEED_LOW));
    }

    @Test
    public void proximitySettingNotifiesAndWeakRssiWritesOutOfRange() {
        // A setting stored for MAC before the handshake, which the handshake applies in place of a
        // default, with proximity enabled.
        Database.getInstance(null).insertSettingItem(new Setting(MAC, "Office", true, 60, 20, 50, 80,
                true, 10, 90, true, 30, true, false, AppUtils.MODE_SETTING_AUTO));
        connectAndDefineAll();
        assertEquals(1, (int) writtenValues().get(OPDE.PROXIMITY_SENS_EN));
        // Enabling proximity also posts the notification with the proximity-on text.
        assertEquals(string(R.string.iqa_notification_bluetooth_proximity_state_on), notificationText());

        // The sixth weak reading in a row sets out-of-range.
        rssi = -95;
        for (int reading = 1; reading <= 6; reading++) {
            writes.clear();
            // SHUTDOWN_TIME_PROXIMITY is defined as 60, so one RSSI reading falls in each
            // 12-second step: six steps are 72 seconds.
            scheduler.advanceTimeBy(12, TimeUnit.SECONDS);
            // Runs the work the reading posted to the main thread before writes is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(reading == 6, writtenValues().get(OPDE.PROXIMITY_OUT_OF_RANGE) != null);
        }
        assertEquals(1, (int) writtenValues().get(OPDE.PROXIMITY_OUT_OF_RANGE));
        assertEquals(string(R.string.iqa_notification_bluetooth_proximity_state_off), notificationText());
    }

    @Test
    public void firmwareUploadRunsThroughRestartAndARefusedPackageFails() {
        List<UploadState> states = new ArrayList<>();
        // Records a state only when it differs from the one before, so repeated progress events of
        // one state count once.
        purifier.getUploadProgress().subscribe(progress -> {
            if (states.isEmpty() || states.get(states.size() - 1) != progress.getState()) {
                states.add(progress.getState());
            }
        });
        // 300 bytes make three packages of 128, 128 and 44 bytes, at offsets 0, 128 and 256.
        purifier.startUpload(new Firmware(Subsystem.MAIN_CPU, 7.0, new byte[300]));
        int packages = playUpload(-1);
        // The 21 seconds carry the upload through IN_RESTART to FINISHED and back to NOT_STARTED.
        scheduler.advanceTimeBy(21, TimeUnit.SECONDS);
        assertEquals(3, packages);
        assertEquals(Arrays.asList(UploadState.NOT_STARTED, UploadState.START, UploadState.IN_PROGRESS,
                UploadState.END, UploadState.SUCCESSFUL, UploadState.IN_RESTART, UploadState.FINISHED,
                UploadState.NOT_STARTED), states);

        states.clear();
        writes.clear();
        purifier.startUpload(new Firmware(Subsystem.MAIN_CPU, 7.0, new byte[300]));
        // Package 1 is refused, so only packages 0 and 1 arrive and the upload ends in FAILED.
        assertEquals(2, playUpload(1));
        assertEquals(Arrays.asList(UploadState.START, UploadState.IN_PROGRESS, UploadState.FAILED,
                UploadState.NOT_STARTED), states);

        // Lost acknowledgments: each of the first two timeouts resends the package, the third fails.
        states.clear();
        writes.clear();
        purifier.startUpload(new Firmware(Subsystem.MAIN_CPU, 7.0, new byte[300]));
        Protocol start = new Protocol(writes.get(0));
        // Answers only the start request, echoing its first two items; no package is acknowledged
        // after that.
        notifications.onNext(new Protocol(ProtocolTyp.FWU_RESPONSE).add((byte) 0)
                .add(start.getItem(0)).add(start.getItem(1)).create());
        scheduler.advanceTimeBy(46, TimeUnit.SECONDS);
        int sent = 0;
        for (byte[] write : writes) {
            sent += new Protocol(write).getTyp() == ProtocolTyp.VISW_REQUEST ? 1 : 0;
        }
        // The first send plus two resends.
        assertEquals(3, sent);
        assertEquals(Arrays.asList(UploadState.START, UploadState.FAILED, UploadState.NOT_STARTED), states);
    }

    /**
     * Answers the app's firmware requests until it sends none; the package with the given number
     * (from 0) is refused. Returns the count of packages received.
     */
    private int playUpload(int refused) {
        int packages = 0;
        // writes.size() is read on each pass, so requests the app writes in reaction to an answer
        // are also answered in this loop.
        for (int answered = 0; answered < writes.size(); answered++) {
            Protocol request = new Protocol(writes.get(answered));
            if (request.getTyp() == ProtocolTyp.FWU_REQUEST) {
                notifications.onNext(new Protocol(ProtocolTyp.FWU_RESPONSE).add((byte) 0)
                        .add(request.getItem(0)).add(request.getItem(1)).create());
            } else if (request.getTyp() == ProtocolTyp.VISW_REQUEST) {
                // Item 1 is the package offset: the third package, with packages at 2, must start
                // at 256.
                assertEquals(packages * 128, ProtocolHelper.convertByteToInteger(request.getItem(1)));
                notifications.onNext(new Protocol(ProtocolTyp.VISW_RESPONSE)
                        .add((byte) (packages++ == refused ? 1 : 0)).create());
            }
        }
        return packages;
    }

    @Test
    public void frameSplitOverNotificationsIsJoined() {
        byte[] frame = definition(OPDE.PRODUCT_NAME, OpdeAttribute.TYPE_STRING, 32, "", 0, 0,
                ProtocolHelper.convertStringToByte("Purifier in the kitchen window"));
        // A frame longer than 40 bytes takes three notifications of at most 20 bytes each.
        assertTrue(frame.length > 40);
        notifications.onNext(Arrays.copyOfRange(frame, 0, 20));
        notifications.onNext(Arrays.copyOfRange(frame, 20, 40));
        // Two chunks make a partial frame, so nothing is stored until the last chunk arrives.
        assertNull(purifier.getAttribute(OPDE.PRODUCT_NAME));
        notifications.onNext(Arrays.copyOfRange(frame, 40, frame.length));

        assertEquals("Purifier in the kitchen window", purifier.getAttribute(OPDE.PRODUCT_NAME).getValue());
    }

    @Test
    public void chunkOverrunningItsFrameDropsTheFrame() {
        byte[] frame = integerDefinition(OPDE.FAN_SPEED_LEVEL, 0, 3, 2);
        // One extra byte past the frame's end, so the second chunk overruns the frame it
        // continues.
        byte[] overrun = Arrays.copyOf(frame, frame.length + 1);
        notifications.onNext(Arrays.copyOfRange(overrun, 0, 10));
        notifications.onNext(Arrays.copyOfRange(overrun, 10, overrun.length));
        assertNull(purifier.getAttribute(OPDE.FAN_SPEED_LEVEL));

        // The next notification starts a new frame.
        notifications.onNext(frame);
        assertEquals(2, purifier.getAttribute(OPDE.FAN_SPEED_LEVEL).getValue());
    }

    @Test
    public void productErrorBitsGiveTheirErrors() {
        List<ProductError> errors = new ArrayList<>();
        purifier.getProductError().subscribe(errors::add);

        // 0b100101 sets bits 0, 2 and 5, giving the three errors in ascending bit order after an
        // initial OKAY.
        notifications.onNext(integerDefinition(OPDE.PRODUCT_ERROR, 0, 255, 0b100101));
        assertEquals(Arrays.asList(ProductError.OKAY, ProductError.NO_FILTER_DETECTED,
                ProductError.FAN_OVER_TEMPERATURE, ProductError.UNDER_VOLTAGE), errors);

        errors.clear();
        // 0b011010 sets bits 1, 3 and 4, each of which maps to its own error.
        notifications.onNext(valueReport(OPDE.PRODUCT_ERROR, 0b011010));
        assertEquals(Arrays.asList(ProductError.FAN_BLOCKED, ProductError.FAN_STOPPED_OUT_OF_PROXIMITY,
                ProductError.FAN_STOPPED_NO_MOVEMENT), errors);

        errors.clear();
        notifications.onNext(valueReport(OPDE.PRODUCT_ERROR, 0));
        // A value of 0 gives OKAY alone.
        assertEquals(Arrays.asList(ProductError.OKAY), errors);
    }

    @Test
    public void filterStatusThresholds() {
        // The definition's value of 80 counts as OKAY. The values reported below show where the
        // thresholds fall: 6 is OKAY, 5 down to 1 is WARNING, and 0 is ERROR.
        notifications.onNext(integerDefinition(OPDE.FILTER_STATUS, 0, 100, 80));
        assertEquals(FilterState.OKAY, purifier.getFilterState().toBlocking().first());
        notifications.onNext(valueReport(OPDE.FILTER_STATUS, 5));
        assertEquals(FilterState.WARNING, purifier.getFilterState().toBlocking().first());
        notifications.onNext(valueReport(OPDE.FILTER_STATUS, 1));
        assertEquals(FilterState.WARNING, purifier.getFilterState().toBlocking().first());
        notifications.onNext(valueReport(OPDE.FILTER_STATUS, 0));
        assertEquals(FilterState.ERROR, purifier.getFilterState().toBlocking().first());
        notifications.onNext(valueReport(OPDE.FILTER_STATUS, 6));
        assertEquals(FilterState.OKAY, purifier.getFilterState().toBlocking().first());
    }

    @Test
    public void fanSpeedRaiseWrapsToMinimumAtMaximum() {
        // The definition gives the range 0 to 3, so raising from 2 writes 3, and raising from 3
        // wraps to 0.
        notifications.onNext(integerDefinition(OPDE.FAN_SPEED_LEVEL, 0, 3, 2));
        purifier.raiseFanSpeedLevel();
        assertWrite(OPDE.FAN_SPEED_LEVEL, 3);

        notifications.onNext(valueReport(OPDE.FAN_SPEED_LEVEL, 3));
        purifier.raiseFanSpeedLevel();
        assertWrite(OPDE.FAN_SPEED_LEVEL, 0);
    }

    @Test
    public void accessDigestIsPermittedOnlyForTheMatchingReply() throws Exception {
        // Gives the app PRODUCT and CHALLENGE, from which it builds the permission request.
        notifications.onNext(new Protocol(ProtocolTyp.PINF_RESPONSE).add((byte) 0).add(Subsystem.MAIN_CPU)
                .add(PRODUCT).add(CHALLENGE).create());

        byte[] plain = requestAccess();
        // The plain text starts with the 10-byte challenge and holds KEY at bytes 14 to 21.
        assertArrayEquals(CHALLENGE, Arrays.copyOfRange(plain, 0, 10));
        assertArrayEquals(KEY, Arrays.copyOfRange(plain, 14, 22));
        Encryption encryption = Encryption.getInstance();
        // The expected reply is the first 32 bytes of the SHA-256 digest of the plain text,
        // encrypted with KEY.
        byte[] reply = Arrays.copyOf(encryption.getEncryption(encryption.getSHA256(plain), KEY), 32);
        notifications.onNext(new Protocol(ProtocolTyp.PERM_RESPONSE).add((byte) 0).add(reply).create());
        assertEquals(PermissionAccess.PERMITTED, purifier.getPermissionAccess().toBlocking().first());

        // The reply to an earlier request no longer matches.
        requestAccess();
        notifications.onNext(new Protocol(ProtocolTyp.PERM_RESPONSE).add((byte) 0).add(reply).create());
        assertEquals(PermissionAccess.DENIED, purifier.getPermissionAccess().toBlocking().first());
    }

    /**
     * Sends a permission request and returns its plain text, as the purifier recovers it.
     */
    private byte[] requestAccess() throws Exception {
        // Clears writes, so the permission request is the first write.
        writes.clear();
        purifier.sendRequestPermissionAccess();
        Protocol request = new Protocol(writes.get(0));
        assertEquals(ProtocolTyp.PERM_REQUEST, request.getTyp());
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
        // Item 1 is the encrypted block; DES/ECB/NoPadding with KEY recovers the plain text.
        return cipher.doFinal(request.getItem(1));
    }

    /**
     * Runs the handshake to its end, with every definition given (once, unasked) right after
     * CONN_RESPONSE; the last step applies a setting. Writes start from here.
     */
    private void connectAndDefineAll() {
        // One second sends CONN_REQUEST, as in the first test.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        notifications.onNext(new Protocol(ProtocolTyp.CONN_RESPONSE).add((byte) 0).create());
        for (OPDE opde : OPDE.values()) {
            // Skips points that are already defined, so each definition is sent only once.
            if (opde != OPDE.OPERATING_MODE_OVERRIDE && purifier.getAttribute(opde) == null) {
                notifications.onNext(definitionOf(opde));
            }
        }
        writes.clear();
        // Five seconds let the handshake finish, its setting step included.
        scheduler.advanceTimeBy(5, TimeUnit.SECONDS);
    }

    /**
     * Returns the first stored setting whose haveOwnSetting matches the mode, and fails the test
     * if none does.
     */
    private Setting ownSetting(boolean carMode) {
        for (Setting setting : purifier.getSettingList().toBlocking().first()) {
            if (setting.haveOwnSetting(carMode)) {
                return setting;
            }
        }
        throw new AssertionError("no setting for car mode " + carMode);
    }

    /**
     * The last value written to each data point.
     */
    private Map<OPDE, Integer> writtenValues() {
        // A later write to the same data point replaces the earlier value in the map. Writes of
        // other types are skipped.
        Map<OPDE, Integer> values = new HashMap<>();
        for (byte[] write : writes) {
            Protocol request = new Protocol(write);
            if (request.getTyp() == ProtocolTyp.DPW_REQUEST) {
                values.put(OPDE.fromIndex(ProtocolHelper.convertByteToInteger(request.getItem(0))),
                        ProtocolHelper.convertByteToInteger(request.getItem(1)));
            }
        }
        return values;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the text of the last posted notification; it fails with an exception if none was
     * posted.
     */
    private static String notificationText() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return String.valueOf(posted.get(posted.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Checks only the most recent write: its type, its data point index (item 0) and its value
     * (item 1).
     */
    private void assertWrite(OPDE opde, int value) {
        Protocol write = new Protocol(writes.get(writes.size() - 1));
        assertEquals(ProtocolTyp.DPW_REQUEST, write.getTyp());
        assertEquals(opde.getIndex(), ProtocolHelper.convertByteToInteger(write.getItem(0)));
        assertEquals(value, ProtocolHelper.convertByteToInteger(write.getItem(1)));
    }

    /**
     * A plausible definition for each data point: strings of length 20, booleans in 0 to 1 set to
     * 0, decimals in 0 to 10000 with value 600, and a product error of 0. Every other point is an
     * integer in 0 to 255 set to 1.
     */
    static byte[] definitionOf(OPDE opde) {
        switch (opde) {
            case PRODUCT_NAME:
            case SERIAL_NUMBER:
                return definition(opde, OpdeAttribute.TYPE_STRING, 20, "", 0, 0,
                        ProtocolHelper.convertStringToByte(opde == OPDE.PRODUCT_NAME ? "Desk" : "SN1"));
            case PROXIMITY_SENS_EN:
            case PROXIMITY_OUT_OF_RANGE:
                return definition(opde, OpdeAttribute.TYPE_BOOLEAN, 1, "", 0, 1, new byte[]{0});
            case HARDWARE_VERSION:
            case APPLICATION_FIRMWARE_VERSION:
            case BLUETOOTH_FIRMWARE_VERSION:
            case AMBIENT_TEMPERATURE:
            case AMBIENT_HUMIDITY:
                return definition(opde, OpdeAttribute.TYPE_DECIMAL, 2, "", 0, 10000,
                        ProtocolHelper.convertIntegerToByte(600, 2));
            case PRODUCT_ERROR:
                return integerDefinition(opde, 0, 255, 0);
            case SHUTDOWN_TIME_PROXIMITY:
                // RSSI is then read every 60 s * 0.2.
                return integerDefinition(opde, 0, 600, 60);
            default:
                return integerDefinition(opde, 0, 255, 1);
        }
    }

    /**
     * A two-byte integer with the "%" unit.
     */
    static byte[] integerDefinition(OPDE opde, int min, int max, int value) {
        return definition(opde, OpdeAttribute.TYPE_INTEGER, 2, "%", min, max,
                ProtocolHelper.convertIntegerToByte(value, 2));
    }

    static byte[] definition(OPDE opde, int type, int length, String unit, int min, int max, byte[] value) {
        // Field order after the status byte 0: data point, type, length, unit, min, max, value.
        return new Protocol(ProtocolTyp.DPDR_RESPONSE).add((byte) 0).add(opde).add((byte) type)
                .add((byte) length).add(unit).add(min).add(max).add(value).create();
    }

    static byte[] valueReport(OPDE opde, int value) {
        // A value report with status 0, the data point and its new integer value.
        return new Protocol(ProtocolTyp.DPR_RESPONSE, 2).add((byte) 0).add(opde).add(value).create();
    }

    /**
     * An RxBleDevice whose link reports linkState, whose notifications are the test's and whose
     * writes are recorded.
     */
    private RxBleDevice fakeDevice() {
        // setupNotification hands over the test's subject; hide keeps the app from pushing into
        // it.
        RxBleConnection connection = proxy(RxBleConnection.class, (method, args, self) -> {
            switch (method) {
                case "setupNotification":
                    return io.reactivex.Observable.just(notifications.hide());
                case "createNewLongWriteBuilder":
                    // A one-element array, because the lambda can reassign an element of a
                    // captured array but not a local variable.
                    byte[][] bytes = new byte[1][];
                    return proxy(RxBleConnection.LongWriteOperationBuilder.class, (m, a, builder) -> {
                        if (m.equals("setBytes")) {
                            bytes[0] = (byte[]) a[0];
                        }
                        // The write is recorded only when the app subscribes to the build result;
                        // the other builder calls return the builder for chaining.
                        return m.equals("build") ? io.reactivex.Observable.fromCallable(() -> {
                            writes.add(bytes[0]);
                            return bytes[0];
                        }) : builder;
                    });
                default:
                    // Every other connection call returns the current rssi value.
                    return io.reactivex.Single.fromCallable(() -> rssi);
            }
        });
        return proxy(RxBleDevice.class, (method, args, self) -> {
            switch (method) {
                case "establishConnection":
                    // Emits the connection, then never completes, so the link stays open for the
                    // whole test.
                    return io.reactivex.Observable.just(connection).concatWith(io.reactivex.Observable.never());
                case "observeConnectionStateChanges":
                    return linkState.hide();
                case "getName":
                    return "Purifier";
                default:
                    // Every other device call returns MAC.
                    return MAC;
            }
        });
    }

    private interface Handler {
        Object call(String method, Object[] args, Object self);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        case "toString":
                            return type.getSimpleName();
                        default:
                            return handler.call(method.getName(), args, self);
                    }
                });
    }
}
