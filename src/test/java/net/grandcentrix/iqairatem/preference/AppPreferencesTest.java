/*
 * Checks that the app's preferences persist across instances: values written through one
 * AppPreferences come back through a new one. That holds even when the new one is built with a
 * null context, as a fragment does before it is attached. It also checks that removing a connected
 * MAC address compares addresses without regard to case and leaves the other entries in place.
 */
package net.grandcentrix.iqairatem.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valuesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(context);
        // Two increments starting from zero give the rate count of 2 read below.
        preferences.increaseRateCount();
        preferences.increaseRateCount();
        preferences.setBleUpdate(true);
        preferences.setBleUpdatedInSilent(true);
        preferences.setCurrentAtem("AA:BB:CC:00:00:01");

        // A fragment without its context yet passes null.
        AppPreferences later = new AppPreferences(null);
        assertEquals(2, later.getRateCount());
        assertTrue(later.isBleUpdate() && later.isBleUpdatedInSilent());
        assertEquals("AA:BB:CC:00:00:01", later.getCurrentAtem());
    }

    @Test
    public void removingAConnectedAddressIgnoresCaseAndKeepsTheOthers() {
        Context context = RuntimeEnvironment.getApplication();
        List<MacAddressConnected> list = new ArrayList<>();
        // The stored address is in lower case, while the removal below passes upper case, so the
        // match must ignore case.
        for (String mac : new String[]{"aa:bb:cc:00:00:01", "AA:BB:CC:00:00:02"}) {
            MacAddressConnected item = new MacAddressConnected();
            item.setMacAddress(mac);
            list.add(item);
        }
        new AppPreferences(context).setAtemConnected(list);

        new AppPreferences(context).removeMacAddressConnected(context, "AA:BB:CC:00:00:01");

        // A third instance reads what the second one saved, so the removal must have been
        // persisted, not only applied in memory.
        List<MacAddressConnected> stored = new AppPreferences(context).getAtemConnected();
        assertEquals(1, stored.size());
        assertEquals("AA:BB:CC:00:00:02", stored.get(0).getMacAddress());
    }
}
