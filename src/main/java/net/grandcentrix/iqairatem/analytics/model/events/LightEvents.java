/*
 * Light events; each is tracked under its constant's name().
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum LightEvents implements Event {
    ChangeTheLightBrightness,
    ClickTurnOnLight,
    ClickTurnOffLight;

    @Override
    public String getEventName() {
        return name();
    }
}
