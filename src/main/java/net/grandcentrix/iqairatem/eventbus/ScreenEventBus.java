package net.grandcentrix.iqairatem.eventbus;

import net.grandcentrix.iqairatem.view.main.MainActivity;

/**
 * Asks MainActivity to select a tab. For SETTING a positive selectMenu names the settings entry
 * to open (see SettingsFragment.instance); 0 means none.
 */
public class ScreenEventBus {

    private final MainActivity.FormLoad screen;
    private final int selectMenu;

    public ScreenEventBus(MainActivity.FormLoad screen) {
        this(screen, 0);
    }

    public ScreenEventBus(MainActivity.FormLoad screen, int selectMenu) {
        this.screen = screen;
        this.selectMenu = selectMenu;
    }

    public MainActivity.FormLoad getScreen() {
        return screen;
    }

    public int getSelectMenu() {
        return selectMenu;
    }
}
