package net.grandcentrix.iqairatem.util;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.configuration.ConfigurationSharePref;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.view.dialog.DialogView;
import net.grandcentrix.iqairatem.view.setting.SettingsFragment;

/**
 * Builds the app's dialogs. The get... methods return the dialog for the caller to open; the
 * show... methods that return nothing open it at once. A callback given to the location and
 * Bluetooth dialogs runs when the user turns them down.
 */
public class DialogUtils {

    /**
     * Runs when the one-time car mode warning is closed.
     */
    public interface ICarModeWarning {
        void callback();
    }

    public interface ICallbackNotificationSetting {
        void goToSettingClicked();

        void closeClicked();
    }

    private DialogUtils() {
    }

    /**
     * The update texts name the device later (setDialogLine1); the caller adds the buttons.
     */
    public static DialogView getAPPLUpdateAvailableDialog(Context context) {
        return new DialogView(context)
                .setDialogTitle(R.string.dialog_update_available_title)
                .setDialogDesc(R.string.iqa_alert_update_available_appl_text_line1);
    }

    public static DialogView getBLEUpdateAvailableDialog(Context context) {
        return new DialogView(context)
                .setDialogTitle(R.string.dialog_update_available_title)
                .setDialogDesc(R.string.iqa_alert_update_available_bl_text_line1);
    }

    public static DialogView getUpdateFailedDialog(Context context) {
        return new DialogView(context)
                .setDialogTitle(R.string.iqa_alert_update_failed_headline)
                .setDialogDesc(R.string.iqa_alert_update_failed_text_line1);
    }

    public static DialogView getAAPLUpdateSuccessfulDialog(Context context) {
        return new DialogView(context)
                .setDialogTitle(R.string.iqa_alert_update_successful_headline);
    }

    /**
     * Nobody handles its buttons, so it closes itself.
     */
    public static DialogView getBLEUUpdateSuccessfulDialog(Context context) {
        return new DialogView(context)
                .setDialogTitle(R.string.iqa_alert_update_successful_headline)
                .setCloseButton(null, true)
                .setPositiveButton(R.string.iqa_alert_update_successful_button_positive, null, true);
    }

    /**
     * The "do not ask again" case: the permission can only be given in the app's system settings.
     */
    public static DialogView getLocationPermissionDialog(Context context) {
        return getLocationPermissionDialog(context, null);
    }

    public static DialogView getLocationPermissionDialog(Context context, Runnable onCancel) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        return settingsDialog(context, R.string.dialog_location_permission_title,
                R.string.dialog_location_permission_text, () -> startActivity(context, intent), onCancel);
    }

    public static DialogView getLocationServiceDialog(Context context) {
        return getLocationServiceDialog(context, null);
    }

    public static DialogView getLocationServiceDialog(Context context, Runnable onCancel) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        return settingsDialog(context, R.string.dialog_location_service_title,
                R.string.dialog_location_service_text, () -> startActivity(context, intent), onCancel);
    }

    public static DialogView getBluetoothDialog(Context context, BluetoothAdapter adapter) {
        return getBluetoothDialog(context, adapter, null);
    }

    /**
     * "Turn on" switches the adapter on, or asks the system to when the app may not.
     */
    @SuppressWarnings("MissingPermission")
    public static DialogView getBluetoothDialog(Context context, BluetoothAdapter adapter, Runnable onCancel) {
        return settingsDialog(context, R.string.dialog_bluetooth_title, R.string.dialog_bluetooth_text, () -> {
            if (adapter != null && !adapter.enable()) {
                startActivity(context, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        }, onCancel);
    }

    public static DialogView getFanBlocked(Context context) {
        return messageDialog(context, R.string.dialog_fan_blocked_title, R.string.dialog_fan_blocked_text);
    }

    public static DialogView getFanOverTemperature(Context context) {
        return messageDialog(context, R.string.dialog_fan_over_temperature_title,
                R.string.dialog_fan_over_temperature_text);
    }

    /**
     * The view is not needed: the warning is a dialog of its own. Closing it in any way runs the
     * callback.
     */
    public static Dialog getCarModeWarningDialog(Context context, View view, ICarModeWarning callback) {
        DialogView dialog = messageDialog(context, R.string.dialog_car_mode_title, R.string.dialog_car_mode_text);
        dialog.setOnDismissListener(d -> callback.callback());
        return dialog;
    }

    /**
     * Explains why the location permission is needed; "Continue" runs onContinue, which asks for
     * it.
     */
    public static DialogView getPreLocationPermissionDialog(Context context, Runnable onContinue) {
        return new DialogView(context)
                .setDialogTitle(R.string.dialog_location_permission_title)
                .setDialogDesc(R.string.dialog_pre_location_permission_text)
                .setPositiveButton(R.string.dialog_continue, view -> onContinue.run(), true)
                .setNegativeButton(R.string.dialog_not_now, null, true);
    }

    /**
     * The title (filter percentage) is set by the caller when it opens the dialog.
     */
    public static DialogView getWarningFilter(Context context, SettingsFragment.WebLink link) {
        return filterDialog(context, link, R.string.dialog_filter_warning_text);
    }

    public static DialogView getErrorFilter(Context context, SettingsFragment.WebLink link) {
        return filterDialog(context, link, R.string.dialog_filter_error_text)
                .setDialogTitle(R.string.dialog_filter_error_title);
    }

    public static DialogView getNoFilterDetected(Context context, SettingsFragment.WebLink link) {
        return filterDialog(context, link, R.string.dialog_no_filter_text)
                .setDialogTitle(R.string.dialog_no_filter_title);
    }

    /**
     * Opens at once; closing it in any way runs the callback.
     */
    public static void showDeviceOutOfReachDialog(Context context, Runnable onClose) {
        DialogView dialog = messageDialog(context, R.string.dialog_out_of_reach_title, R.string.dialog_out_of_reach_text);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }

    /**
     * The caller adds "save" and "do not save" and opens it.
     */
    public static DialogView showConfirmationProfileSetting(Context context) {
        return new DialogView(context)
                .setDialogTitle(R.string.dialog_unsaved_title)
                .setDialogDesc(R.string.dialog_unsaved_text)
                .setCloseButton(null, true);
    }

    public static void showNotificationSetting(Context context, ICallbackNotificationSetting callback) {
        new DialogView(context)
                .setDialogTitle(R.string.dialog_notification_title)
                .setDialogDesc(R.string.dialog_notification_text)
                .setPositiveButton(R.string.dialog_go_to_settings, view -> callback.goToSettingClicked(), true)
                .setCloseButton(view -> callback.closeClicked(), true)
                .show();
    }

    /**
     * Rate opens the app's store page, "no thanks" declines; both are stored, so the prompt never
     * comes again. The last prompt (lastTime) offers no "later".
     */
    public static DialogView getRateDialog(Context context, boolean lastTime) {
        DialogView dialog = new DialogView(context)
                .setDialogTitle(R.string.dialog_rate_title)
                .setDialogDesc(R.string.dialog_rate_text)
                .setPositiveButton(R.string.dialog_rate_now, view -> {
                    new AppPreferences(context).setNoThank(true);
                    new Web(context).showUrl(Uri.parse("market://details?id=" + context.getPackageName()), null);
                }, true)
                .setNegativeButton(R.string.dialog_rate_no_thanks, view -> new AppPreferences(context).setNoThank(true), true);
        return lastTime ? dialog : dialog.setNeutralButton(R.string.dialog_rate_later, null, true);
    }

    private static DialogView messageDialog(Context context, int title, int text) {
        return new DialogView(context)
                .setDialogTitle(title)
                .setDialogDesc(text)
                .setPositiveButton(R.string.dialog_ok, null, true);
    }

    /**
     * "Settings" runs the action, "Cancel" the callback; both close the dialog.
     */
    private static DialogView settingsDialog(Context context, int title, int text, Runnable action, Runnable onCancel) {
        return new DialogView(context)
                .setDialogTitle(title)
                .setDialogDesc(text)
                .setPositiveButton(R.string.dialog_settings, view -> action.run(), true)
                .setNegativeButton(R.string.dialog_cancel, view -> {
                    if (onCancel != null) onCancel.run();
                }, true);
    }

    /**
     * "Shop" opens the desk or car shop of the configuration data.
     */
    private static DialogView filterDialog(Context context, SettingsFragment.WebLink link, int text) {
        return new DialogView(context)
                .setDialogDesc(text)
                .setPositiveButton(R.string.dialog_shop_filter, view -> {
                    String url = link.getUrl(ConfigurationSharePref.Companion.instance().getConfigurationData());
                    if (url != null) {
                        new Web(context).showUrl(Uri.parse(url), null);
                    }
                }, true)
                .setNegativeButton(R.string.dialog_later, null, true);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
