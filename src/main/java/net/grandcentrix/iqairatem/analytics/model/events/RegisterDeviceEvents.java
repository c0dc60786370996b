/*
 * Device registration click events, named by each constant's name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum RegisterDeviceEvents implements Event {
    ClickRegisterDevice,
    ClickRegisterDeviceLink;

    @Override
    public String getEventName() {
        return name();
    }
}
