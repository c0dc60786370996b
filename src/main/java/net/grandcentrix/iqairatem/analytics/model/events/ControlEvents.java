/*
 * Control events; getEventName returns the constant's name() exactly as spelled.
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum ControlEvents implements Event {
    ChangeProfile,
    ClickFanSpeenLavel,
    ClickTurnOffAtem;

    @Override
    public String getEventName() {
        return name();
    }
}
