/*
 * Declares what PurifierManagerImpl works with for each purifier it finds: command methods return
 * void, while state comes as rx Observables next to a few synchronous getters. PurifierManagerImpl
 * keys its purifier map by getMacAddress and calls startConnection on every scan result. When the
 * app goes to the background, it calls cleanConnection on each purifier whose isAbleToStop is
 * true.
 */
package net.grandcentrix.iqairatem.purifier;

import com.polidea.rxandroidble2.RxBleDevice;

import java.util.List;

import net.grandcentrix.iqairatem.firmware.Firmware;
import net.grandcentrix.iqairatem.purifier.enums.ConnectionState;
import net.grandcentrix.iqairatem.purifier.enums.FilterState;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.PermissionAccess;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;
import net.grandcentrix.iqairatem.purifier.enums.Registration;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

import rx.Observable;

/**
 * One purifier, identified by its MAC address: its connection, data points, settings,
 * registration and firmware upload. The streams replay their latest value to a new subscriber.
 */
public interface Purifier {

    void checkRegistrationState(String serialNumber);

    /**
     * PurifierManagerImpl.setInBackground calls this only after isAbleToStop has returned true.
     */
    void cleanConnection();

    void endUpload(Subsystem subsystem);

    /**
     * Null while the data point is not known.
     */
    OpdeAttribute getAttribute(OPDE opde);

    Observable<ProductInformation> getBLEInformation();

    Observable<ConnectionState> getConnectionState();

    Observable<FilterState> getFilterState();

    /**
     * PurifierManagerImpl uses this as the key of its purifier and discovery item maps, so lookups
     * only work while it stays the same for this object.
     */
    String getMacAddress();

    Observable<ProductInformation> getMainCPUInformation();

    String getName();

    Observable<OpdeAttribute> getOPDeAttributeChange();

    Observable<PermissionAccess> getPermissionAccess();

    Observable<ProductError> getProductError();

    Observable<Registration> getRegistration();

    Observable<List<Setting>> getSettingList();

    Observable<UploadProgress> getUploadProgress();

    boolean isAbleToStop();

    boolean isBonded();

    void loadSettings();

    void raiseFanSpeedLevel();

    void readAllDataPointDefinitions();

    void readModeSettingDataPointDefinitions();

    Observable<Integer> getModeSetting();

    void reloadProductInformation();

    void reloadCPUProductInformation();

    ProductInformation getMainCPUProductInformation();

    /**
     * PurifierManagerImpl.removePurifier passes true, then removes the bond and drops the purifier
     * from its list.
     */
    void remove(boolean reached);

    void removeProductInformation();

    void resetUploadProgress();

    void sendRequestPermissionAccess();

    void setBonded(boolean bondedState);

    void setInReach(boolean reached);

    void setRegistration(Registration registration);

    void setSetting(String settingID);

    /**
     * The five setValue overloads take the same value types (int, String, byte[], long, boolean)
     * that Protocol.add writes as frame items.
     */
    void setValue(OPDE opde, int value);

    void setValue(OPDE opde, String value);

    void setValue(OPDE opde, byte[] value);

    void setValue(OPDE opde, long value);

    void setValue(OPDE opde, boolean value);

    /**
     * Called with the RxBleDevice of every scan result, so it can run many times for one purifier.
     */
    void startConnection(RxBleDevice rxBleDevice);

    void startSDCPConnection();

    void startUpload(Firmware firmware);

    void stopConnection();

    void deniedFirmwareConnection();

    void updateFirmwareAndRestart(Subsystem subsystem);

    void uploadFirmwarePackage(Subsystem subsystem, int offset, byte[] bytes);
}
