/*
 * Decides which main screen the view shows, turning launch intents, bottom bar taps and screen
 * events into view calls. On the first attach it reads the launch extra once and selects the
 * matching navigation item; on later attaches it replays any pairing event stored in App. Menu
 * taps are forwarded to the matching view method, and isSameForm compares with the view's current
 * form so the view can skip reloading it. Every method returns quietly when no view is attached.
 */
package net.grandcentrix.iqairatem.view.main;

import android.content.Intent;
import android.os.Handler;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.TiBasePresenter;
import net.grandcentrix.iqairatem.eventbus.ScreenEventBus;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;

import timber.log.Timber;

public class MainPresenter extends TiBasePresenter<MainView> {

    /**
     * Public so MainActivity can unpair and remove devices through the same manager.
     */
    public final PurifierManagerImpl mPurifierManager;

    /**
     * Set only after init completes with a view attached, so an attach with no view leaves init to
     * be retried on the next attach.
     */
    private boolean isInit = false;

    MainPresenter(PurifierManagerImpl purifierManager) {
        mPurifierManager = purifierManager;
    }

    @Override
    protected void onAttachView(MainView view) {
        super.onAttachView(view);
        // Runs 50 ms after attach; the runnable reads isInit when it runs, not when it was posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    init();
                } else {
                    // A pairing event kept in App is delivered once and then cleared, so a later
                    // attach does not repeat it.
                    if (App.getInstance().haveSuccessfulPairingEventBus(view.getSuccessfulPairingEventBus())) {
                        view.onSuccessfulPairingEventBus(view.getSuccessfulPairingEventBus());
                        App.getInstance().setSuccessfulPairingEventBus(null);
                    }
                }
            }
        }, 50);
    }

    void init() {
        MainView view = getView();
        if (view == null) {
            Timber.v("clickedMenuAdd() - view object is null.");
            return;
        }

        //Setting current form for launching
        Intent intent = view.getLocalIntent();
        if (intent != null) {
            // A missing extra gives 1, which opens Add Device like 0, 4 and unknown values do. 2
            // shows Home.
            int formLoad = intent.getIntExtra(MainActivity.INTENT_FORM_LOAD, MainActivity.FormLoad.ADD_DEVICE.getValue());
            switch (formLoad) {
                case 2: //Home Screen
                    view.setBottomNavigation(MainActivity.FormLoad.HOME);
                    break;
                case 3: //Setting
                    view.setBottomNavigation(MainActivity.FormLoad.SETTING);
                    break;
                case 1: //Add Device
                default:
                    view.setBottomNavigation(MainActivity.FormLoad.ADD_DEVICE);
                    break;
            }
            // With the extra removed, a later read of this intent falls back to the default 1, Add
            // device.
            intent.removeExtra(MainActivity.INTENT_FORM_LOAD);
        }
        // Set even when the intent is null, so init runs at most once after a view is present.
        isInit = true;
    }


    /*
      Requested to show the Add Device form in MainActivity;
      the view does nothing if that form is already shown
     */
    void clickedMenuAdd() {
        MainView view = getView();
        if (view == null) {
            Timber.v("clickedMenuAdd() - view object is null.");
            return;
        }

        view.menuAddClicked();


    }

    void clickedMenuHome() {
        MainView view = getView();
        if (view == null) {
            Timber.v("clickedMenuAdd() - view object is null.");
            return;
        }

        view.menuHomeClicked();
    }

    void clickedMenuSetting() {
        MainView view = getView();
        if (view == null) {
            Timber.v("clickedMenuAdd() - view object is null.");
            return;
        }
        view.menuSettingClicked();
    }

    //Selects the bottom navigation item for the requested screen

    void onScreenEventBus(ScreenEventBus event) {
        MainView view = getView();
        if (view == null) {
            Timber.v("onScreenEventBus() - view object is null.");
            return;
        }

        switch (event.getScreen()) {
            case HOME:
                view.setBottomNavigation(MainActivity.FormLoad.HOME);
                break;
            case SETTING:
                // selectMenu is stored before the selection so menuSettingClicked, reached through
                // the navigation listener, builds SettingsFragment.instance with it; 0 or less
                // leaves any pending value unchanged.
                if (event.getSelectMenu() > 0) {
                    view.setSelectMenu(event.getSelectMenu());
                }
                view.setBottomNavigation(MainActivity.FormLoad.SETTING);
                break;
            // Every other screen value selects Add device.
            default:
                view.setBottomNavigation(MainActivity.FormLoad.ADD_DEVICE);
                break;
        }
    }

    public boolean isSameForm(MainActivity.FormLoad selectedForm) {
        MainView view = getView();
        if (view == null) {
            Timber.v("onScreenEventBus() - view object is null.");
            // With no view attached, every form counts as different.
            return false;
        }
        return view.getCurrentForm() == selectedForm;
    }


}
