package net.grandcentrix.iqairatem.database;

import android.content.Context;

import com.google.gson.Gson;

import net.grandcentrix.iqairatem.purifier.Setting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The default desk and car settings, shipped as the JSON asset {@link #ASSET_NAME}. Each call reads
 * new Setting objects, so callers may change them.
 */
public final class DefaultSettings {

    public static final String ASSET_NAME = "default_settings.json";

    private DefaultSettings() {
    }

    public static Setting getDesktopSetting(Context context) {
        return read(context).desktop;
    }

    public static Setting getCarSetting(Context context) {
        return read(context).car;
    }

    private static Defaults read(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Defaults.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static class Defaults {
        Setting desktop;
        Setting car;
    }
}
