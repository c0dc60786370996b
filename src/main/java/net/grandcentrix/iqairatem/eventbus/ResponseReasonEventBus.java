package net.grandcentrix.iqairatem.eventbus;

import net.grandcentrix.iqairatem.util.AbstractJson;

/**
 * Posted by a purifier when a response carried a reason code (10: the firmware update failed).
 */
public class ResponseReasonEventBus extends AbstractJson {

    private final byte reason;
    private final String macAddress;

    public ResponseReasonEventBus(byte reason, String macAddress) {
        this.reason = reason;
        this.macAddress = macAddress;
    }

    /**
     * True when this event carries the given reason and comes from the given purifier.
     */
    public boolean isValidReason(byte reason, String macAddress) {
        return this.reason == reason && this.macAddress != null
                && this.macAddress.equalsIgnoreCase(macAddress);
    }
}
