/*
 * Purifier error events; each is tracked under its constant's name(), with no value attached.
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum ErrorCodesEvents implements Event {
    ErrorFanBlocked,
    ErrorFanOverTemerature,
    ErrorFanStopped_NoMovement,
    ErrorFanStopped_Proximity,
    ErrorNoFilterDetected,
    ErrorUnderVoltage;

    @Override
    public String getEventName() {
        return name();
    }
}
