package net.grandcentrix.iqairatem.firmware;

import java.util.List;

import net.grandcentrix.iqairatem.purifier.ProductInformation;

import rx.Observable;

/**
 * The firmware images the app can install on a purifier. Each list holds the images newer than
 * the version in the product information, newest first; null product information has none.
 */
public interface FirmwareManager {

    Observable<List<Firmware>> getBluetoothImages(ProductInformation productInformation);

    Observable<List<Firmware>> getApplicationImages(ProductInformation productInformation);

    boolean isMainCPUFirmwareAvailable(ProductInformation productInformation);
}
