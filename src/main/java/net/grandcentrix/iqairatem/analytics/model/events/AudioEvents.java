/*
 * Audio events; each reports its constant's name() as the event name.
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum AudioEvents implements Event {
    ChangeVolume,
    ClickTurnOnAudio,
    ClickTurnOffAudio;

    @Override
    public String getEventName() {
        return name();
    }
}
