/*
 * Creates the fan section's binding: mapBindings fills seven slots from the id table, the private
 * constructor casts slots 1 to 6 into the parent's fields, and invalidateAll schedules a first
 * bind that only clears the dirty flag. hasPendingBindings reads that flag under the same lock
 * that invalidateAll and executeBindings use to write it.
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
public class ActivityProfileFanSpeedBindingImpl extends ActivityProfileFanSpeedBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because there are no included layouts here.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 holds the root, found by its layout tag. The other views are found by id.
    sViewsWithIds.put(R.id.iqa_edit_profile_fan_speed_high, 1);
    sViewsWithIds.put(R.id.iqa_edit_profile_fan_speed_low, 2);
    sViewsWithIds.put(R.id.iqa_edit_profile_fan_speed_medium, 3);
    sViewsWithIds.put(R.id.iqa_edit_profile_rangebar_fan_speed_high, 4);
    sViewsWithIds.put(R.id.iqa_edit_profile_rangebar_fan_speed_low, 5);
    sViewsWithIds.put(R.id.iqa_edit_profile_rangebar_fan_speed_medium, 6);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Starts with all bits set; invalidateAll in the constructor replaces the value with 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivityProfileFanSpeedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root plus the six mapped ids. Every slot number in the table must stay
    // below this count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityProfileFanSpeedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (com.jaygoo.widget.RangeSeekBar) bindings[4]
        , (com.jaygoo.widget.RangeSeekBar) bindings[5]
        , (com.jaygoo.widget.RangeSeekBar) bindings[6]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's mapping tag is cleared before setRootTag puts this binding there.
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
      // Declares no variables, so any id is accepted and the value is discarded.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is observed, so this never asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to apply to the views; only the flag is reset.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
