/*
 * Builds the lock section's binding: mapBindings fills four slots using the id table, the private
 * constructor passes slots 1 to 3 to the parent and keeps the root, and invalidateAll requests a
 * first bind. That bind only clears the dirty flag, because the layout has no variables or
 * observed fields.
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
public class ActivityProfileLockBindingImpl extends ActivityProfileLockBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because this layout includes nothing.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 holds the root, found by its layout tag. The other views are found by id.
    sViewsWithIds.put(R.id.backgroundOverSwitchLock, 1);
    sViewsWithIds.put(R.id.iqa_edit_profile_switch_lock, 2);
    sViewsWithIds.put(R.id.iqa_edit_profile_switch_lock_desc, 3);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Nonzero from the start; invalidateAll in the constructor sets it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivityProfileLockBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: the root and three mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityProfileLockBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (androidx.appcompat.widget.SwitchCompat) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Once the root's mapping tag has been cleared, this binding is stored on the root.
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
      // No variables exist, so the value is dropped and true is returned for any id.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so this always returns false.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
