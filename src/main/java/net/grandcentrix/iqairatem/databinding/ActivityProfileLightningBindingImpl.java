/*
 * Makes the lighting section's binding from an inflated tree: the id table lets mapBindings fill
 * seven slots, the private constructor casts six of them into the parent's fields and keeps the
 * root, and invalidateAll schedules a first bind. No variables or observed fields exist, so
 * binding work amounts to clearing the dirty flag that hasPendingBindings reports.
 */
package net.grandcentrix.iqairatem.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.R;

/**
 * This layout has no binding expressions. Binding only resets the dirty flag.
 */
public class ActivityProfileLightningBindingImpl extends ActivityProfileLightningBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because the layout has no include.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 holds the root, found by its layout tag. The other views are found by id.
    sViewsWithIds.put(R.id.backgroundOverSwitchLight, 1);
    sViewsWithIds.put(R.id.containerLightSetting, 2);
    sViewsWithIds.put(R.id.iqa_edit_profile_light_settings_cell2, 3);
    sViewsWithIds.put(R.id.iqa_edit_profile_light_settings_cell3, 4);
    sViewsWithIds.put(R.id.iqa_edit_profile_rangebar_lightning, 5);
    sViewsWithIds.put(R.id.iqa_edit_profile_switch_lightning, 6);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * All bits are set at first; the constructor's invalidateAll leaves 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivityProfileLightningBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots, with the root included.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityProfileLightningBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (com.jaygoo.widget.RangeSeekBar) bindings[5]
        , (androidx.appcompat.widget.SwitchCompat) bindings[6]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Drops the tag used for mapping; setRootTag then ties this binding to the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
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
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // Ignores the value for every id and still returns true, since no variable is declared.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Zero observed fields were registered, so nothing here triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Resets the flag under the lock so that hasPendingBindings returns false afterwards.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
