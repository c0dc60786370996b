package net.grandcentrix.iqairatem;

import android.app.Application;

import net.grandcentrix.iqairatem.database.DefaultSettings;
import net.grandcentrix.iqairatem.eventbus.SuccessfulPairingEventBus;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.service.BackgroundServiceStart;

/**
 * The application. It holds the app-wide state that screens and the purifier share; its start attaches
 * BackgroundService once.
 */
public class App extends Application {

    private static App instance;

    /** A pairing event waiting for MainPresenter; delivered once, then cleared with null. */
    private SuccessfulPairingEventBus successfulPairingEventBus;
    private boolean mainActivityDestroy;
    private String settingIDThatChangedPurifierSetting = "";
    private boolean currentAtemWasDeviceOutOfReach;
    private boolean hadAtemConnected;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BackgroundServiceStart.run(this);
    }

    public void setMainActivityDestroy(boolean mainActivityDestroy) {
        this.mainActivityDestroy = mainActivityDestroy;
    }

    public SuccessfulPairingEventBus getSuccessfulPairingEventBus() {
        return successfulPairingEventBus;
    }

    public void setSuccessfulPairingEventBus(SuccessfulPairingEventBus successfulPairingEventBus) {
        this.successfulPairingEventBus = successfulPairingEventBus;
    }

    public boolean haveSuccessfulPairingEventBus(SuccessfulPairingEventBus event) {
        return event != null;
    }

    /** A new Setting read from the assets on every call; callers change it. */
    public Setting getDefaultDesktopSetting() {
        return DefaultSettings.getDesktopSetting(this);
    }

    /** A new Setting read from the assets on every call; callers change it. */
    public Setting getDefaultCarSetting() {
        return DefaultSettings.getCarSetting(this);
    }

    public String getSettingIDThatChangedPurifierSetting() {
        return settingIDThatChangedPurifierSetting;
    }

    public void setSettingIDThatChangedPurifierSetting(String settingID) {
        this.settingIDThatChangedPurifierSetting = settingID;
    }

    public boolean isCurrentAtemWasDeviceOutOfReach() {
        return currentAtemWasDeviceOutOfReach;
    }

    public void setCurrentAtemWasDeviceOutOfReach(boolean currentAtemWasDeviceOutOfReach) {
        this.currentAtemWasDeviceOutOfReach = currentAtemWasDeviceOutOfReach;
    }

    public boolean isHadAtemConnected() {
        return hadAtemConnected;
    }
}
