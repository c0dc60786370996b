package net.grandcentrix.iqairatem.service;

import android.content.Context;

/**
 * The app's start runs BackgroundService.attach (package-private) once through this class (App.onCreate).
 */
public final class BackgroundServiceStart {

    private BackgroundServiceStart() {
    }

    public static void run(Context context) {
        BackgroundService.attach(context);
    }
}
