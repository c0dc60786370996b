/*
 * Once registered for activity lifecycle callbacks, counts the activities that are started. Only a
 * change of the count from 0 to 1 or from 1 to 0 notifies listeners, and each change calls every
 * listener. Listeners can be added but not removed.
 */
package net.grandcentrix.iqairatem.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the started activities: the app moves to the foreground when the first one starts and
 * to the background when the last one stops.
 */
public class AppForegroundObserver implements Application.ActivityLifecycleCallbacks {

    public interface AppForegroundListener {
        void onMovedToForeground();

        void onMovedToBackground();
    }

    private final List<AppForegroundListener> mListeners = new ArrayList<>();
    /**
     * A starts (1, foreground), B starts (2), A stops (1), B stops (0, background): moving between
     * activities fires nothing.
     */
    private int mStartedActivities = 0;

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public void addListener(AppForegroundListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        if (mStartedActivities == 1) {
            // Loops over a copy, so a listener that adds another listener during the call cannot
            // cause a ConcurrentModificationException.
            for (AppForegroundListener listener : new ArrayList<>(mListeners)) {
                listener.onMovedToForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        if (mStartedActivities == 0) {
            for (AppForegroundListener listener : new ArrayList<>(mListeners)) {
                listener.onMovedToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
