package net.grandcentrix.iqairatem.eventbus;

/**
 * Posted (sticky) when a purifier's values changed and its views should update.
 */
public class PurifierUpdateEventBus {

    private final String macAddress;

    public PurifierUpdateEventBus(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
