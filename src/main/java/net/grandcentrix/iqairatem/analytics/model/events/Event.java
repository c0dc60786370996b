package net.grandcentrix.iqairatem.analytics.model.events;

/**
 * An event the app tracks with Analytics.trackEvent.
 */
public interface Event {

    /**
     * The event's name, as the enum constant (or InfoEvents) spells it.
     */
    String getEventName();

    /**
     * A value the event carries, or null.
     */
    default String getEventValue() {
        return null;
    }
}
