/*
 * Fills the settings screen binding: it maps 23 views, nests the toolbar binding, and drives the
 * privacy link, its icon and the terms text from one nullable URL. Dirty bits are 0x1 for a change
 * reported by the nested toolbar, 0x2 for a new URL and 0x4 for invalidate-all. executeBindings
 * acts on the views only under mask 0x6. It always ends by running any pending bindings of the
 * nested toolbar, and invalidateAll, hasPendingBindings and setLifecycleOwner each forward to that
 * nested binding too.
 */
package net.grandcentrix.iqairatem.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import net.grandcentrix.iqairatem.BR;
import net.grandcentrix.iqairatem.BindingAdapters;
import net.grandcentrix.iqairatem.R;

public class SettingsActivityBindingImpl extends SettingsActivityBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Twenty-three slots cover every mapped view. The toolbar_logo include sits at index 4 inside
    // the root at index 0.
    sIncludes = new ViewDataBinding.IncludedLayouts(23);
    sIncludes.setIncludes(0, 
        new String[] {"toolbar_logo"},
        new int[] {4},
        new int[] {R.layout.toolbar_logo});
    // Views with ids but no expressions, at indexes 5 to 22; the privacy link, the terms text and
    // the privacy icon take indexes 1 to 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iqa_settings_fahrenheit_item, 5);
    sViewsWithIds.put(R.id.iqa_settings_fahrenheit_check, 6);
    sViewsWithIds.put(R.id.iqa_settings_celsius_item, 7);
    sViewsWithIds.put(R.id.iqa_settings_celsius_check, 8);
    sViewsWithIds.put(R.id.iqa_scenario_name, 9);
    sViewsWithIds.put(R.id.tvReplaceMyFilter, 10);
    sViewsWithIds.put(R.id.dividerModeSetting, 11);
    sViewsWithIds.put(R.id.tvChangeDisplayMode, 12);
    sViewsWithIds.put(R.id.tvUserGuidePersonal, 13);
    sViewsWithIds.put(R.id.tvUserGuideCar, 14);
    sViewsWithIds.put(R.id.tvAbout, 15);
    sViewsWithIds.put(R.id.tvSupportUs, 16);
    sViewsWithIds.put(R.id.tvContactUs, 17);
    sViewsWithIds.put(R.id.tvShopDesk, 18);
    sViewsWithIds.put(R.id.tvShopCar, 19);
    sViewsWithIds.put(R.id.tvShopFilter, 20);
    sViewsWithIds.put(R.id.dividerShopFilter, 21);
    sViewsWithIds.put(R.id.tvVersion, 22);
  }

  // views
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  private final ImageView ivPrivacyIcon;

  /**
   * All bits start set. The constructor's invalidateAll narrows them to 0x4, and every access is
   * locked on this.
   */
  private long mDirtyFlags = -1L;

  public SettingsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }

  private SettingsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // One local field is tracked: the nested toolbar binding, registered as field 0 by
    // setContainedBinding below.
    super(bindingComponent, root, 1
        , (net.grandcentrix.iqairatem.databinding.ToolbarLogoBinding) bindings[4]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[21]
        , (android.widget.TextView) bindings[9]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[17]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[19]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[16]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[22]
        );
    // Lets changes inside the nested binding reach onFieldChange of this binding.
    setContainedBinding(this.appBarLayout);
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.ivPrivacyIcon = (android.widget.ImageView) bindings[3];
    this.ivPrivacyIcon.setTag(null);
    this.tvPrivacyPolicy.setTag(null);
    this.tvTermOfUse.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    // Also invalidates the nested binding, so a full refresh covers the toolbar views too.
    appBarLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the nested binding also counts, even when this binding's own flags are
    // clear.
    if (appBarLayout.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // The same id that setPrivacyPolicyUrl passes to notifyPropertyChanged.
      if (BR.privacyPolicyUrl == variableId) {
        // The cast accepts null, which selects the no-URL branch; any non-String value throws
        // ClassCastException.
        setPrivacyPolicyUrl((String) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setPrivacyPolicyUrl(@Nullable String PrivacyPolicyUrl) {
    this.mPrivacyPolicyUrl = PrivacyPolicyUrl;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.privacyPolicyUrl);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarding is needed because the nested binding does not inherit the owner from this one.
    this.appBarLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the nested toolbar binding; every other id is reported as unhandled.
        return onChangeAppBarLayout((net.grandcentrix.iqairatem.databinding.ToolbarLogoBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeAppBarLayout(net.grandcentrix.iqairatem.databinding.ToolbarLogoBinding AppBarLayout, int fieldId) {
    // Bit 0x1 lies outside the 0x6 mask, so it only keeps hasPendingBindings true until the next
    // pass; the nested views are refreshed by executeBindingsOn.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String privacyPolicyUrl = mPrivacyPolicyUrl;
    boolean hasPrivacyPolicyUrl = false;
    java.lang.String termOfUseText = null;

    // Example: with a null URL, hasPrivacyPolicyUrl is false and the terms text becomes
    // term_of_use_privacy_policy; any non-null URL, even an empty one, selects terms_of_use.
    if ((dirtyFlags & 0x6L) != 0) {
        hasPrivacyPolicyUrl = privacyPolicyUrl != null;
                // read privacyPolicyUrl != null ? @string/terms_of_use : @string/term_of_use_privacy_policy
        termOfUseText = (hasPrivacyPolicyUrl) ? (tvTermOfUse.getResources().getString(R.string.terms_of_use)) : (tvTermOfUse.getResources().getString(R.string.term_of_use_privacy_policy));
    }
    if ((dirtyFlags & 0x6L) != 0) {
        // the privacy policy link and its icon are shown only when a URL is set
        BindingAdapters.visibleGone(this.ivPrivacyIcon, hasPrivacyPolicyUrl);
        BindingAdapters.visibleGone(this.tvPrivacyPolicy, hasPrivacyPolicyUrl);
            TextViewBindingAdapter.setText(this.tvTermOfUse, termOfUseText);
    }
    // Runs after this binding's own views, whatever bits were set.
    executeBindingsOn(appBarLayout);
  }
}
