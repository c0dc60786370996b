/*
 * Settings events, tracked under the constant's name() with no value.
 */
package net.grandcentrix.iqairatem.analytics.model.events;

public enum SettingEvents implements Event {
    ClickSetting;

    @Override
    public String getEventName() {
        return name();
    }
}
