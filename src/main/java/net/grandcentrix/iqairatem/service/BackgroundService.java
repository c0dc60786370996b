/*
 * Ties purifier discovery to whether the app is in the foreground, and posts a notification about
 * the Bluetooth proximity state. attach must run once first. It stores the application context,
 * gets the purifier manager and database, then builds the single instance. The constructor
 * registers an activity lifecycle observer whose callbacks start or stop discovery and set the
 * manager's background flag. showNotificationProximity posts one notification under a fixed id.
 */
package net.grandcentrix.iqairatem.service;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.analytics.Analytics;
import net.grandcentrix.iqairatem.analytics.model.events.NotificationEvents;
import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.purifier.PurifierManager;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.view.splash.SplashActivity;

public class BackgroundService {

    private static final String TAG = BackgroundService.class.getSimpleName();
    public static final String CHANNEL_ONE_ID = "com.iqair.atem.iqair_atem";

    /**
     * Fixed id, so each new proximity notification replaces the previous one instead of stacking.
     */
    private final int mNotificationId = 1000;

    private static BackgroundService backgroundService;
    private final NotificationManager mNotificationManager;
    private static PurifierManager mPurifierManager;

    private static Context appContext;

    /**
     * A second call throws IllegalStateException. appContext and mPurifierManager must be set
     * before getInstance, because the constructor casts appContext to Application and the
     * listeners call mPurifierManager.
     */
    static void attach(Context context) {
        if (appContext != null) {
            throw new IllegalStateException("already initialized");
        }
        appContext = context.getApplicationContext();

        Log.v(TAG, "initialized BackgroundService");

        mPurifierManager = PurifierManagerImpl.getInstance(context, "BackgroundService");
        Database.getInstance(context);
        BackgroundService.getInstance();
    }

    private BackgroundService() {

        // Coming to the foreground starts scanning and adapter-state observation, then clears the
        // background flag. Going to the background stops discovery, unsubscribes from services and
        // sets the flag.
        final AppForegroundObserver observer = new AppForegroundObserver();
        observer.addListener(new AppForegroundObserver.AppForegroundListener() {
            @Override
            public void onMovedToForeground() {
                Log.v(TAG, "move to foreground");
                startDiscovery();
                mPurifierManager.setInBackground(false);
            }

            @Override
            public void onMovedToBackground() {
                Log.v(TAG, "move to background");
                stopDiscovery();
                mPurifierManager.setInBackground(true);
            }
        });

        ((Application) appContext).registerActivityLifecycleCallbacks(observer);
        mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotificationProximity(boolean bluetoothEnabled) {

        final String chName = appContext.getString(R.string.iqa_edit_profile_headline2);

        // Channels exist only from Android 8.0 on, so older devices post without one. The channel
        // is created again on each call, before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel(CHANNEL_ONE_ID, chName, NotificationManager.IMPORTANCE_LOW);
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            chan.setShowBadge(true);
            chan.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(chan);
        }


        // The cast keeps only the low 32 bits of the clock, giving a request code that varies per
        // call. The notification id itself stays mNotificationId.
        int notificationId = (int)System.currentTimeMillis();
        Intent resultIntent = new Intent(appContext, SplashActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(appContext, notificationId,
                resultIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, CHANNEL_ONE_ID);
        mBuilder = mBuilder.setSmallIcon(R.drawable.ic_notify_icon);

        // Sets the PendingIntent
        mBuilder = mBuilder.setContentIntent(resultPendingIntent);
        String headLine = appContext.getString(R.string.iqa_notification_bluetooth_proximity_headline);
        String text = null;
        // The flag picks both the text and the analytics event: true gives the "on" string and
        // PurifierOn, false gives the "off" string and PurifierOff.
        if (bluetoothEnabled) {
            text = appContext.getResources().getString(R.string.iqa_notification_bluetooth_proximity_state_on);
            Analytics.trackEvent(NotificationEvents.PurifierOn);
        } else {
            text = appContext.getResources().getString(R.string.iqa_notification_bluetooth_proximity_state_off);
            Analytics.trackEvent(NotificationEvents.PurifierOff);
        }
        mBuilder.setContentText(text);
        mBuilder.setTicker(text);
        mBuilder.setContentTitle(headLine);
        // Auto-cancel removes the notification once the user taps it and SplashActivity opens.
        mBuilder.setAutoCancel(true);
        mBuilder = mBuilder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_logo_circle));

        // Posts through the manager fetched in the constructor, not the local one created for the
        // channel.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Called from the foreground callback; the order is scan first, then watch the Bluetooth
     * adapter state.
     */
    private void startDiscovery() {
        mPurifierManager.scanSystemForPurifiers();
        mPurifierManager.observeBluetoothAdapterState();
    }

    /**
     * Called from the background callback and undoes startDiscovery by stopping the scan and
     * dropping service subscriptions.
     */
    private void stopDiscovery() {
        mPurifierManager.stopDiscovering();
        mPurifierManager.unsubscribeToServices();
    }

    /**
     * Lazily creates the single instance on first use. attach must have run before, since the
     * constructor reads appContext.
     */
    public static BackgroundService getInstance() {

        if (backgroundService == null) {

            backgroundService = new BackgroundService();
        }

        return backgroundService;
    }
}
