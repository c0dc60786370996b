/*
 * Runs the app's database singleton on Robolectric and checks three of its live queries: settings,
 * attributes and registrations. Each test writes rows for MAC and for OTHER_MAC, then checks that
 * a query filtered by macAddress sees only MAC's rows. Settings queries emit a fresh list after
 * each change until unsubscribed. Inserting an attribute again replaces its row. Registration
 * queries emit once per stored state. The last test checks that the App default settings are new
 * objects built from the asset.
 */
package net.grandcentrix.iqairatem.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.purifier.OpdeAttribute;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.Registration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static final String MAC = "AA:BB:CC:00:00:01";
    private static final String OTHER_MAC = "AA:BB:CC:00:00:02";
    /**
     * Ordering by name fixes the list order that the id comparisons below depend on.
     */
    private static final String SETTINGS_SQL = "SELECT * FROM purifierSettingsList WHERE macAddress = ? ORDER BY name ASC";

    private Database database;

    @Before
    public void setUp() {
        // The first call needs a real context, and later calls may pass null, as the assertSame
        // below shows.
        database = Database.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsQueryIsLiveAndUpdateReplacesTheRowOfTheOldId() {
        assertSame(database, Database.getInstance(null));
        List<List<Setting>> emissions = new ArrayList<>();
        Subscription subscription = database.querySettingItem(SETTINGS_SQL, MAC).subscribe(emissions::add);
        // The settings query emits an empty list at once, before any row exists.
        assertTrue(emissions.get(0).isEmpty());

        Setting desk = App.getInstance().getDefaultDesktopSetting();
        desk.initDefault(MAC, database.getDefaultProfileName(), true);
        database.insertSettingItem(desk);
        Setting car = App.getInstance().getDefaultCarSetting();
        car.initDefault(MAC, database.getDefaultCarProfileName(), true);
        database.insertSettingItem(car);
        // Same profile as car, but stored under OTHER_MAC, so the WHERE clause must keep it out of
        // the emitted list.
        Setting foreign = App.getInstance().getDefaultCarSetting();
        foreign.initDefault(OTHER_MAC, database.getDefaultCarProfileName(), true);
        database.insertSettingItem(foreign);

        List<Setting> last = emissions.get(emissions.size() - 1);
        // The car default's name sorts before the desk default's name, so the car row comes first.
        assertEquals(Arrays.asList(car.getSettingID(), desk.getSettingID()), ids(last));

        // Keeps desk's name, so after the update the row still sorts second, which is why
        // last.get(1) is compared below.
        Setting edited = new Setting(MAC, desk.getName(), false, 120, 20, 40, 80, false, 10, 90, true, 30, true, true, 1);
        // The update swaps the row stored under desk's old id for edited, and the list stays at
        // two entries rather than growing to three.
        database.updateSettingItemByOldSettingID(desk.getSettingID(), edited);
        last = emissions.get(emissions.size() - 1);
        assertEquals(2, last.size());
        // The profile screen compares these JSON forms to find unsaved edits.
        Gson gson = new Gson();
        assertEquals(gson.toJson(edited), gson.toJson(last.get(1)));
        assertEquals(gson.toJson(car), gson.toJson(last.get(0)));

        // After unsubscribing, an insert must not add any emission, so the count stays the same.
        subscription.unsubscribe();
        int count = emissions.size();
        database.insertSettingItem(desk);
        assertEquals(count, emissions.size());
    }

    @Test
    public void attributeStoredTwiceKeepsOneRowAndComesBackEqual() {
        // The constructor's trailing byte array is the value: one byte 1 here, later replaced by
        // 3.
        OpdeAttribute fanSpeed = new OpdeAttribute(OPDE.FAN_SPEED_LEVEL, OpdeAttribute.TYPE_INTEGER, 1, "", 0, 3, new byte[]{1});
        OpdeAttribute name = new OpdeAttribute(OPDE.PRODUCT_NAME, OpdeAttribute.TYPE_STRING, 16, null, 0, 0,
                "Office".getBytes());
        database.insertAttributeItem(MAC, fanSpeed);
        database.insertAttributeItem(MAC, name);
        fanSpeed.setValueBytes(new byte[]{3});
        // Storing the same data point again for MAC replaces the earlier row, so MAC still ends
        // with two rows.
        database.insertAttributeItem(MAC, fanSpeed);
        // This copy is for another device and must not appear in MAC's query.
        database.insertAttributeItem(OTHER_MAC, fanSpeed);

        List<OpdeAttribute> stored = database
                .queryAttributeItem("SELECT * FROM purifierAttributeList WHERE macAddress = ?", MAC)
                .toBlocking().first();

        assertEquals(2, stored.size());
        assertTrue(stored.contains(name));
        // indexOf relies on OpdeAttribute equality, so the stored copy must equal the object held
        // in memory.
        OpdeAttribute storedFanSpeed = stored.get(stored.indexOf(fanSpeed));
        assertEquals(fanSpeed, storedFanSpeed);
        // getValue decodes the stored byte 3 as the integer 3.
        assertEquals(3, storedFanSpeed.getValue());
    }

    @Test
    public void registrationQueryEmitsOnlyStoredStates() {
        List<Registration> emissions = new ArrayList<>();
        database.queryRegistrationItem("SELECT * FROM registrationList WHERE macAddress = ?", MAC)
                .subscribe(emissions::add);
        // Unlike the settings query, this one emits nothing while no registration row exists.
        assertTrue(emissions.isEmpty());

        database.insertRegisterItem(MAC, Registration.DOES_NOT_EXIST, false);
        database.insertRegisterItem(OTHER_MAC, Registration.DOES_NOT_EXIST, false);
        database.insertRegisterItem(MAC, Registration.APPROVED, false);

        // Each insert for MAC emits its state once, a repeated state included, and the OTHER_MAC
        // insert emits nothing.
        assertEquals(Arrays.asList(Registration.DOES_NOT_EXIST, Registration.DOES_NOT_EXIST, Registration.APPROVED),
                emissions);
    }

    @Test
    public void defaultSettingsAreNewObjectsFromTheAsset() {
        Setting car = App.getInstance().getDefaultCarSetting();
        car.initDefault(MAC, database.getDefaultCarProfileName(), true);
        // haveOwnSetting(true) holds for the car default after initDefault, and
        // haveOwnSetting(false) for the desk default.
        assertTrue(car.haveOwnSetting(true));

        Setting freshCar = App.getInstance().getDefaultCarSetting();
        // A second call returns a new object with no setting id, not the instance initialised
        // above.
        assertNull(freshCar.getSettingID());
        assertTrue(freshCar.getShutDownTimeNoMov() > 0);
        Setting desk = App.getInstance().getDefaultDesktopSetting();
        desk.initDefault(MAC, database.getDefaultProfileName(), true);
        assertTrue(desk.haveOwnSetting(false));
    }

    /**
     * Maps settings to their ids, keeping the query's order.
     */
    private static List<String> ids(List<Setting> settings) {
        List<String> ids = new ArrayList<>();
        for (Setting setting : settings) {
            ids.add(setting.getSettingID());
        }
        return ids;
    }
}
