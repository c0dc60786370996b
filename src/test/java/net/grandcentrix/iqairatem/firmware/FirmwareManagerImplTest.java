/*
 * Uses the bundled firmware images through the manager singleton and checks which ones it offers
 * for a given purifier state. The helper builds a ProductInformation the way the app would receive
 * it: it encodes a PINF_RESPONSE frame with the app's Protocol class and parses its data back.
 * With a main CPU version of 600 one main image is offered; with 630 none is. The Bluetooth images
 * follow the same path, and a null product information gives no images.
 */
package net.grandcentrix.iqairatem.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.grandcentrix.iqairatem.protocol.Protocol;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.ProductInformation;
import net.grandcentrix.iqairatem.purifier.enums.ProtocolTyp;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped images are offered only when newer than the version the purifier reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerImplTest {

    private final FirmwareManagerImpl manager = FirmwareManagerImpl.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void offersOnlyImagesNewerThanThePurifiersFirmware() {
        List<Firmware> older = manager.getApplicationImages(information(Subsystem.MAIN_CPU, 600)).toBlocking().single();
        assertEquals(1, older.size());
        assertEquals(Subsystem.MAIN_CPU, older.get(0).getSubsystem());
        // The main image holds at least 128 bytes, the package size the upload test in the
        // purifier package checks.
        assertTrue(older.get(0).getFileBytes().length >= 128);
        assertTrue(manager.isMainCPUFirmwareAvailable(information(Subsystem.MAIN_CPU, 600)));

        assertTrue(manager.getApplicationImages(information(Subsystem.MAIN_CPU, 630)).toBlocking().single().isEmpty());
        assertFalse(manager.isMainCPUFirmwareAvailable(information(Subsystem.MAIN_CPU, 630)));
        assertEquals(Subsystem.BLUETOOTH,
                manager.getBluetoothImages(information(Subsystem.BLUETOOTH, 100)).toBlocking().single().get(0).getSubsystem());
        // With no product information nothing is compared, and the result is an empty list rather
        // than an error.
        assertTrue(manager.getBluetoothImages(null).toBlocking().single().isEmpty());
        assertFalse(manager.isMainCPUFirmwareAvailable(null));
    }

    /**
     * The version fills the first two bytes of a 12-byte product block. The frame adds a status
     * byte 0 before the subsystem and ten zero bytes after the block, so it has the same layout
     * the purifier test uses for PRODUCT and CHALLENGE.
     */
    private static ProductInformation information(Subsystem subsystem, int versionHundredths) {
        byte[] bytes = new byte[12];
        System.arraycopy(ProtocolHelper.convertIntegerToByte(versionHundredths, 2), 0, bytes, 0, 2);
        byte[] frame = new Protocol(ProtocolTyp.PINF_RESPONSE).add((byte) 0).add(subsystem).add(bytes).add(new byte[10]).create();
        return new ProductInformation(new Protocol(frame).getData());
    }
}
