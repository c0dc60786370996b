package net.grandcentrix.iqairatem.purifier;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.grandcentrix.iqairatem.protocol.ProtocolHelper;
import net.grandcentrix.iqairatem.purifier.enums.OPDE;

/**
 * A data point of a purifier as its definition describes it: data type, the byte length of its
 * value when written, unit, minimum, maximum, and the value bytes, from which getValue() decodes
 * the value on every call:
 * <pre>
 *   TYPE_INTEGER  Integer, big-endian, signed when the minimum is below 0
 *   TYPE_BOOLEAN  Boolean, true when any byte is not 0
 *   TYPE_STRING   String, UTF-8, trailing zero bytes dropped
 *   TYPE_DECIMAL  Double, a signed big-endian number of hundredths (2150 is 21.5)
 * </pre>
 * No value bytes give a null value ("" for a String).
 */
public class OpdeAttribute {

    public static final int TYPE_INTEGER = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_DECIMAL = 3;

    private OPDE opde;
    private int dataType;
    private int typeLength;
    private String unit;
    private int minimumValue;
    private int maximumValue;
    private byte[] valueBytes;

    public OpdeAttribute(OPDE opde, int dataType, int typeLength, String unit, int minimumValue,
                         int maximumValue, byte[] valueBytes) {
        this.opde = opde;
        this.dataType = dataType;
        this.typeLength = typeLength;
        this.unit = unit;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.valueBytes = valueBytes;
    }

    public OPDE getOpde() {
        return opde;
    }

    public int getTypeLength() {
        return typeLength;
    }

    public String getUnit() {
        return unit != null ? unit : "";
    }

    public int getMinimumValue() {
        return minimumValue;
    }

    public int getMaximumValue() {
        return maximumValue;
    }

    public void setValueBytes(byte[] bytes) {
        valueBytes = bytes;
    }

    public Object getValue() {
        byte[] bytes = valueBytes != null ? valueBytes : new byte[0];
        if (dataType == TYPE_STRING) {
            int end = bytes.length;
            while (end > 0 && bytes[end - 1] == 0) {
                end--;
            }
            return new String(bytes, 0, end, StandardCharsets.UTF_8);
        }
        if (bytes.length == 0) {
            return null;
        }
        switch (dataType) {
            case TYPE_BOOLEAN:
                for (byte b : bytes) {
                    if (b != 0) {
                        return true;
                    }
                }
                return false;
            case TYPE_DECIMAL:
                return signed(bytes) / 100.0;
            default:
                return minimumValue < 0 ? signed(bytes) : ProtocolHelper.convertByteToInteger(bytes);
        }
    }

    private static int signed(byte[] bytes) {
        int shift = 32 - 8 * Math.min(bytes.length, 4);
        return (ProtocolHelper.convertByteToInteger(bytes) << shift) >> shift;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OpdeAttribute that = (OpdeAttribute) o;
        return opde == that.opde && dataType == that.dataType && typeLength == that.typeLength
                && getUnit().equals(that.getUnit()) && minimumValue == that.minimumValue
                && maximumValue == that.maximumValue && Arrays.equals(valueBytes, that.valueBytes);
    }

    @Override
    public int hashCode() {
        return 31 * (opde != null ? opde.hashCode() : 0) + Arrays.hashCode(valueBytes);
    }

    @Override
    public String toString() {
        return opde + "=" + getValue() + getUnit();
    }
}
