package net.grandcentrix.iqairatem.protocol;

import java.nio.charset.StandardCharsets;

import net.grandcentrix.iqairatem.purifier.enums.PhaseID;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

/**
 * Conversions between values and the bytes of a frame. Numbers are big-endian.
 */
public final class ProtocolHelper {

    private ProtocolHelper() {
    }

    /**
     * Unsigned big-endian value of the bytes; 0 for none.
     */
    public static int convertByteToInteger(byte[] bytes) {
        int value = 0;
        if (bytes == null) {
            return value;
        }
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static Subsystem convertByteToSubsystem(byte[] bytes) {
        return Subsystem.fromCode(convertByteToInteger(bytes));
    }

    public static PhaseID convertByteToPhaseID(byte[] bytes) {
        return PhaseID.fromCode(convertByteToInteger(bytes));
    }

    /**
     * The low {@code length} bytes of the value, most significant first.
     */
    public static byte[] convertLongToByte(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    public static byte[] convertIntegerToByte(int value, int length) {
        return convertLongToByte(value, length);
    }

    public static byte[] convertStringToByte(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
