/*
 * Gives typed, final references to the five views of the audio section, so callers reach the
 * switch, the volume bar and its label without findViewById. ActivityProfileAudioBindingImpl finds
 * the views once and passes them up, and the references never change after construction.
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
 * Holds the views of the activity_profile_audio layout. No variables are declared.
 * The audio switch and volume bar of the profile screen.
 */
public abstract class ActivityProfileAudioBinding extends ViewDataBinding {
  @NonNull
  public final View backgroundOverSwitchAudio;

  @NonNull
  public final LinearLayout containerAudioSetting;

  @NonNull
  public final RangeSeekBar iqaEditProfileRangebarVolume;

  @NonNull
  public final SwitchCompat iqaEditProfileSwitchVolume;

  @NonNull
  public final TextView iqaEditProfileVolumeSettingsCell2;

  /**
   * Hands the component, root and observed-field count to ViewDataBinding, then keeps each view.
   * Arguments arrive in slot order 1 to 5, so reordering these parameters needs the same change in
   * the subclass's super call.
   */
  protected ActivityProfileAudioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backgroundOverSwitchAudio, LinearLayout containerAudioSetting, RangeSeekBar iqaEditProfileRangebarVolume, SwitchCompat iqaEditProfileSwitchVolume, TextView iqaEditProfileVolumeSettingsCell2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundOverSwitchAudio = backgroundOverSwitchAudio;
    this.containerAudioSetting = containerAudioSetting;
    this.iqaEditProfileRangebarVolume = iqaEditProfileRangebarVolume;
    this.iqaEditProfileSwitchVolume = iqaEditProfileSwitchVolume;
    this.iqaEditProfileVolumeSettingsCell2 = iqaEditProfileVolumeSettingsCell2;
  }
}
