/*
 * Lists the firmware images bundled as assets that are newer than a purifier's installed firmware.
 * getNewerImages scans the asset folder and keeps files with the subsystem prefix and the .bin
 * suffix. It parses the version between the two, reads each newer file fully into memory and sorts
 * the list newest first. The Bluetooth and main-CPU methods wrap that list in a one-item
 * Observable, and the availability check only asks whether the list is empty. One instance per
 * process holds the application context.
 */
package net.grandcentrix.iqairatem.firmware;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.grandcentrix.iqairatem.purifier.ProductInformation;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

import rx.Observable;
import timber.log.Timber;

/**
 * Reads the images shipped in the assets folder "firmware". A file is named
 * {@code <SUBSYSTEM>-<version>.bin}, e.g. {@code MAIN_CPU-6.3.bin}: the Subsystem constant and the
 * firmware version, compared with ProductInformation.getFirmwareVersion().
 */
public class FirmwareManagerImpl implements FirmwareManager {

    private static final String FOLDER = "firmware";
    private static final String EXTENSION = ".bin";

    /**
     * Guarded by the synchronized getInstance. Later calls ignore their context argument.
     */
    private static FirmwareManagerImpl sInstance;

    private final Context mContext;
    private final AssetManager mAssets;

    private FirmwareManagerImpl(Context context) {
        mContext = context;
        mAssets = context.getAssets();
    }

    /**
     * One instance per application.
     */
    public static synchronized FirmwareManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means the singleton holds no reference to the
            // Activity or other context it was first called with.
            sInstance = new FirmwareManagerImpl(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public Observable<List<Firmware>> getBluetoothImages(ProductInformation productInformation) {
        // Observable.just runs the asset scan now, on the caller's thread, and emits the finished
        // list to each subscriber.
        return Observable.just(getNewerImages(Subsystem.BLUETOOTH, productInformation));
    }

    @Override
    public Observable<List<Firmware>> getApplicationImages(ProductInformation productInformation) {
        return Observable.just(getNewerImages(Subsystem.MAIN_CPU, productInformation));
    }

    @Override
    public boolean isMainCPUFirmwareAvailable(ProductInformation productInformation) {
        // Builds the full list, reading every newer main-CPU image into memory, and then tests it
        // for emptiness.
        return !getNewerImages(Subsystem.MAIN_CPU, productInformation).isEmpty();
    }

    /**
     * A new, mutable list each call.
     */
    private List<Firmware> getNewerImages(Subsystem subsystem, ProductInformation productInformation) {
        List<Firmware> images = new ArrayList<>();
        if (productInformation == null) {
            return images;
        }
        String prefix = subsystem.name() + "-";
        try {
            for (String file : mAssets.list(FOLDER)) {
                if (!file.startsWith(prefix) || !file.endsWith(EXTENSION)) {
                    continue;
                }
                // For MAIN_CPU-6.3.bin the 9-character prefix MAIN_CPU- and the 4-character .bin
                // are cut off, leaving 6.3.
                double version = Double.parseDouble(file.substring(prefix.length(), file.length() - EXTENSION.length()));
                // Only strictly newer versions are kept. A file whose version equals the installed
                // one is skipped.
                if (version > productInformation.getFirmwareVersion()) {
                    images.add(new Firmware(subsystem, version, read(FOLDER + "/" + file)));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A bad file name or a read error ends the whole scan. Images collected before it are
            // still sorted and returned.
            Timber.v("firmware images not readable: " + e.getMessage());
        }
        // Comparing second to first sorts in descending order, for example 6.3, 6.1, 5.9.
        Collections.sort(images, (first, second) -> Double.compare(second.getVersion(), first.getVersion()));
        return images;
    }

    private byte[] read(String path) throws IOException {
        // try-with-resources closes the asset stream even when a read throws.
        try (InputStream input = mAssets.open(path)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream. Each pass copies only the count bytes
            // actually filled, so a short final chunk adds no stale bytes.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        }
    }
}
