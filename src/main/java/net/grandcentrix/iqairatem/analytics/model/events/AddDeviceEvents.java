/*
 * Add-device events for Analytics.trackEvent, each named by its constant's name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum AddDeviceEvents implements Event {
    ClickNavigationIcon;

    @Override
    public String getEventName() {
        return name();
    }
}
