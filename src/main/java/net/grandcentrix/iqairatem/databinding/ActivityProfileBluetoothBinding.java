/*
 * Gives typed, final references to the eight views of the bluetooth section, including the name
 * field, the delay bar and the label beside it. ActivityProfileBluetoothBindingImpl reads them
 * from slots 1 to 8, and the screen binding reaches them through includedActivityProfileBluetooth.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.jaygoo.widget.RangeSeekBar;

/**
 * Holds the views of the activity_profile_bluetooth layout. No variables are declared.
 * The name, proximity (smart on/off) switch and delay bar section of the profile screen.
 */
public abstract class ActivityProfileBluetoothBinding extends ViewDataBinding {
  @NonNull
  public final View backgroundOverSwitchActivate;

  @NonNull
  public final LinearLayout containerActivate;

  /**
   * An EditText, so the entered name lives in the view's text; the binding keeps no copy of it.
   */
  @NonNull
  public final EditText iqaEditProfileName;

  @NonNull
  public final RangeSeekBar iqaEditProfileRangebarDelayTime;

  /**
   * Nothing in the binding links this label to the delay bar, so code that moves the bar must
   * update the label as well.
   */
  @NonNull
  public final TextView iqaEditProfileSelectedDelayTime;

  @NonNull
  public final SwitchCompat iqaEditProfileSwitchProximity;

  @NonNull
  public final LinearLayout smartOnOffContainer;

  @NonNull
  public final TextView tvConfigurationTitle;

  /**
   * Keeps each view after ViewDataBinding takes the component, root and field count; the
   * parameters follow slot order 1 to 8.
   */
  protected ActivityProfileBluetoothBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backgroundOverSwitchActivate, LinearLayout containerActivate, EditText iqaEditProfileName, RangeSeekBar iqaEditProfileRangebarDelayTime, TextView iqaEditProfileSelectedDelayTime, SwitchCompat iqaEditProfileSwitchProximity, LinearLayout smartOnOffContainer, TextView tvConfigurationTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundOverSwitchActivate = backgroundOverSwitchActivate;
    this.containerActivate = containerActivate;
    this.iqaEditProfileName = iqaEditProfileName;
    this.iqaEditProfileRangebarDelayTime = iqaEditProfileRangebarDelayTime;
    this.iqaEditProfileSelectedDelayTime = iqaEditProfileSelectedDelayTime;
    this.iqaEditProfileSwitchProximity = iqaEditProfileSwitchProximity;
    this.smartOnOffContainer = smartOnOffContainer;
    this.tvConfigurationTitle = tvConfigurationTitle;
  }
}
