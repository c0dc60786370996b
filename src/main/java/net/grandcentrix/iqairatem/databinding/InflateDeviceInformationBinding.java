/*
 * Abstract view holder for six device-information views; the subclass finds the views and passes
 * them in, and callers fill them through these final fields.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the inflate_device_information layout. No variables are declared.
 * The device information rows of the profile screen: versions, serial number and registration.
 */
public abstract class InflateDeviceInformationBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvBluetoothVersion;

  @NonNull
  public final TextView tvFirmwareVersion;

  @NonNull
  public final TextView tvHardwareVersion;

  @NonNull
  public final TextView tvRegisterStatus;

  @NonNull
  public final TextView tvSerialNumber;

  @NonNull
  public final LinearLayout viewRegistration;

  /**
   * The view arguments are stored as given. _localFieldCount goes to ViewDataBinding, and the
   * generated subclass passes 0 because nothing is observed.
   */
  protected InflateDeviceInformationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvBluetoothVersion, TextView tvFirmwareVersion, TextView tvHardwareVersion, TextView tvRegisterStatus, TextView tvSerialNumber, LinearLayout viewRegistration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvBluetoothVersion = tvBluetoothVersion;
    this.tvFirmwareVersion = tvFirmwareVersion;
    this.tvHardwareVersion = tvHardwareVersion;
    this.tvRegisterStatus = tvRegisterStatus;
    this.tvSerialNumber = tvSerialNumber;
    this.viewRegistration = viewRegistration;
  }
}
