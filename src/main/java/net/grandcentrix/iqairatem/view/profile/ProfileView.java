package net.grandcentrix.iqairatem.view.profile;

import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.thirtyinch.TiView;

/**
 * <h1>ProfileView</h1>
 * The configuration screen of one purifier setting as ProfilePresenter sees it: the presenter
 * fills the controls through the setters and reads the edited values back through the getters.
 */
public interface ProfileView extends TiView {

    void addOnChangeListenerToRangeBars();

    void enableDelayTime(boolean enable);

    void enableLightning(boolean enable);

    void enableVolume(boolean enable);

    int getAudioVolume();

    /**
     * @return the delay bar position, an offset from Setting.MINIMUM_PROXIMITY_DELAY_TIME
     */
    int getDelayTime();

    int getDimmingMaximum();

    int getDimmingMinimum();

    int getFanSpeedLevelHigh();

    int getFanSpeedLevelLow();

    int getFanSpeedLevelMedium();

    boolean getLightning();

    boolean getProximity();

    /**
     * @return the id of the edited setting (MAC address, '_', ...), or null / "" without one
     */
    String getSettingID();

    boolean getMainCPUFirmwareAvailable();

    /**
     * @return the audio on/off switch
     */
    boolean getVolume();

    void setAudioVolume(int volume);

    /**
     * @param delayTime the delay in seconds
     */
    void setDelayTime(int delayTime);

    void setDimming(int left, int right);

    void setEditTextFocus();

    void setFanSpeedLevelHigh(int high);

    void setFanSpeedLevelLow(int low);

    void setFanSpeedLevelMedium(int medium);

    void setLightning(boolean enable);

    void setName(String name);

    void setProximity(boolean enable);

    void setRangeBarDelayTime(int delayTime, int min, int max);

    void setRangeBarDimming(int left, int right, int min, int max);

    void setRangeBarFanSpeedHigh(int fanSpeedLevelHigh, int min, int max);

    void setRangeBarFanSpeedLow(int fanSpeedLevelLow, int min, int max);

    void setRangeBarFanSpeedMedium(int fanSpeedLevelMedium, int min, int max);

    void setRangeBarVolume(int volume, int min, int max);

    void setVolume(boolean enable);

    void setModeSetting(int mode);

    int getModeSetting();

    void showDetailView();

    void showDialogRemoveProfile(boolean isIndependent);

    void showInfoToast();

    void trackScreen();

    void enableCarLock(boolean enable);

    void setCarLock(boolean enable);

    void hideBackgroundOverProximity();

    void showLockContainer(boolean show);

    void hideBackgroundOverSwitchLock();

    void hideBackgroundOverSwitchLight();

    void hideBackgroundOverSwitchAudio();

    boolean getCarLock();

    void showSmartOnOff(boolean isShow);

    void showCarLock(boolean isShow);

    /**
     * @param maxLength the name's limit in UTF-8 bytes
     */
    void setDeviceName(String name, int maxLength);

    void setHardwareVersion(double version);

    void setSerialNumber(String serialNumber);

    void setApplicationFirmwareVersion(double version);

    void setBluetoothFirmwareVersion(double version);

    void setRegistration(Registration registration);

    void showWarrantyView(String title);

    void showDialogRemoveDevice(boolean isIndependent);

    void back();

    String getNewDeviceName();

    /**
     * @param formToLoad where to go when the user does not save; null goes back
     */
    void showConfirmationProfileSetting(MainActivity.FormLoad formToLoad);

    void showLocationPermissionDialog(boolean show);

    void showLocationServiceDialog(boolean show);

    void showBluetoothDialog(boolean show);

    void showDeviceOutOfReach();

    void showNoBluetooth();

    void showNoLocationPermission();

    void showNoLocationService();

    void goSettingScreen();

    void goAddDeviceScreen();

    void resetCurrentFormLoadInMainActivity();

    void removeMacAddressNotConnected(String macAddress);

    void updateConfigurationTitle(boolean isMyCar);
}
