/*
 * Wraps one private SharedPreferences file with typed getters and setters for rate-dialog
 * counters, the current and connected purifiers, firmware-update flags and dialog choices. Each
 * setter writes with apply, which updates the in-memory values at once and saves to disk in the
 * background, so a getter called right after sees the new value. The connected list is stored as a
 * single Gson JSON string. Every change replaces it whole, and every read parses it into a new
 * list.
 */
package net.grandcentrix.iqairatem.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.grandcentrix.iqairatem.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored preferences. Every instance reads and writes the same SharedPreferences file,
 * so values survive new instances and restarts.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";

    private static final String KEY_RATE_COUNT = "rate_count";
    private static final String KEY_NO_THANK = "no_thank";
    private static final String KEY_CURRENT_ATEM = "current_atem";
    private static final String KEY_ATEM_CONNECTED = "atem_connected";
    private static final String KEY_APPL_UPDATE = "appl_update";
    private static final String KEY_BLE_UPDATE = "ble_update";
    private static final String KEY_APPL_UPDATED = "appl_updated";
    private static final String KEY_BLE_UPDATED = "ble_updated";
    private static final String KEY_BLE_UPDATED_IN_SILENT = "ble_updated_in_silent";
    private static final String KEY_BLE_UPDATE_DEVICE_NAME = "ble_update_device_name";
    private static final String KEY_LOCATION_PERMISSION_DO_NOT_ASK_AGAIN = "location_permission_do_not_ask_again";
    private static final String KEY_LOADED_CAR_MODE_WARNING = "loaded_car_mode_warning";

    private final SharedPreferences mPreferences;

    /**
     * A fragment may pass its context before it has one (null); the application context serves then.
     */
    public AppPreferences(Context context) {
        mPreferences = preferencesOf(context);
    }

    private static SharedPreferences preferencesOf(Context context) {
        // With a null context, App.getInstance() supplies the context instead. Either way
        // getSharedPreferences is called on an application-level context.
        Context appContext = context != null ? context.getApplicationContext() : App.getInstance();
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /******** Rate dialog ********/

    public void increaseRateCount() {
        // The read and the write are separate steps, so two calls racing on different threads can
        // both read 3 and both store 4.
        mPreferences.edit().putInt(KEY_RATE_COUNT, getRateCount() + 1).apply();
    }

    public int getRateCount() {
        // Returns 0 until the first increase.
        return mPreferences.getInt(KEY_RATE_COUNT, 0);
    }

    public boolean getNoThank() {
        return mPreferences.getBoolean(KEY_NO_THANK, false);
    }

    public void setNoThank(boolean noThank) {
        mPreferences.edit().putBoolean(KEY_NO_THANK, noThank).apply();
    }

    /******** Devices ********/

    /**
     * The MAC address of the current device, or null when there is none.
     */
    public String getCurrentAtem() {
        return mPreferences.getString(KEY_CURRENT_ATEM, null);
    }

    public void setCurrentAtem(String macAddress) {
        // Passing null removes the key, so getCurrentAtem returns null again.
        mPreferences.edit().putString(KEY_CURRENT_ATEM, macAddress).apply();
    }

    /**
     * A new mutable list on each call; empty when nothing is stored.
     */
    public List<MacAddressConnected> getAtemConnected() {
        String json = mPreferences.getString(KEY_ATEM_CONNECTED, null);
        List<MacAddressConnected> list = null;
        if (json != null) {
            // The anonymous TypeToken subclass keeps the element type
            // ArrayList<MacAddressConnected>, which Gson needs to build MacAddressConnected
            // objects rather than generic maps.
            list = new Gson().fromJson(json, new TypeToken<ArrayList<MacAddressConnected>>() {
            }.getType());
        }
        // fromJson returns null for the text null, which toJson writes for a null list. Both that
        // case and a missing key give an empty list.
        return list != null ? list : new ArrayList<>();
    }

    public void setAtemConnected(List<MacAddressConnected> list) {
        // The whole list is serialized and replaces the stored string. A null list is stored as
        // the text null.
        mPreferences.edit().putString(KEY_ATEM_CONNECTED, new Gson().toJson(list)).apply();
    }

    /**
     * Removes every entry with this MAC address (case ignored) from the connected list of the
     * given context's preferences.
     */
    public void removeMacAddressConnected(Context context, String macAddress) {
        // Works on the preferences of the given context, not of this instance. Both resolve to the
        // same named file, so the result is the same.
        AppPreferences preferences = new AppPreferences(context);
        List<MacAddressConnected> list = preferences.getAtemConnected();
        // Null entries are skipped by the guard, but a null macAddress throws NullPointerException
        // once a non-null entry is reached. For example, with entries AA:01 and aa:01, removing
        // AA:01 drops both.
        list.removeIf(item -> item != null && macAddress.equalsIgnoreCase(item.getMacAddress()));
        preferences.setAtemConnected(list);
    }

    /******** Firmware update ********/

    public boolean isApplUpdate() {
        // False until set, like every boolean read in this class.
        return mPreferences.getBoolean(KEY_APPL_UPDATE, false);
    }

    public void setApplUpdate(boolean applUpdate) {
        mPreferences.edit().putBoolean(KEY_APPL_UPDATE, applUpdate).apply();
    }

    public boolean isBleUpdate() {
        return mPreferences.getBoolean(KEY_BLE_UPDATE, false);
    }

    public void setBleUpdate(boolean bleUpdate) {
        mPreferences.edit().putBoolean(KEY_BLE_UPDATE, bleUpdate).apply();
    }

    public void setApplUpdated(boolean applUpdated) {
        mPreferences.edit().putBoolean(KEY_APPL_UPDATED, applUpdated).apply();
    }

    public void setBleUpdated(boolean bleUpdated) {
        mPreferences.edit().putBoolean(KEY_BLE_UPDATED, bleUpdated).apply();
    }

    public boolean isBleUpdatedInSilent() {
        return mPreferences.getBoolean(KEY_BLE_UPDATED_IN_SILENT, false);
    }

    public void setBleUpdatedInSilent(boolean bleUpdatedInSilent) {
        mPreferences.edit().putBoolean(KEY_BLE_UPDATED_IN_SILENT, bleUpdatedInSilent).apply();
    }

    public String getBleUpdateDeviceName() {
        // Returns an empty string, not null, when no name was saved.
        return mPreferences.getString(KEY_BLE_UPDATE_DEVICE_NAME, "");
    }

    public void setBleUpdateDeviceName(String name) {
        mPreferences.edit().putString(KEY_BLE_UPDATE_DEVICE_NAME, name).apply();
    }

    /******** Dialogs ********/

    public boolean getLocationPermissionDoNotAskAgain() {
        return mPreferences.getBoolean(KEY_LOCATION_PERMISSION_DO_NOT_ASK_AGAIN, false);
    }

    public void setLocationPermissionDoNotAskAgain(boolean doNotAskAgain) {
        mPreferences.edit().putBoolean(KEY_LOCATION_PERMISSION_DO_NOT_ASK_AGAIN, doNotAskAgain).apply();
    }

    /**
     * True once the car mode warning was shown.
     */
    public boolean isLoadedCarModeWarning() {
        // False until setIsLoadedCarModeWarning(true) is called. The value persists across
        // restarts, so the flag only resets when it is explicitly set back to false.
        return mPreferences.getBoolean(KEY_LOADED_CAR_MODE_WARNING, false);
    }

    public void setIsLoadedCarModeWarning(boolean loaded) {
        mPreferences.edit().putBoolean(KEY_LOADED_CAR_MODE_WARNING, loaded).apply();
    }
}
