/*
 * Turns an inflated bluetooth section into its binding: mapBindings uses the id table to fill nine
 * slots, the private constructor casts slots 1 to 8 into the parent's fields, and the root's tag
 * is swapped for this binding. The layout has no variables or observed fields, so the dirty flag
 * is the whole state. invalidateAll sets it and requests a rebind, and executeBindings clears it.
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
public class ActivityProfileBluetoothBindingImpl extends ActivityProfileBluetoothBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because this layout has no includes.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 holds the root, found by its layout tag. The other views are found by id.
    sViewsWithIds.put(R.id.backgroundOverSwitchActivate, 1);
    sViewsWithIds.put(R.id.containerActivate, 2);
    sViewsWithIds.put(R.id.iqa_edit_profile_name, 3);
    sViewsWithIds.put(R.id.iqa_edit_profile_rangebar_delay_time, 4);
    sViewsWithIds.put(R.id.iqa_edit_profile_selected_delay_time, 5);
    sViewsWithIds.put(R.id.iqa_edit_profile_switch_proximity, 6);
    sViewsWithIds.put(R.id.smartOnOffContainer, 7);
    sViewsWithIds.put(R.id.tvConfigurationTitle, 8);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Nonzero from the start, so hasPendingBindings is true even before the constructor calls
   * invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ActivityProfileBluetoothBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Nine slots: the root and the eight ids of the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityProfileBluetoothBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.EditText) bindings[3]
        , (com.jaygoo.widget.RangeSeekBar) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (androidx.appcompat.widget.SwitchCompat) bindings[6]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.TextView) bindings[8]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules the first bind; because executeBindings only clears the flag, the only visible
    // effect is that hasPendingBindings turns false.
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
      // No variables exist, so the value is ignored and true comes back for any id.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The constructor registers no observed field (the count is 0), so no change arrives here.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
