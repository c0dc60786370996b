/*
 * Checks the proximity notification that BackgroundService posts, read back through Robolectric's
 * shadow of the NotificationManager. The service comes from BackgroundService.getInstance()
 * without this test starting it. Calling showNotificationProximity with true and then with false
 * must post, then replace, a single notification under id 1000. The headline and the large icon
 * come from the first call, and the "off" text must replace the "on" text.
 */
package net.grandcentrix.iqairatem.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import net.grandcentrix.iqairatem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The proximity notification that PurifierImpl shows through the service the app's start
 * attached.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void proximityNotificationCarriesTheOnAndOffTexts() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        BackgroundService.getInstance().showNotificationProximity(true);
        // 1000 is the id the service posts under. If nothing was posted with that id, the shadow
        // returns null and the next line fails with a NullPointerException rather than an
        // assertion message.
        Notification on = shadowOf(manager).getNotification(1000);
        assertEquals(app.getString(R.string.iqa_notification_bluetooth_proximity_headline),
                on.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.iqa_notification_bluetooth_proximity_state_on),
                on.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(on.getLargeIcon());

        BackgroundService.getInstance().showNotificationProximity(false);
        // A count of 1 shows that the second call replaced the first notification under the same
        // id instead of adding another.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.iqa_notification_bluetooth_proximity_state_off),
                shadowOf(manager).getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
