/*
 * Abstract holder for five views of the mode-setting layout plus one bindable boolean, mIsEnable,
 * which a subclass sets through setIsEnable.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the layout_mode_setting layout: the auto, car and desk radio buttons in their
 * group. The variable isEnable turns the group on or off.
 */
public abstract class LayoutModeSettingBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatRadioButton rbModeSettingAuto;

  @NonNull
  public final AppCompatRadioButton rbModeSettingCar;

  @NonNull
  public final AppCompatRadioButton rbModeSettingDesk;

  @NonNull
  public final RadioGroup rgModeSetting;

  /**
   * Set from the root parameter. The separate _root argument is what the base class keeps as the
   * binding's root view.
   */
  @NonNull
  public final LinearLayout root;

  @Bindable
  protected boolean mIsEnable;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, which uses it to size its tracking of
   * observed fields.
   */
  protected LayoutModeSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatRadioButton rbModeSettingAuto, AppCompatRadioButton rbModeSettingCar,
      AppCompatRadioButton rbModeSettingDesk, RadioGroup rgModeSetting, LinearLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rbModeSettingAuto = rbModeSettingAuto;
    this.rbModeSettingCar = rbModeSettingCar;
    this.rbModeSettingDesk = rbModeSettingDesk;
    this.rgModeSetting = rgModeSetting;
    this.root = root;
  }

  public abstract void setIsEnable(boolean isEnable);
}
