/*
 * Configuration screen events, tracked under each constant's own name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum ConfigurationEvents implements Event {
    ClickEdit,
    ClickReset;

    @Override
    public String getEventName() {
        return name();
    }
}
