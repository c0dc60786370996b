package net.grandcentrix.iqairatem.view.main;

import android.content.Intent;

import net.grandcentrix.iqairatem.eventbus.SuccessfulPairingEventBus;
import net.grandcentrix.thirtyinch.TiView;

/**
 * <h1>MainView</h1>
 * Form(Layout) loading instructions for the main screen
 */
public interface MainView extends TiView {

    /**
     * Add device form requested
     * actual Add form shown only if its not active currently
     * for Example: if Add Device Form was active - nothing will happen
     */
    void menuAddClicked();

    /**
     * @return activity intent passed from View
     */
    Intent getLocalIntent();

    /**
     * Home form requested
     * actual Home Form shown only if its not active currently
     */
    void menuHomeClicked();

    /**
     * Settings form requested. It is shown only if not already active and uses a pending settings
     * entry once.
     */
    void menuSettingClicked();

    /**
     * A value above 0 picks the settings entry for the next Settings open; 0 means the default.
     */
    void setSelectMenu(int menu);

    /**
     * Selecting the item runs the navigation listener, which loads the form.
     */
    void setBottomNavigation(MainActivity.FormLoad formLoad);

    MainActivity.FormLoad getCurrentForm();

    SuccessfulPairingEventBus getSuccessfulPairingEventBus();

    void onSuccessfulPairingEventBus(SuccessfulPairingEventBus success);

}
