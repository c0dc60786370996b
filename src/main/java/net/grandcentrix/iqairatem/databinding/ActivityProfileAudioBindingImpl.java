/*
 * Creates the audio section's binding from an inflated tree: the static id table guides
 * mapBindings, the private constructor casts the slots into the parent's fields, and invalidateAll
 * schedules the first bind. With no variables or observed fields, the only state is the dirty
 * flag, which invalidateAll sets, executeBindings clears and hasPendingBindings reads, all under
 * the same lock.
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
public class ActivityProfileAudioBindingImpl extends ActivityProfileAudioBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because this layout includes no other layout.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 holds the root, found by its layout tag. The other views are found by id.
    sViewsWithIds.put(R.id.backgroundOverSwitchAudio, 1);
    sViewsWithIds.put(R.id.containerAudioSetting, 2);
    sViewsWithIds.put(R.id.iqa_edit_profile_rangebar_volume, 3);
    sViewsWithIds.put(R.id.iqa_edit_profile_switch_volume, 4);
    sViewsWithIds.put(R.id.iqa_edit_profile_volume_settings_cell2, 5);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * All bits are set until the constructor's invalidateAll narrows the value to 0x1; either way it
   * is nonzero, so the binding counts as pending from the start.
   */
  private long mDirtyFlags = -1L;

  public ActivityProfileAudioBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root in slot 0 plus the five mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityProfileAudioBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (com.jaygoo.widget.RangeSeekBar) bindings[3]
        , (androidx.appcompat.widget.SwitchCompat) bindings[4]
        , (android.widget.TextView) bindings[5]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the tag mapBindings used to locate the root; setRootTag then stores this binding on
    // that same view.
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
      // There is nothing to store because no variable is declared, and true is returned for every
      // id.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
