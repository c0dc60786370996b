package net.grandcentrix.iqairatem.purifier;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.grandcentrix.iqairatem.protocol.Protocol;
import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;

/**
 * Reads a data point definition from the data of a DPDR_RESPONSE: items state, OPDE, data type,
 * type length, unit, minimum, maximum, value (see Protocol and OpdeAttribute).
 */
public class OpdeAttributeHelper {

    /**
     * Never null: items the data lacks stay empty.
     */
    public OpdeAttribute readAttribute(byte[] data) {
        List<byte[]> items = Protocol.getItems(data);
        OPDE opde = OPDE.fromIndex(ProtocolHelper.convertByteToInteger(item(items, 1)));
        int dataType = ProtocolHelper.convertByteToInteger(item(items, 2));
        int typeLength = ProtocolHelper.convertByteToInteger(item(items, 3));
        String unit = new String(item(items, 4), StandardCharsets.UTF_8);
        int minimum = ProtocolHelper.convertByteToInteger(item(items, 5));
        int maximum = ProtocolHelper.convertByteToInteger(item(items, 6));
        return new OpdeAttribute(opde, dataType, typeLength, unit, minimum, maximum, item(items, 7));
    }

    private static byte[] item(List<byte[]> items, int index) {
        return items != null && index < items.size() ? items.get(index) : new byte[0];
    }
}
