package net.grandcentrix.iqairatem.analytics;

import android.app.Activity;

import net.grandcentrix.iqairatem.analytics.model.events.Event;
import net.grandcentrix.iqairatem.analytics.model.screens.Screens;
import net.grandcentrix.iqairatem.util.Log;

/**
 * Tracks what the user does. No analytics service is connected, so each event and screen is
 * written to the app's log.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void trackEvent(Event event) {
        String value = event.getEventValue();
        Log.i("Analytics event: " + event.getEventName() + (value != null ? " = " + value : ""));
    }

    public static void trackView(Activity activity, Screens screen) {
        Log.i("Analytics screen: " + screen
                + (activity != null ? " in " + activity.getClass().getSimpleName() : ""));
    }
}
