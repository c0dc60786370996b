/*
 * Builds the user-guide row binding. mapBindings fills three slots from the id table, and the
 * constructor hands slot 2 (tvAbbr) and then slot 1 (tvTitle) to the base class, keeps the root
 * and calls invalidateAll. With no expressions, setVariable accepts any id and executeBindings
 * only clears the flag, so hasPendingBindings turns false after one bind.
 */
package net.grandcentrix.iqairatem.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.R;

/**
 * The view_user_guide layout has no binding expressions, so a bind only clears the dirty flag.
 */
public class ViewUserGuideBindingImpl extends ViewUserGuideBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the row root. The title and the language code are found by id in slots 1 and 2.
    sViewsWithIds.put(R.id.tvTitle, 1);
    sViewsWithIds.put(R.id.tvAbbr, 2);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Nonzero from the start, so hasPendingBindings reports true until executeBindings sets it to 0.
   */
  private long mDirtyFlags = -1L;

  public ViewUserGuideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root in slot 0 and the two ids from the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ViewUserGuideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The base constructor takes tvAbbr before tvTitle, so slot 2 comes first here. Swapping the
    // order would swap the two fields.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind schedules executeBindings for a later frame instead of running it now.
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
