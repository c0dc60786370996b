/*
 * Home events, tracked under the constant's name() with no value.
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum HomeEvents implements Event {
    ClickHome;

    @Override
    public String getEventName() {
        return name();
    }
}
