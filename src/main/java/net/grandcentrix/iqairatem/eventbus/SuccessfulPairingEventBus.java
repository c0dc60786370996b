package net.grandcentrix.iqairatem.eventbus;

/**
 * Posted when the user chose a discovered purifier and it was paired. MainActivity makes the MAC
 * address the current device and opens Home on it.
 */
public class SuccessfulPairingEventBus {

    private final boolean successfulPairing;
    private final String macAddress;

    public SuccessfulPairingEventBus(boolean successfulPairing, String macAddress) {
        this.successfulPairing = successfulPairing;
        this.macAddress = macAddress;
    }

    public boolean isSuccessfulPairing() {
        return successfulPairing;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
