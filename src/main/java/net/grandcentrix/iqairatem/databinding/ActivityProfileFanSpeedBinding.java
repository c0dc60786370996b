/*
 * Gives typed, final references to the fan section's three bars and three labels, one pair per
 * level. ActivityProfileFanSpeedBindingImpl fills them from slots 1 to 6. Nothing binds a label to
 * its bar, so the caller keeps each label in step.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.jaygoo.widget.RangeSeekBar;

/**
 * Holds the views of the activity_profile_fan_speed layout. No variables are declared.
 * The three fan speed level bars of the profile screen, each with its percentage.
 */
public abstract class ActivityProfileFanSpeedBinding extends ViewDataBinding {
  @NonNull
  public final TextView iqaEditProfileFanSpeedHigh;

  @NonNull
  public final TextView iqaEditProfileFanSpeedLow;

  @NonNull
  public final TextView iqaEditProfileFanSpeedMedium;

  @NonNull
  public final RangeSeekBar iqaEditProfileRangebarFanSpeedHigh;

  @NonNull
  public final RangeSeekBar iqaEditProfileRangebarFanSpeedLow;

  @NonNull
  public final RangeSeekBar iqaEditProfileRangebarFanSpeedMedium;

  /**
   * Stores the views after ViewDataBinding takes the component, root and field count. The order is
   * labels first, then bars, each as high, low, medium rather than low to high; a positional
   * mix-up here would swap levels silently because the types match.
   */
  protected ActivityProfileFanSpeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView iqaEditProfileFanSpeedHigh, TextView iqaEditProfileFanSpeedLow, TextView iqaEditProfileFanSpeedMedium, RangeSeekBar iqaEditProfileRangebarFanSpeedHigh, RangeSeekBar iqaEditProfileRangebarFanSpeedLow, RangeSeekBar iqaEditProfileRangebarFanSpeedMedium) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iqaEditProfileFanSpeedHigh = iqaEditProfileFanSpeedHigh;
    this.iqaEditProfileFanSpeedLow = iqaEditProfileFanSpeedLow;
    this.iqaEditProfileFanSpeedMedium = iqaEditProfileFanSpeedMedium;
    this.iqaEditProfileRangebarFanSpeedHigh = iqaEditProfileRangebarFanSpeedHigh;
    this.iqaEditProfileRangebarFanSpeedLow = iqaEditProfileRangebarFanSpeedLow;
    this.iqaEditProfileRangebarFanSpeedMedium = iqaEditProfileRangebarFanSpeedMedium;
  }
}
