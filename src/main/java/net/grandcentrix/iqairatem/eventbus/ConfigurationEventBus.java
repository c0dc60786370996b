package net.grandcentrix.iqairatem.eventbus;

import net.grandcentrix.iqairatem.view.main.MainActivity;

/**
 * Hands a navigation request (a bottom tab or Back) to the configuration screen while it is shown,
 * so it can check for unsaved changes first.
 */
public class ConfigurationEventBus {

    private boolean userClickedNavIcon;
    private MainActivity.FormLoad userClickedOn;

    public boolean isUserClickedNavIcon() {
        return userClickedNavIcon;
    }

    public void setUserClickedNavIcon(boolean userClickedNavIcon) {
        this.userClickedNavIcon = userClickedNavIcon;
    }

    public MainActivity.FormLoad getUserClickedOn() {
        return userClickedOn;
    }

    public void setUserClickedOn(MainActivity.FormLoad userClickedOn) {
        this.userClickedOn = userClickedOn;
    }
}
