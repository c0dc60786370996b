/*
 * Touch lock on and off events, named by name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum TouchLockEvents implements Event {
    ClickTurnOn,
    ClickTurnOff;

    @Override
    public String getEventName() {
        return name();
    }
}
