/*
 * Smart on/off events; each event name is the constant's name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum SmartOnOffEvents implements Event {
    ChangeDelayTime,
    ClickTurnOn,
    ClickTurnOff;

    @Override
    public String getEventName() {
        return name();
    }
}
