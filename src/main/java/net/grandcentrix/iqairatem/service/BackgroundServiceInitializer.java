package net.grandcentrix.iqairatem.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Runs BackgroundService.attach once at the app's start (androidx.startup's provider in the manifest).
 */
public class BackgroundServiceInitializer implements Initializer<BackgroundService> {

    @NonNull
    @Override
    public BackgroundService create(@NonNull Context context) {
        BackgroundService.attach(context);
        return BackgroundService.getInstance();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
