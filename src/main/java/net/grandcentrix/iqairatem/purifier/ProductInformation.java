package net.grandcentrix.iqairatem.purifier;

import java.util.List;

import net.grandcentrix.iqairatem.protocol.Protocol;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

/**
 * The product information of one subsystem, read from the data of a PINF_RESPONSE: items state,
 * subsystem, product information bytes and challenge (see Protocol). The 12 product information
 * bytes are: 0-1 firmware version in hundredths (600 is 6.00), 2-3 hardware version in hundredths,
 * 4-11 the product key, which is also the key of the access digest.
 */
public class ProductInformation {

    private final Subsystem subsystem;
    private final byte[] productInformationBytes;
    private final byte[] challenge;

    public ProductInformation(byte[] data) {
        List<byte[]> items = Protocol.getItems(data);
        subsystem = items != null && items.size() > 1
                ? ProtocolHelper.convertByteToSubsystem(items.get(1)) : Subsystem.UNIDENTIFIED;
        productInformationBytes = items != null && items.size() > 2 ? items.get(2) : new byte[0];
        challenge = items != null && items.size() > 3 ? items.get(3) : new byte[0];
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    public byte[] getProductInformationBytes() {
        return productInformationBytes;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    /**
     * The firmware version of this subsystem, e.g. 6.0.
     */
    public double getFirmwareVersion() {
        if (productInformationBytes.length < 2) {
            return 0;
        }
        return ProtocolHelper.convertByteToInteger(new byte[]{productInformationBytes[0], productInformationBytes[1]}) / 100.0;
    }
}
