/*
 * Purifier on and off notification events, named by name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum NotificationEvents implements Event {
    PurifierOn,
    PurifierOff;

    @Override
    public String getEventName() {
        return name();
    }
}
