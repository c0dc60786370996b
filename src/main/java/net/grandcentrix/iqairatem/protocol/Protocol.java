package net.grandcentrix.iqairatem.protocol;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.grandcentrix.iqairatem.purifier.enums.OPDE;
import net.grandcentrix.iqairatem.purifier.enums.PhaseID;
import net.grandcentrix.iqairatem.purifier.enums.ProtocolTyp;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

/**
 * One frame of the purifier protocol. A frame to send is built with {@code new Protocol(typ)} or
 * {@code new Protocol(typ, valueLength)}, {@code add(..)} per item and {@code create()}; a received
 * frame is read with {@code new Protocol(bytes)}. The app sends requests and reads responses, the
 * purifier does the opposite with this same class.
 * <pre>
 * Frame:
 *   byte 0       FRAME_START (0xA5)
 *   bytes 1, 2   size: the count of bytes after these 3 header bytes, low byte first (the reader
 *                swaps bytes 1 and 2 and decodes them with ProtocolHelper.convertByteToInteger)
 *   byte 3       type: the ProtocolTyp code
 *   bytes 4 ...  items, each one length byte (0 to 255) followed by that many bytes
 * getData() is everything after the header (the type byte and the items), getItem(n) the bytes
 * of item n.
 *
 * Items (numbers big-endian): int 4 bytes, long 8, boolean 1 (1 or 0), byte 1, String UTF-8,
 * byte[] as given, OPDE its index in 2 bytes, Subsystem and PhaseID their code in 1 byte.
 * A frame built with a value length writes its int, long, boolean, String and byte[] items at
 * exactly that width: numbers keep their low bytes, text and arrays are cut or padded with zeros.
 *
 * Item 0 of every response is a state byte (0 = ok); in DISC_RESPONSE it is the reason.
 *   CONN_REQUEST   speed mode (int), maximum TX power (int), range mode (int), epoch seconds (long)
 *   CONN_RESPONSE  state
 *   DISC_REQUEST   reason (int)
 *   DISC_RESPONSE  reason
 *   PINF_REQUEST   subsystem
 *   PINF_RESPONSE  state, subsystem, product information (12 bytes), challenge (10 bytes or more);
 *                  see ProductInformation
 *   PERM_REQUEST   access level (int), digest (32 bytes)
 *   PERM_RESPONSE  state, digest (32 bytes): data bytes 4 to 35 are the digest
 *   DPDR_REQUEST   data point index (int)
 *   DPDR_RESPONSE  state, OPDE, data type (byte), type length (byte), unit (String), minimum (int),
 *                  maximum (int), value; see OpdeAttribute for types and value bytes
 *   DPW_REQUEST    OPDE, value (value length wide)
 *   DPW_RESPONSE   state, OPDE
 *   DPR_RESPONSE   state, OPDE, value (a value the purifier reports, e.g. after a write)
 *   FWU_REQUEST    subsystem, phase
 *   FWU_RESPONSE   state, subsystem, phase
 *   VISW_REQUEST   subsystem, offset (int), package (128 bytes)
 *   VISW_RESPONSE  state
 * </pre>
 */
public class Protocol {

    public static final byte FRAME_START = (byte) 0xA5;
    public static final int HEADER_SIZE = 3;
    private static final int NO_VALUE_LENGTH = -1;

    private final ProtocolTyp typ;
    private final int valueLength;
    private final List<byte[]> items;
    private final byte[] data;
    private final boolean valid;

    public Protocol(ProtocolTyp typ) {
        this(typ, NO_VALUE_LENGTH);
    }

    public Protocol(ProtocolTyp typ, int valueLength) {
        this.typ = typ;
        this.valueLength = valueLength;
        this.items = new ArrayList<>();
        this.data = null;
        this.valid = true;
    }

    /**
     * Reads a whole received frame, header included.
     */
    public Protocol(byte[] frame) {
        this.valueLength = NO_VALUE_LENGTH;
        if (frame == null || frame.length <= HEADER_SIZE) {
            this.typ = null;
            this.items = new ArrayList<>();
            this.data = new byte[0];
            this.valid = false;
            return;
        }
        this.data = Arrays.copyOfRange(frame, HEADER_SIZE, frame.length);
        this.typ = ProtocolTyp.fromCode(data[0] & 0xFF);
        List<byte[]> parsed = getItems(data);
        this.items = parsed != null ? parsed : new ArrayList<>();
        int size = ProtocolHelper.convertByteToInteger(new byte[]{frame[2], frame[1]});
        this.valid = frame[0] == FRAME_START && size == data.length && typ != null && parsed != null;
    }

    /**
     * Splits the data of a frame (type byte, then items) into its items; null when the items do
     * not fill the data exactly.
     */
    public static List<byte[]> getItems(byte[] data) {
        List<byte[]> result = new ArrayList<>();
        int position = 1;
        while (position < data.length) {
            int length = data[position] & 0xFF;
            position++;
            if (position + length > data.length) {
                return null;
            }
            result.add(Arrays.copyOfRange(data, position, position + length));
            position += length;
        }
        return result;
    }

    public Protocol add(int value) {
        return addItem(ProtocolHelper.convertIntegerToByte(value, width(4)));
    }

    public Protocol add(long value) {
        return addItem(ProtocolHelper.convertLongToByte(value, width(8)));
    }

    public Protocol add(boolean value) {
        return addItem(ProtocolHelper.convertIntegerToByte(value ? 1 : 0, width(1)));
    }

    public Protocol add(byte value) {
        return addItem(new byte[]{value});
    }

    public Protocol add(String value) {
        return add(ProtocolHelper.convertStringToByte(value));
    }

    public Protocol add(byte[] value) {
        return addItem(valueLength == NO_VALUE_LENGTH ? value.clone() : Arrays.copyOf(value, valueLength));
    }

    public Protocol add(OPDE opde) {
        return addItem(ProtocolHelper.convertIntegerToByte(opde.getIndex(), 2));
    }

    public Protocol add(Subsystem subsystem) {
        return addItem(new byte[]{(byte) subsystem.getCode()});
    }

    public Protocol add(PhaseID phaseID) {
        return addItem(new byte[]{(byte) phaseID.getCode()});
    }

    /**
     * The whole frame: header, type and the items in the order they were added.
     */
    public byte[] create() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(typ.getCode());
        for (byte[] item : items) {
            body.write(item.length);
            body.write(item, 0, item.length);
        }
        int size = body.size();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(FRAME_START);
        frame.write(size & 0xFF);
        frame.write((size >> 8) & 0xFF);
        byte[] bodyBytes = body.toByteArray();
        frame.write(bodyBytes, 0, bodyBytes.length);
        return frame.toByteArray();
    }

    public boolean isValid() {
        return valid;
    }

    public ProtocolTyp getTyp() {
        return typ;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The bytes of item {@code index}, or an empty array when the frame has no such item.
     */
    public byte[] getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return new byte[0];
        }
        return items.get(index);
    }

    /**
     * The reason of a DISC_RESPONSE (its first item).
     */
    public byte getReason() {
        byte[] item = getItem(0);
        return item.length > 0 ? item[0] : 0;
    }

    public boolean isValidReason(byte reason) {
        return getItem(0).length > 0 && getReason() == reason;
    }

    private int width(int defaultWidth) {
        return valueLength == NO_VALUE_LENGTH ? defaultWidth : valueLength;
    }

    private Protocol addItem(byte[] item) {
        items.add(item);
        return this;
    }
}
