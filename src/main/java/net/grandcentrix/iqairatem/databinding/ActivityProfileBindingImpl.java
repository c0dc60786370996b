/*
 * Builds the configuration screen's binding and makes it the parent of eight child bindings. The
 * static tables tell mapBindings where each include sits and which ids the buttons carry. The
 * constructor links every child to this binding, clears the mapping tags and schedules a first
 * bind. After that, invalidation, the pending check, the lifecycle owner and execution all walk
 * the list from included(), so a new include belongs both in the tables and in that list.
 */
package net.grandcentrix.iqairatem.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import net.grandcentrix.iqairatem.R;

/**
 * The screen itself has no binding expressions. Rebinds, invalidation and the lifecycle owner
 * are passed on to the included bindings, so a change inside one of them (the mode setting's
 * isEnable) is applied through this binding.
 */
public class ActivityProfileBindingImpl extends ActivityProfileBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root and holds the toolbar include (3). Slot 1 is the scrolled column that
    // holds the section includes (4 to 9), slot 2 the lock container with its include (10).
    sIncludes = new ViewDataBinding.IncludedLayouts(14);
    // The three arrays are parallel: the n-th name, slot and layout id describe one include.
    sIncludes.setIncludes(0,
        new String[] {"toolbar_logo_with_nav_back"},
        new int[] {3},
        new int[] {R.layout.toolbar_logo_with_nav_back});
    sIncludes.setIncludes(1,
        new String[] {"activity_profile_bluetooth", "activity_profile_fan_speed",
            "activity_profile_lightning", "activity_profile_audio", "layout_mode_setting",
            "inflate_device_information"},
        new int[] {4, 5, 6, 7, 8, 9},
        new int[] {R.layout.activity_profile_bluetooth, R.layout.activity_profile_fan_speed,
            R.layout.activity_profile_lightning, R.layout.activity_profile_audio,
            R.layout.layout_mode_setting, R.layout.inflate_device_information});
    sIncludes.setIncludes(2,
        new String[] {"activity_profile_lock"},
        new int[] {10},
        new int[] {R.layout.activity_profile_lock});
    // Only the three buttons are found by id; slots 1 and 2 have no entry here and are found
    // through their layout tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnRemoveDevice, 11);
    sViewsWithIds.put(R.id.btnUpdateSystem, 12);
    sViewsWithIds.put(R.id.iqa_edit_profile_bar_button, 13);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  @NonNull
  private final android.widget.LinearLayout mboundView1;

  private long mDirtyFlags = -1L;

  public ActivityProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Fourteen slots: root, column, lock container, eight includes and three buttons, matching the
    // IncludedLayouts size.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ToolbarLogoWithNavBackBinding) bindings[3]
        , (android.widget.Button) bindings[11]
        , (android.widget.Button) bindings[12]
        , (ActivityProfileAudioBinding) bindings[7]
        , (ActivityProfileBluetoothBinding) bindings[4]
        , (ActivityProfileFanSpeedBinding) bindings[5]
        , (ActivityProfileLightningBinding) bindings[6]
        , (ActivityProfileLockBinding) bindings[10]
        , (InflateDeviceInformationBinding) bindings[9]
        , (android.widget.Button) bindings[13]
        , (android.widget.LinearLayout) bindings[2]
        , (LayoutModeSettingBinding) bindings[8]
        );
    // Runs after super has set the child fields that included() reads; from then on a child's
    // rebind request is forwarded to this binding.
    for (ViewDataBinding included : included()) {
      setContainedBinding(included);
    }
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    // lockContainer, slot 2, was found by tag and already stored by super, so its tag is cleared
    // through the field.
    this.lockContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Builds a new array on each call, ordered as include slots 3 to 10: toolbar, bluetooth, fan
   * speed, lightning, audio, mode setting, device information, lock.
   */
  private ViewDataBinding[] included() {
    return new ViewDataBinding[] {appBarLayout, includedActivityProfileBluetooth,
        includedActivityProfileFanSpeed, includedActivityProfileLightning,
        includedActivityProfileAudio, rootModeSettings, includedInflateDeviceInformation,
        includedActivityProfileLock};
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Every child is marked dirty before the single requestRebind, so the next pass runs all of
    // them.
    for (ViewDataBinding included : included()) {
      included.invalidateAll();
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Reached only when this binding's own flag is clear; it stops at the first child that still
    // has work.
    for (ViewDataBinding included : included()) {
      if (included.hasPendingBindings()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passing the owner, or null, to each child keeps LiveData inside the sections on the same
    // lifecycle as the screen.
    for (ViewDataBinding included : included()) {
      included.setLifecycleOwner(lifecycleOwner);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The flag is cleared before the children run, so an invalidation made in the meantime
        // sets it again instead of being lost.
        mDirtyFlags = 0;
    }
    // Nothing of its own to apply; the included bindings run in the order of the layout.
    for (ViewDataBinding included : included()) {
      executeBindingsOn(included);
    }
  }
}
