package net.grandcentrix.iqairatem.preference;

/**
 * One entry of the list of purifiers that were connected, kept in {@link AppPreferences}.
 */
public class MacAddressConnected {

    private String macAddress;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
