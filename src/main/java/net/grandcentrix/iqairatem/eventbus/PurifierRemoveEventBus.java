package net.grandcentrix.iqairatem.eventbus;

/**
 * Posted when a purifier was removed by the user.
 */
public class PurifierRemoveEventBus {

    private final String macAddress;

    public PurifierRemoveEventBus(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
