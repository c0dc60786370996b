package net.grandcentrix.iqairatem.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import net.grandcentrix.iqairatem.purifier.OpdeAttribute;
import net.grandcentrix.iqairatem.purifier.PurifierImpl;

/**
 * Reads the meaning of a purifier's data point values.
 * <p>
 * OPERATING_MODE: 1 desk, 2 car. OPERATING_MODE_OVERRIDE (the mode setting of firmware 6 and
 * later): MODE_SETTING_DESK, MODE_SETTING_CAR, or MODE_SETTING_AUTO to follow the holder.
 */
public final class AppUtils {

    public static final int OPERATING_MODE_DESK = 1;
    public static final int OPERATING_MODE_CAR = 2;

    public static final int MODE_SETTING_DESK = 0;
    public static final int MODE_SETTING_CAR = 1;
    public static final int MODE_SETTING_AUTO = 2;

    private AppUtils() {
    }

    public static boolean isCarMode(int operatingMode) {
        return operatingMode == OPERATING_MODE_CAR;
    }

    /**
     * False while the operating mode is not known.
     */
    public static boolean isCarMode(OpdeAttribute operatingModeAttribute) {
        return isCarMode(getOperatingMode(operatingModeAttribute));
    }

    /**
     * Desk while the operating mode is not known.
     */
    public static int getOperatingMode(OpdeAttribute operatingModeAttribute) {
        if (operatingModeAttribute == null || !(operatingModeAttribute.getValue() instanceof Integer)) {
            return OPERATING_MODE_DESK;
        }
        return (Integer) operatingModeAttribute.getValue();
    }

    /**
     * The purifier's color (PurifierImpl.COLOR_BLACK or COLOR_WHITE), white while the color data
     * point is not known.
     */
    public static int getPurifierColor(OpdeAttribute purifierColor, OpdeAttribute serialNumber) {
        if (purifierColor == null || !(purifierColor.getValue() instanceof Integer)) {
            return PurifierImpl.COLOR_WHITE;
        }
        return (Integer) purifierColor.getValue();
    }

    /**
     * True when no product error bit is set, or the product error is not known.
     */
    public static boolean isProductErrorOK(OpdeAttribute productErrorAttribute) {
        // Only a product error attribute that reports 0 is OK; one not read yet is not.
        return productErrorAttribute != null && Integer.valueOf(0).equals(productErrorAttribute.getValue());
    }

    public static boolean isModeSettingCar(int modeSetting) {
        return modeSetting == MODE_SETTING_CAR;
    }

    public static boolean isModeSettingDesk(int modeSetting) {
        return modeSetting == MODE_SETTING_DESK;
    }

    public static boolean isModeSettingAuto(int modeSetting) {
        return modeSetting == MODE_SETTING_AUTO;
    }

    /**
     * Opens the system's notification settings of this app.
     */
    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
