/*
 * Mode events for the car and desk modes, named by name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum ModeEvents implements Event {
    CarMode,
    DesktopMode;

    @Override
    public String getEventName() {
        return name();
    }
}
