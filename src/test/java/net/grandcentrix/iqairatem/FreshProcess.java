package net.grandcentrix.iqairatem;

import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.firmware.FirmwareManagerImpl;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.service.BackgroundService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts a new Application for each test in the same JVM; a phone starts a new process.
 * Before each Application is made, this clears the process-wide state the app keeps in static fields,
 * so that the start attaches BackgroundService and makes the shared instances again, as on a phone.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(BackgroundService.class, "appContext", null);
        ReflectionHelpers.setStaticField(BackgroundService.class, "backgroundService", null);
        ReflectionHelpers.setStaticField(BackgroundService.class, "mPurifierManager", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Database.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PurifierManagerImpl.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FirmwareManagerImpl.class, "sInstance", null);
    }
}
