/*
 * Declares every call a ThirtyInch presenter makes on the screen for one purifier, since it
 * extends TiView. A few methods return values the presenter reads back: the MAC address, the
 * current device, the visibility hint and the update flag. The rest push state onto the screen:
 * info panel values and notifications, upload progress, glow and icon colours, the settings list,
 * boolean show toggles for dialogs and overlays, and argument-free tracking events.
 */
package net.grandcentrix.iqairatem.view.detail.fragment;

import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.FilterState;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.thirtyinch.TiView;

import java.util.List;

/**
 * What DetailFragmentPresenter asks of the screen that shows one purifier. "deviceType" and
 * "productType" are the OPERATING_MODE value, "textColorMode" is the purifier colour (0 black,
 * 16777215 white).
 */
public interface DetailFragmentView extends TiView {

    /**
     * The presenter reads this to know which purifier the screen belongs to.
     */
    String getMacAddress();

    void showDeviceControlGlow(int productType);

    void showDeviceOutOfReach(boolean show);

    /**
     * Returns a boolean the presenter asks for; the view answers from its own state.
     */
    boolean getUserVisibleHintForPresenter();

    void setDeviceName(String name);

    void setFanSpeedLevel(int level);

    void setFanSpeedLevelRotation(ProductError error, FilterState filterState, int level, boolean isRotation);

    void setFilter(int percent, String headline);

    void setHumidity(double humidity, String unit);

    void setNotificationDisconnected();

    void setNotificationConnecting();

    /**
     * Disable and enable come as a pair with no argument, unlike the boolean show toggles.
     */
    void disableActionConfiguration();

    void enableActionConfiguration();

    void clearInfoViewProductError();

    /**
     * A separate query from getMacAddress: the device stored as current need not be the one this
     * screen shows.
     */
    String getCurrentAtem();

    void re_MoveToAtemConnected();

    void setRe_MoveAtemPosition(boolean needMove);

    /**
     * With removeMacAddressNotConnected, each MAC address is reported singly as it connects or
     * stops being connected.
     */
    void addMacAddressConnected(String macAddressConnected);

    void removeMacAddressNotConnected(String macAddressNotConnected);

    void setBluetoothDisconnected();

    void setNotificationTextRestarting();

    void setNotificationTextUpdate();

    void setNoLocationPermission();

    void setNoLocationService();

    void setProductError(ProductError error);

    void setCarMode(boolean carMode);

    void setProgress(int progress);

    void setProgressMax(int progressMax);

    void setProgressRestarting();

    void setProgressTransferring();

    /**
     * Takes both textColorMode and deviceType, like setPurifierIconColor, together with the error
     * and filter state.
     */
    void setPurifierGlow(ProductError productError, FilterState filterState, int runningMode, int lightningColor,
                         boolean isLightningEnabled, int deviceType, int textColorMode);

    void setPurifierIconColor(int textColorMode, boolean isLightningEnabled, int deviceType);

    void setTemperature(double temperature, String unit);

    void showDetailValues(boolean show);

    void showDialogFanBlocked(boolean show);

    void showDialogFanOverTemperature(boolean show);

    void showDialogNoFilterDetected(boolean show);

    /**
     * The update dialogs all take a show flag and a name string alongside it.
     */
    void showDialogUpdateFailed(boolean show, String name);

    void showDialogAPPLUpdateSuccessful(boolean show, String name);

    void showDialogBLEUpdateSuccessful(boolean show, String name);

    void showErrorFanIsFull(boolean show);

    void showFanBlocked(int textColor, int deviceType);

    void showFanStopped(int textColor, int deviceType);

    void showNoFilter(int textColorMode, int deviceType);

    void showProfileList(boolean show);

    void showProgressBar(boolean show);

    void showRegistration(Registration registration);

    void showSettingConfiguration(String settingId);

    /**
     * Unlike the other show toggles, the warning also carries the filter value it is about.
     */
    void showWarningFanIsFull(boolean show, int valueFilter);

    void showWarrantyView(String serialNumber);

    int getUpdateFlag();

    void showAPPLUpdateAvailable(boolean isUpdateAvailable, String name);

    void showBLEUpdateAvailable(boolean isUpdateAvailable, String name);

    void showLocationPermissionDialog(boolean show);

    void showLocationServiceDialog(boolean show);

    void showBluetoothDialog(boolean show);

    /**
     * Each track method takes no arguments; the method itself names the single event it records.
     */
    void trackUpdateStart();

    void trackUnderVoltage();

    void trackFanStoppedOutOfProximity();

    void trackFanStoppedNoMovement();

    /**
     * Receives the whole settings list each time rather than single changes.
     */
    void updateSettingList(List<Setting> list);

    void showPurifierIconWhileUpdatingFirmware(int deviceType, int textColorMode);

    void showDialogRemoveDevice(boolean show);
}
