/*
 * Declares the typed view holder for the settings_activity layout, with one field per view that
 * code needs and one bindable string, the privacy policy URL. The static inflate and bind
 * overloads either inflate that layout or attach to a view already inflated from it. All of them
 * end in the base class helpers, which build the concrete subclass. The two-argument forms that
 * take no component use the default component from DataBindingUtil. Setting the URL goes through
 * the abstract setter so the subclass can mark its bindings dirty.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.R;

public abstract class SettingsActivityBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarLogoBinding appBarLayout;

  @NonNull
  public final ImageView dividerModeSetting;

  @NonNull
  public final ImageView dividerShopFilter;

  @NonNull
  public final TextView iqaScenarioName;

  @NonNull
  public final ImageView iqaSettingsCelsiusCheck;

  @NonNull
  public final RelativeLayout iqaSettingsCelsiusItem;

  @NonNull
  public final ImageView iqaSettingsFahrenheitCheck;

  @NonNull
  public final RelativeLayout iqaSettingsFahrenheitItem;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvChangeDisplayMode;

  @NonNull
  public final TextView tvContactUs;

  @NonNull
  public final AppCompatTextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvReplaceMyFilter;

  @NonNull
  public final TextView tvShopCar;

  @NonNull
  public final TextView tvShopDesk;

  @NonNull
  public final TextView tvShopFilter;

  @NonNull
  public final TextView tvSupportUs;

  @NonNull
  public final AppCompatTextView tvTermOfUse;

  @NonNull
  public final TextView tvUserGuideCar;

  @NonNull
  public final TextView tvUserGuidePersonal;

  @NonNull
  public final TextView tvVersion;

  /**
   * Written only through setPrivacyPolicyUrl in the subclass. It holds null until that is called.
   */
  @Bindable
  protected String mPrivacyPolicyUrl;

  /**
   * Stores each view in the order the subclass passes them. _localFieldCount tells the base class
   * how many observable local fields the subclass tracks.
   */
  protected SettingsActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarLogoBinding appBarLayout, ImageView dividerModeSetting, ImageView dividerShopFilter,
      TextView iqaScenarioName, ImageView iqaSettingsCelsiusCheck,
      RelativeLayout iqaSettingsCelsiusItem, ImageView iqaSettingsFahrenheitCheck,
      RelativeLayout iqaSettingsFahrenheitItem, TextView tvAbout, TextView tvChangeDisplayMode,
      TextView tvContactUs, AppCompatTextView tvPrivacyPolicy, TextView tvReplaceMyFilter,
      TextView tvShopCar, TextView tvShopDesk, TextView tvShopFilter, TextView tvSupportUs,
      AppCompatTextView tvTermOfUse, TextView tvUserGuideCar, TextView tvUserGuidePersonal,
      TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.dividerModeSetting = dividerModeSetting;
    this.dividerShopFilter = dividerShopFilter;
    this.iqaScenarioName = iqaScenarioName;
    this.iqaSettingsCelsiusCheck = iqaSettingsCelsiusCheck;
    this.iqaSettingsCelsiusItem = iqaSettingsCelsiusItem;
    this.iqaSettingsFahrenheitCheck = iqaSettingsFahrenheitCheck;
    this.iqaSettingsFahrenheitItem = iqaSettingsFahrenheitItem;
    this.tvAbout = tvAbout;
    this.tvChangeDisplayMode = tvChangeDisplayMode;
    this.tvContactUs = tvContactUs;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvReplaceMyFilter = tvReplaceMyFilter;
    this.tvShopCar = tvShopCar;
    this.tvShopDesk = tvShopDesk;
    this.tvShopFilter = tvShopFilter;
    this.tvSupportUs = tvSupportUs;
    this.tvTermOfUse = tvTermOfUse;
    this.tvUserGuideCar = tvUserGuideCar;
    this.tvUserGuidePersonal = tvUserGuidePersonal;
    this.tvVersion = tvVersion;
  }

  /**
   * The implementation stores the value, marks it dirty, notifies BR.privacyPolicyUrl and requests
   * a rebind. A null value is allowed and selects the no-URL branch of the layout.
   */
  public abstract void setPrivacyPolicyUrl(@Nullable String privacyPolicyUrl);

  @Nullable
  public String getPrivacyPolicyUrl() {
    // Returns only the stored value. It reads neither the views nor any pending binding.
    return mPrivacyPolicyUrl;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so callers that do not supply their own binding component get
    // the same one the rest of the app uses.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.settings_activity. When attachToRoot is true, root receives the new
    // hierarchy; otherwise root only supplies layout parameters.
    return ViewDataBinding.<SettingsActivityBinding>inflateInternal(inflater, R.layout.settings_activity, root, attachToRoot, component);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned hierarchy is detached and must be added to a view tree
    // by the caller.
    return ViewDataBinding.<SettingsActivityBinding>inflateInternal(inflater, R.layout.settings_activity, null, false, component);
  }

  public static SettingsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from settings_activity, because the result is cast to this binding type.
    return (SettingsActivityBinding)bind(component, view, R.layout.settings_activity);
  }
}
