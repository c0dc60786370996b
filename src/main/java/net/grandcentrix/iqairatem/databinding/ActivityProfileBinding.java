/*
 * Exposes the configuration screen as typed, final references: plain views for three buttons and
 * the lock container, and child bindings for the toolbar and seven sections. A caller reaches a
 * section's view through its child, for example
 * includedActivityProfileAudio.iqaEditProfileSwitchVolume. ActivityProfileBindingImpl fills each
 * reference once from its mapped slots.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the activity_profile layout (the configuration screen): the toolbar, the
 * bindings of its included sections and its buttons. No variables are declared.
 */
public abstract class ActivityProfileBinding extends ViewDataBinding {
  /**
   * This is a child binding, not a view; the toolbar's own views are reached through it.
   */
  @NonNull
  public final ToolbarLogoWithNavBackBinding appBarLayout;

  @NonNull
  public final Button btnRemoveDevice;

  @NonNull
  public final Button btnUpdateSystem;

  @NonNull
  public final ActivityProfileAudioBinding includedActivityProfileAudio;

  @NonNull
  public final ActivityProfileBluetoothBinding includedActivityProfileBluetooth;

  @NonNull
  public final ActivityProfileFanSpeedBinding includedActivityProfileFanSpeed;

  @NonNull
  public final ActivityProfileLightningBinding includedActivityProfileLightning;

  @NonNull
  public final ActivityProfileLockBinding includedActivityProfileLock;

  @NonNull
  public final InflateDeviceInformationBinding includedInflateDeviceInformation;

  @NonNull
  public final Button iqaEditProfileBarButton;

  /**
   * Plain view that wraps the lock section, so changing its visibility shows or hides
   * includedActivityProfileLock's views with it.
   */
  @NonNull
  public final LinearLayout lockContainer;

  /**
   * Child binding of layout_mode_setting, inflated into slot 8 among the scrolled sections.
   */
  @NonNull
  public final LayoutModeSettingBinding rootModeSettings;

  /**
   * Stores every reference after ViewDataBinding takes the component, root and field count.
   * Parameter order differs from slot order (audio, slot 7, comes before bluetooth, slot 4), so
   * the subclass's casts must be kept in step with it.
   */
  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarLogoWithNavBackBinding appBarLayout, Button btnRemoveDevice, Button btnUpdateSystem,
      ActivityProfileAudioBinding includedActivityProfileAudio,
      ActivityProfileBluetoothBinding includedActivityProfileBluetooth,
      ActivityProfileFanSpeedBinding includedActivityProfileFanSpeed,
      ActivityProfileLightningBinding includedActivityProfileLightning,
      ActivityProfileLockBinding includedActivityProfileLock,
      InflateDeviceInformationBinding includedInflateDeviceInformation,
      Button iqaEditProfileBarButton, LinearLayout lockContainer,
      LayoutModeSettingBinding rootModeSettings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.btnRemoveDevice = btnRemoveDevice;
    this.btnUpdateSystem = btnUpdateSystem;
    this.includedActivityProfileAudio = includedActivityProfileAudio;
    this.includedActivityProfileBluetooth = includedActivityProfileBluetooth;
    this.includedActivityProfileFanSpeed = includedActivityProfileFanSpeed;
    this.includedActivityProfileLightning = includedActivityProfileLightning;
    this.includedActivityProfileLock = includedActivityProfileLock;
    this.includedInflateDeviceInformation = includedInflateDeviceInformation;
    this.iqaEditProfileBarButton = iqaEditProfileBarButton;
    this.lockContainer = lockContainer;
    this.rootModeSettings = rootModeSettings;
  }
}
