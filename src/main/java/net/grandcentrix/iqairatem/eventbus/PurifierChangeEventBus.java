package net.grandcentrix.iqairatem.eventbus;

/**
 * Posted by a purifier when its operating mode definition was read.
 */
public class PurifierChangeEventBus {

    private final boolean setOperatingMode;
    private final String macAddress;

    public PurifierChangeEventBus(boolean setOperatingMode, String macAddress) {
        this.setOperatingMode = setOperatingMode;
        this.macAddress = macAddress;
    }

    public boolean isSetOperatingMode() {
        return setOperatingMode;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
