package net.grandcentrix.iqairatem.eventbus;

/**
 * Posted (sticky) when the shown purifier went out of reach.
 */
public class PurifierDeviceOutOfReachEventBus {

    private final String macAddress;

    public PurifierDeviceOutOfReachEventBus(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
