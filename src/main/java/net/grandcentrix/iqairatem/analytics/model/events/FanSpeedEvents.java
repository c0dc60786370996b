/*
 * Fan speed change events, one per speed level, named by name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum FanSpeedEvents implements Event {
    ChangeLowFanSpeed,
    ChangeMediumFanSpeed,
    ChangeHighFanSpeed;

    @Override
    public String getEventName() {
        return name();
    }
}
