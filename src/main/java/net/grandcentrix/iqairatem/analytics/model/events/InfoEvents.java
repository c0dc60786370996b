/*
 * Events that carry a value: each factory pairs a fixed event name with the version string passed
 * in. Analytics.trackEvent logs these as "name = value", or as the name alone when the version is
 * null.
 */
package net.grandcentrix.iqairatem.analytics.model.events;

/**
 * Device information tracked with its value: the versions a purifier reports.
 */
public class InfoEvents implements Event {

    private final String name;
    private final String value;

    /**
     * The constructor is private, so only the three factories create instances, and the names are
     * always one of their three strings.
     */
    private InfoEvents(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static InfoEvents getFirmwareVersion(String version) {
        return new InfoEvents("FirmwareVersion", version);
    }

    public static InfoEvents getBleVersion(String version) {
        return new InfoEvents("BleVersion", version);
    }

    public static InfoEvents getHardwareVersion(String version) {
        return new InfoEvents("HardwareVersion", version);
    }

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public String getEventValue() {
        return value;
    }
}
