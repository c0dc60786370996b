/*
 * Update events, from an update being available through to its result, each named by name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum UpdateEvents implements Event {
    AvailableApplication,
    AvailableBluetooth,
    Started,
    Successful,
    Failed;

    @Override
    public String getEventName() {
        return name();
    }
}
