/*
 * Gives typed, final references to the lighting section's switch, range bar, two labels, container
 * and the backgroundOverSwitchLight view. ActivityProfileLightningBindingImpl fills them from
 * slots 1 to 6, and the screen binding exposes them through includedActivityProfileLightning.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.jaygoo.widget.RangeSeekBar;

/**
 * Holds the views of the activity_profile_lightning layout. No variables are declared.
 * The lighting switch and its two-thumb dimming range of the profile screen.
 */
public abstract class ActivityProfileLightningBinding extends ViewDataBinding {
  @NonNull
  public final View backgroundOverSwitchLight;

  @NonNull
  public final LinearLayout containerLightSetting;

  /**
   * A plain TextView. The binding sets no text on it, so its content comes from the layout or from
   * caller code.
   */
  @NonNull
  public final TextView iqaEditProfileLightSettingsCell2;

  @NonNull
  public final TextView iqaEditProfileLightSettingsCell3;

  @NonNull
  public final RangeSeekBar iqaEditProfileRangebarLightning;

  @NonNull
  public final SwitchCompat iqaEditProfileSwitchLightning;

  /**
   * Stores the views after ViewDataBinding takes the component, root and field count. Parameters
   * follow slot order, and the two labels are adjacent and both TextView, so swapping them would
   * still compile.
   */
  protected ActivityProfileLightningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backgroundOverSwitchLight, LinearLayout containerLightSetting, TextView iqaEditProfileLightSettingsCell2, TextView iqaEditProfileLightSettingsCell3, RangeSeekBar iqaEditProfileRangebarLightning, SwitchCompat iqaEditProfileSwitchLightning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundOverSwitchLight = backgroundOverSwitchLight;
    this.containerLightSetting = containerLightSetting;
    this.iqaEditProfileLightSettingsCell2 = iqaEditProfileLightSettingsCell2;
    this.iqaEditProfileLightSettingsCell3 = iqaEditProfileLightSettingsCell3;
    this.iqaEditProfileRangebarLightning = iqaEditProfileRangebarLightning;
    this.iqaEditProfileSwitchLightning = iqaEditProfileSwitchLightning;
  }
}
